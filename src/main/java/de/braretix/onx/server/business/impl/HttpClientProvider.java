package de.braretix.onx.server.business.impl;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.protocol.HttpClientContext;

/**
 * Provides an HttpClient, which is used to create HTTP connections.
 * 
 */
@ParametersAreNonnullByDefault
public interface HttpClientProvider {
  /**
   * Provides an HttpClient.
   * 
   * @return HTTP Client
   */
  @Nonnull
  CloseableHttpClient getClient();

  /**
   * Creates a new HTTP Client context.
   * 
   * @return new HTTP Client context
   */
  @Nonnull
  HttpClientContext createContext();
}
