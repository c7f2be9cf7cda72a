package de.braretix.onx.common.business;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;

/**
 * Utility class to work with the authentication headers of requests.
 */
public final class JustAuthHeaderUtil
{
	/**
	 * Creates authentication headers for requests to onx from the headers of the HttpServletRequest.
	 * Supports <code>Authorization</code> and <code>just-token</code>.
	 * @param servletRequest the request to be copied.
	 * @return headers containing the authentication headers from the servletRequest.
	 */
	public static HttpHeaders getJustAuthHeaders(final HttpServletRequest servletRequest)
	{
		final HttpHeaders authHeaders = new HttpHeaders();
		final String authorization = servletRequest.getHeader(HttpHeaders.AUTHORIZATION);
		if (authorization != null)
		{
			authHeaders.add(HttpHeaders.AUTHORIZATION, authorization);
		}
		// Each header is copied only if the request has it. With neither header present, the
		// result is empty rather than holding null values.
		final String justToken = servletRequest.getHeader("just-token");
		if (justToken != null)
		{
			// getHeader yields only the first value of a header, so repeated values are not
			// copied.
			authHeaders.add("just-token", justToken);
		}
		return authHeaders;
	}
}
