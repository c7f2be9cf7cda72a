/*
 * Reads the people service's configuration over HTTP with a RestClient that is built once, at
 * construction, from the injected builder and the configured base URL. config() sends a GET to
 * /config and returns the parsed body, turning HTTP error statuses into ApiGatewayException.
 */
package de.braretix.connect.api.mobileapps.service;

import de.braretix.connect.api.mobileapps.common.model.ApiGatewayException;
import de.braretix.connect.api.mobileapps.model.PeopleApiConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClient;

@Service
public class PeopleApiGatewayService {

	private final RestClient _peopleClient;

	@Autowired
	public PeopleApiGatewayService(@Value("${just-people.api.url}") final String peopleApiUrl,
									final RestClient.Builder mtlsBuilder) {
		// Any settings already applied to the injected builder carry over into this client, which
		// only adds the base URL.
		_peopleClient = mtlsBuilder
			.baseUrl(peopleApiUrl)
			.build();
	}

	public PeopleApiConfig config() {
		try {
			// getBody() can be null when the response has no body, so callers receive null in that
			// case.
			return _peopleClient.get()
				.uri("/config")
				.retrieve()
				.toEntity(PeopleApiConfig.class)
				.getBody();
		} catch (final HttpStatusCodeException e) {
			// Only HTTP status errors are wrapped; other failures, such as I/O errors, propagate
			// unchanged.
			throw new ApiGatewayException(e);
		}
	}
}
