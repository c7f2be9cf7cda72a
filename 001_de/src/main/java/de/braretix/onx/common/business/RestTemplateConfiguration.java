package de.braretix.onx.common.business;

import com.google.common.collect.Iterables;

import java.time.Duration;

import javax.annotation.Nonnull;

import org.springframework.boot.http.client.ClientHttpRequestFactoryBuilder;
import org.springframework.boot.http.client.HttpClientSettings;
import org.springframework.boot.restclient.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.AbstractJacksonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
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
    // Spring 7's factory has no connect timeout setter any more; the settings carry both timeouts.
    final HttpComponentsClientHttpRequestFactory requestFactory = ClientHttpRequestFactoryBuilder.httpComponents()
        .build(HttpClientSettings.defaults().withTimeouts(CONNECTION_TIMEOUT_SECONDS, READ_TIMEOUT_MINUTES));
    // The supplier always hands out the same factory instance, so every built client shares these
    // timeouts.
    final RestTemplate restTemplate = new RestTemplateBuilder().requestFactory(() -> requestFactory).build();
    // The connectors read Jackson 2 types (JsonNode), which Spring 7's Jackson 3 converter cannot: Jackson 2's goes first.
    restTemplate.getMessageConverters().add(Iterables.indexOf(restTemplate.getMessageConverters(),
        converter -> converter instanceof AbstractJacksonHttpMessageConverter), new MappingJackson2HttpMessageConverter());
    return restTemplate;
  }
}
