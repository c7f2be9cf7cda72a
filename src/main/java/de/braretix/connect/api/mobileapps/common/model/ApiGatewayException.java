/*
 * Unchecked exception wrapping a Spring client HTTP status error, keeping its status code so
 * callers can read it without unwrapping the cause.
 */
package de.braretix.connect.api.mobileapps.common.model;

import org.springframework.http.HttpStatusCode;
import org.springframework.web.client.HttpStatusCodeException;

public class ApiGatewayException extends RuntimeException {

    private final HttpStatusCode _statusCode;

    public ApiGatewayException(final HttpStatusCodeException cause) {
        super(cause);
        _statusCode = cause.getStatusCode();
    }

    public HttpStatusCode getStatusCode() {
        return _statusCode;
    }
}
