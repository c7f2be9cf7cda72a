/*
 * Hands out a newly built Apache HTTP client and a fresh client context on each call. The client
 * never keeps connections for reuse.
 */
package de.braretix.onx.server.business.impl;

import javax.annotation.Nonnull;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.springframework.stereotype.Service;

/**
 * Default implementation of the HttpClientProvider.
 * 
 */
@Service
public class DefaultHttpClientProvider implements HttpClientProvider {
  @Override
  @Nonnull
  public CloseableHttpClient getClient() {
    // Each call builds a separate client that the caller must close. The reuse strategy always
    // returns false, so every connection is closed after its response.
    return HttpClientBuilder.create().setConnectionReuseStrategy(
        (final HttpRequest request, final HttpResponse response,
            final HttpContext context) -> false).build();
  }

  @Override
  @Nonnull
  public HttpClientContext createContext() {
    // A new context per call keeps per-request state, such as cookies or auth caches, from being
    // shared between callers.
    return HttpClientContext.create();
  }
}
