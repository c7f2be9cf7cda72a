package de.braretix.onx.common.business;

import com.google.common.collect.Iterables;

import java.time.Duration;

import javax.annotation.Nonnull;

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
    // The HttpComponents factory takes the connect timeout only through the builder.
    return withJackson2Converter(new RestTemplateBuilder().requestFactory(HttpComponentsClientHttpRequestFactory.class)
        .connectTimeout(CONNECTION_TIMEOUT_SECONDS).readTimeout(READ_TIMEOUT_MINUTES).build());
  }

  /**
   * Puts a Jackson 2 converter before Spring 7's Jackson 3 one, as the connectors read Jackson 2
   * types (JsonNode), which the Jackson 3 converter cannot.
   */
  @Nonnull
  public static RestTemplate withJackson2Converter(@Nonnull final RestTemplate restTemplate) {
    restTemplate.getMessageConverters().add(Iterables.indexOf(restTemplate.getMessageConverters(),
        converter -> converter instanceof AbstractJacksonHttpMessageConverter), new MappingJackson2HttpMessageConverter());
    return restTemplate;
  }
}
