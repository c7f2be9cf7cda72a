/*
 * Builds a RestTemplate whose outgoing calls carry the Authorization and just-token headers of the
 * servlet request being handled. The interceptor is request-scoped behind a class proxy. The
 * singleton template holding it therefore reads the current request's headers on each call, and it
 * can only be used while a request is active.
 */
package de.braretix.onx.common.business;

import jakarta.servlet.http.HttpServletRequest;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestOperationConfiguration {

  @Bean(name = "copyAuthHeaderInterceptor")
  @Scope(
      value = "request",
      proxyMode = ScopedProxyMode.TARGET_CLASS)
  @Nonnull
  public ClientHttpRequestInterceptor copyAuthHeaderInterceptor(final HttpServletRequest request) {
    // Headers are copied before execute so they go out with the call.
    return (apiGatewayRequest, body, execution) -> {
      copyHeader(request, apiGatewayRequest, "Authorization");
      copyHeader(request, apiGatewayRequest, "just-token");
      return execution.execute(apiGatewayRequest, body);
    };
  }

  private void copyHeader(final HttpServletRequest fromRequest, final HttpRequest toRequest, final String header) {
    final String value = fromRequest.getHeader(header);
    // A header absent from the incoming request is skipped rather than sent empty.
    if (value != null) {
      // add appends, so a header already set on the outgoing request gets a second value.
      toRequest.getHeaders().add(header, value);
    }
  }

  @Bean(name = "copyAuthHeaderRestOperations")
  @Nonnull
  public RestOperations copyAuthHeaderRestOperations(
                                                     @Qualifier("copyAuthHeaderInterceptor") final ClientHttpRequestInterceptor authInterceptor) {
    final RestTemplate restTemplate = new RestTemplate();
    restTemplate.getInterceptors().add(authInterceptor);
    return restTemplate;
  }
}
