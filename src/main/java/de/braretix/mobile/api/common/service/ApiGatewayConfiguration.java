/*
 * Builds the RestOperations used to call the API gateway and attaches an interceptor that forwards
 * the caller's credentials. The interceptor bean is request-scoped behind a class proxy. The
 * single RestTemplate holds only that proxy, so each outgoing call reaches the interceptor bound
 * to the incoming request being served.
 */
package de.braretix.mobile.api.common.service;

import jakarta.servlet.http.HttpServletRequest;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

/**
 * Configuration of auth interceptor and rest template for the call of the API gateway.
 */
@Configuration("mobileApiGatewayConfiguration")
@ParametersAreNonnullByDefault
public class ApiGatewayConfiguration {
    @Bean(name = "mobileApiGatewayAuthInterceptor")
    @Scope(scopeName = "request", proxyMode = ScopedProxyMode.TARGET_CLASS)
    @Nonnull
    public ClientHttpRequestInterceptor authInterceptor(final HttpServletRequest request) {
        // Runs for each outgoing gateway request; the headers are copied before execute so that
        // they are part of the request that is sent.
        return (apiGatewayRequest, body, execution) -> {
            copyHeader(request, apiGatewayRequest, "Authorization");
            copyHeader(request, apiGatewayRequest, "just-token");
            return execution.execute(apiGatewayRequest, body);
        };
    }

    /**
     * Skips headers the incoming request lacks. Because add appends, a value already set on the
     * outgoing request is kept and the copy is added beside it.
     */
    private void copyHeader(final HttpServletRequest request, final HttpRequest apiGatewayRequest, final String header) {
        final String value = request.getHeader(header);
        if (value != null) {
            apiGatewayRequest.getHeaders().add(header, value);
        }
    }

    @Bean(name = "mobileApiGatewayRestOperations")
    @Nonnull
    public RestOperations apiRestOperations(@Qualifier("mobileApiGatewayAuthInterceptor") final ClientHttpRequestInterceptor authInterceptor) {
        // Since the interceptor is request-scoped, calls through this template need an active HTTP
        // request on the current thread.
        final RestTemplate restTemplate = new RestTemplate();
        restTemplate.getInterceptors().add(authInterceptor);
        return restTemplate;
    }
}
