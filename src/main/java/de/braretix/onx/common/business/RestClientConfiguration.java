/*
 * Registers two beans for outgoing REST clients: a customizer, active in every profile except
 * "test", that applies the "just" SSL bundle to each client builder, and an initializer that
 * copies the incoming request's authentication headers onto each outgoing request.
 */
package de.braretix.onx.common.business;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.boot.restclient.RestClientCustomizer;
import org.springframework.boot.restclient.autoconfigure.RestClientSsl;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.client.ClientHttpRequestInitializer;
import org.springframework.web.context.annotation.RequestScope;

@Configuration
public class RestClientConfiguration
{
	@Bean
	@Profile("!test")
	public RestClientCustomizer sslRestClientCustomizer(final RestClientSsl sslBundles)
	{
		return (restClientBuilder) -> restClientBuilder.apply(sslBundles.fromBundle("just"));
	}

	/**
	 * Request scope gives each incoming HTTP request its own initializer bound to that request, so
	 * headers never carry over between users.
	 */
	@Bean("copyAuthHeaderInitializer")
	@RequestScope
	public ClientHttpRequestInitializer copyAuthHeaderInitializer(final HttpServletRequest userRequest)
	{
		return request -> request.getHeaders().addAll(JustAuthHeaderUtil.getJustAuthHeaders(userRequest));
	}
}
