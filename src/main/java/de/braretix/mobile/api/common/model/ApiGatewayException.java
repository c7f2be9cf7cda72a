/*
 * Wraps a failed HTTP call to the API gateway and keeps its status code, so that the exception
 * advice can answer with the same status.
 */
package de.braretix.mobile.api.common.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpStatusCode;
import org.springframework.web.client.HttpStatusCodeException;

@ParametersAreNonnullByDefault
public class ApiGatewayException extends RuntimeException {
    private final HttpStatusCode _statusCode;

    public ApiGatewayException(final HttpStatusCodeException cause) {
        super(cause);
        // The status is read once from the cause, when the exception is built.
        this._statusCode = cause.getStatusCode();
    }

    @Nonnull
    public HttpStatusCode getStatusCode() {
        return _statusCode;
    }
}
