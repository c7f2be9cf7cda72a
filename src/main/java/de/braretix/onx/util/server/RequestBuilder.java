package de.braretix.onx.util.server;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * <p>
 * Construction helper to create {@link ResponseEntity}s.
 * </p>
 * 
 * @param <T> Type of the result object
 */
@ParametersAreNonnullByDefault
public class RequestBuilder<T> {

	private final Class<T> _responseType;

	private String _url;

	/**
	 * Requests are GET unless post is called.
	 */
	private HttpMethod _httpMethod = HttpMethod.GET;

	private HttpHeaders _headers;

	private Object _postData;

	private final Map<String, String> _parameters = new HashMap<String, String>();

	/**
	 * Creates a new {@link RequestBuilder}.
	 * 
	 * @param responseType {@link Class} of the result object
	 */
	public RequestBuilder(final Class<T> responseType) {
		_responseType = responseType;
	}

	/**
	 * @param url to set
	 * @return this builder
	 */
	@Nonnull
	public RequestBuilder<T> url(final String url) {
		_url = url;
		return this;
	}

	/**
	 * @param data may be null
	 * @return this builder
	 */
	@Nonnull
	public RequestBuilder<T> post(@Nullable final Object data) {// NOSONAR
		_httpMethod = HttpMethod.POST;
		_postData = data;

		return this;
	}

	/**
	 * @param headers to add
	 * @return this builder
	 */
	@Nonnull
	public RequestBuilder<T> headers(final Map<String, String> headers) {
		// Each call replaces the headers set by any earlier call instead of merging them.
		_headers = new HttpHeaders();
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			_headers.add(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * @param param to add
	 * @param value to add, may be null
	 * @return this builder
	 */
	@Nonnull
	public RequestBuilder<T> addParameter(final String param, @Nullable final String value) {// NOSONAR
		// The parameters fill {name} placeholders in the url. They are not appended as a query
		// string, and a repeated name keeps the last value.
		_parameters.put(param, value);
		return this;
	}

	/**
	 * @param restOperations to use for the http request
	 * @return the generated response entity
	 * @throws RestClientException thrown if calling the rest entity failed
	 */
	@Nonnull
	public ResponseEntity<T> execute(final RestOperations restOperations)
			throws RestClientException {
		// With no headers set, _headers is null and the entity carries no headers.
		final HttpEntity<Object> httpEntity = new HttpEntity<>(_postData, _headers);
		return restOperations.exchange(_url, _httpMethod, httpEntity, _responseType,
				_parameters);
	}

}
