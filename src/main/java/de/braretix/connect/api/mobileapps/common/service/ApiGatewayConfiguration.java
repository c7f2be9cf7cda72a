/*
 * Configures an outbound RestTemplate that passes the caller's authentication headers on to the
 * API gateway. The singleton RestOperations holds a request-scoped proxy of the interceptor. Each
 * outbound call therefore resolves to the interceptor bound to the incoming HTTP request on the
 * current thread. Calling it outside a web request leaves no request scope to resolve.
 */
package de.braretix.connect.api.mobileapps.common.service;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.WebApplicationContext;

@Configuration("mobileAppsApiGatewayConfiguration")
public class ApiGatewayConfiguration {

    /**
     * Forwards the authentication headers of the current incoming request to the API gateway.
     */
    @Bean(name = "mobileAppsApiGatewayAuthInterceptor")
    @Scope(value = WebApplicationContext.SCOPE_REQUEST, proxyMode = ScopedProxyMode.TARGET_CLASS)
    public ClientHttpRequestInterceptor authInterceptor(final HttpServletRequest request) {
        // The lambda closes over the injected request and copies two headers before continuing the
        // interceptor chain.
        return (apiGatewayRequest, body, execution) -> {
            copyHeader(request, apiGatewayRequest, HttpHeaders.AUTHORIZATION);
            copyHeader(request, apiGatewayRequest, "just-token");
            return execution.execute(apiGatewayRequest, body);
        };

    }

    private void copyHeader(final HttpServletRequest fromRequest, final HttpRequest toRequest, final String header) {
        // add appends rather than replaces; a header that the incoming request lacks is not
        // added at all.
        final String value = fromRequest.getHeader(header);
        if (value != null) {
            toRequest.getHeaders().add(header, value);
        }
    }

    @Bean(name = "mobileAppsApiGatewayRestOperations")
    public RestOperations apiRestOperations(@Qualifier("mobileAppsApiGatewayAuthInterceptor")
                                                final ClientHttpRequestInterceptor authInterceptor) {
        final RestTemplate restTemplate = new RestTemplate();
        // Registering the scoped proxy instead of a concrete interceptor lets this one shared
        // template attach each incoming request's own headers.
        restTemplate.getInterceptors().add(authInterceptor);
        return restTemplate;
    }

}
