package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.shared.util.Numbers;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple service util class class to remove and add cookies.
 *
 */
@ParametersAreNonnullByDefault
public final class CookieUtil
{
	/**
	 * Length of a maximum long lasting cookie in seconds.
	 */
	public static final int LONG_LASTING_COOKIE_LIFETIME_SECONDS =
			Numbers.longToInt(TimeUnit.DAYS.toSeconds(356));

	/**
	 * Both setting and removing cookies use this path; the two must agree or removal targets a
	 * different cookie.
	 */
	private static final String COOKIE_PATH = "/";

	// former cookie path; cookies still set with it are removed as well
	private static final String OBSOLETE_COOKIE_PATH = "/toro";

	/**
	 * Create and set a new cookie.
	 *
	 * @param cookieName - The name of the cookie to set.
	 * @param cookieValue - The value the cookie should hold.
	 * @param lifeTime - The life time of the cookie in seconds.
	 * @param request - the servlet request.
	 * @param response - the servlet response.
	 */
	public static void addCookie(final String cookieName, final String cookieValue, final int lifeTime,
								 final HttpServletRequest request, final HttpServletResponse response)
	{
		final Cookie cookie = new Cookie(cookieName, cookieValue);

		// Must match the path used in removeCookie, otherwise the client keeps the cookie.
		cookie.setPath(COOKIE_PATH);
		cookie.setMaxAge(lifeTime);
		// The secure flag mirrors the request, so a cookie set over HTTPS is only sent back over
		// HTTPS.
		cookie.setSecure(request.isSecure());

		response.addCookie(cookie);
	}

	/**
	 * Removes the cookie with the given name from the client.
	 *
	 */
	public static void removeCookie(final String cookieName, final HttpServletRequest request, final HttpServletResponse response)
	{
		// Nothing is written to the response when the request does not carry the cookie.
		final Cookie cookie = getCookie(cookieName, request);
		if (cookie != null)
		{
			removeCookie(cookie, response);
		}
	}

	/**
	 * Removes the given cookie from the client.
	 *
	 */
	public static void removeCookie(final Cookie cookie, final HttpServletResponse response)
	{
		// set cookie path, otherwise the new cookie will be interpreted as another cookie and not the exisiting one that should be overwritten
		// the cloned cookie will have the name and also the same security settings that were used when creating it
		// (http only and secure)
		Cookie deleteCookie = (Cookie) cookie.clone();
		// Max age 0 tells the client to delete the cookie immediately.
		deleteCookie.setMaxAge(0);
		deleteCookie.setValue("");
		deleteCookie.setPath(COOKIE_PATH);
		response.addCookie(deleteCookie);

		// also remove the cookie from the former cookie path
		deleteCookie = (Cookie) deleteCookie.clone();
		// Cloned from the delete cookie so it keeps max age 0 and the empty value; only the path
		// differs.
		deleteCookie.setPath(OBSOLETE_COOKIE_PATH);
		response.addCookie(deleteCookie);
	}

	/**
	 * @return cookie value if cookie is found or null
	 *
	 */
	@CheckForNull
	public static String getCookieValueOrNull(final String cookieName, final HttpServletRequest request)
	{
		final Cookie cookie = getCookie(cookieName, request);
		return cookie != null ? cookie.getValue() : null;
	}

	/**
	 * @return the cookie with the specified name or null
	 *
	 */
	@CheckForNull
	public static Cookie getCookie(final String cookieName, final HttpServletRequest request)
	{
		// A null name yields null instead of an exception.
		if (cookieName == null)
		{
			return null;
		}
		// getCookies returns null when the request carries no cookies.
		final Cookie[] cookies = request.getCookies();
		if (cookies != null)
		{
			for (Cookie cookie : cookies)
			{
				// The first cookie with a matching name wins; later cookies with the same name are
				// ignored.
				if (cookieName.equals(cookie.getName()))
				{
					return cookie;
				}
			}
		}
		return null;
	}

	/**
	 * Starts a builder on the root path; unless maxAge is called, the servlet default applies.
	 */
	@Nonnull
	public static CookieBakery newCookie(final String cookieName, final String cookieValue)
	{
		return new CookieBakery(cookieName, cookieValue);
	}

	/**
	 * A class creating a new customized cookie.
	 *
	 */
	@ParametersAreNonnullByDefault
	public static final class CookieBakery
	{
		/**
		 * Each setter mutates this one instance, so calling add twice adds the same cookie twice.
		 */
		private final Cookie _cookie;

		CookieBakery(final String name, final String value)
		{
			_cookie = new Cookie(name, value);
			_cookie.setPath(COOKIE_PATH);
		}

		@Nonnull
		public CookieBakery maxAge(final int maxAge)
		{
			_cookie.setMaxAge(maxAge);
			return this;
		}

		@Nonnull
		public CookieBakery httpOnly(final boolean httpOnly)
		{
			_cookie.setHttpOnly(httpOnly);
			return this;
		}

		@Nonnull
		public CookieBakery request(final HttpServletRequest request)
		{
			_cookie.setSecure(request.isSecure());
			return this;
		}

		@Nonnull
		public CookieBakery path(final String path)
		{
			// Any path other than the root or the former path is not covered by removeCookie.
			_cookie.setPath(path);
			return this;
		}

		/**
		 * Adds the newly customized cookie to the response.
		 *
		 */
		public void add(final HttpServletResponse response)
		{
			response.addCookie(_cookie);
		}
	}

	private CookieUtil()
	{
	}
}
