/*
 * Builds HTTP client request factories secured by the "just" SSL bundle, which is looked up once
 * at construction.
 */
package de.braretix.onx.common.business;

import java.util.function.UnaryOperator;

import org.springframework.boot.http.client.ClientHttpRequestFactoryBuilder;
import org.springframework.boot.http.client.HttpClientSettings;
import org.springframework.boot.ssl.SslBundle;
import org.springframework.boot.ssl.SslBundles;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.stereotype.Component;

@Component
public class SslAwareRequestFactoryProvider
{
	private final SslBundle _sslBundle;

	public SslAwareRequestFactoryProvider(final SslBundles ssl)
	{
		this._sslBundle = ssl.getBundle("just");
	}

	public ClientHttpRequestFactory create(final UnaryOperator<HttpClientSettings> configurer)
	{
		// The configurer receives defaults that already carry the bundle and may adjust them; the
		// result goes to whichever client library Spring Boot detects.
		final HttpClientSettings settings = configurer.apply(HttpClientSettings.defaults().withSslBundle(_sslBundle));
		return ClientHttpRequestFactoryBuilder.detect().build(settings);
	}
}
