package de.braretix.onx.common.business;

import java.time.Duration;

import javax.annotation.Nonnull;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfiguration {

  /**
   * Waits 10 seconds to connect, and up to 15 minutes for each read.
   */
  private static final Duration CONNECTION_TIMEOUT_SECONDS = Duration.ofSeconds(10);
  private static final Duration READ_TIMEOUT_MINUTES = Duration.ofMinutes(15);

  @Bean
  @Nonnull
  public RestTemplate defaultRestTemplate() {
    final HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
    requestFactory.setConnectTimeout(CONNECTION_TIMEOUT_SECONDS);
    requestFactory.setReadTimeout(READ_TIMEOUT_MINUTES);
    // The supplier always hands out the same factory instance, so every built client shares these
    // timeouts.
    return new RestTemplateBuilder().requestFactory(() -> requestFactory).build();
  }
}
