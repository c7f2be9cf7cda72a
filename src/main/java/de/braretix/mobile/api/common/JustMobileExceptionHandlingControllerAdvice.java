/*
 * Turns exceptions thrown during request handling in the mobile API packages into JSON error
 * bodies with a matching HTTP status. Each handler logs the exception first. Most then go through
 * createJustMobileError, which builds the message from the exception's class and text; the
 * catch-all handler returns a fixed message instead. Spring picks the handler whose declared type
 * is closest to the thrown exception in its class hierarchy, so the Throwable handler only
 * receives what no other handler matches.
 */
package de.braretix.mobile.api.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;

import de.braretix.mobile.api.common.model.ApiGatewayException;
import de.braretix.mobile.api.common.model.JustMobileError;
import de.braretix.mobile.api.people.model.ProfileValidationException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice(
        basePackages = {
                "de.braretix.mobile.api",
        })
@ParametersAreNonnullByDefault
public class JustMobileExceptionHandlingControllerAdvice {
    private static final Logger LOG = LoggerFactory.getLogger(JustMobileExceptionHandlingControllerAdvice.class);

    // Passed into every JustMobileError so that the error body can serialize itself.
    private final ObjectMapper _objectMapper;

    @Autowired
    public JustMobileExceptionHandlingControllerAdvice(final ObjectMapper objectMapper) {
        _objectMapper = objectMapper;
    }

    // BadCredentialsException is a subclass of AuthenticationException. Listing it here makes it
    // answer 403 rather than the 401 of handleUnauthorized, because the closer type match wins.
    @ExceptionHandler({PermissionDeniedException.class, NotLoggedInException.class, BadCredentialsException.class})
    @Nonnull
    public ResponseEntity<JustMobileError> handleForbidden(final Throwable t) {
        LOG.error("Permission denied", t);
        return createJustMobileError(t, HttpStatus.FORBIDDEN);
    }

    // Receives the AuthenticationException subtypes that handleForbidden does not name.
    @ExceptionHandler(AuthenticationException.class)
    @Nonnull
    public ResponseEntity<JustMobileError> handleUnauthorized(final AuthenticationException t) {
        LOG.error("Authentication denied", t);
        return createJustMobileError(t, HttpStatus.UNAUTHORIZED);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    @Nonnull
    public ResponseEntity<JustMobileError> handleHttpMessageNotReadable(final Throwable t) {
        LOG.error("Invalid HTTP message", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }

    // An IllegalStateException thrown anywhere in a covered controller lands here as 400, not in
    // the 500 catch-all.
    @ExceptionHandler({ServiceException.class, IllegalStateException.class, ValidationException.class})
    @Nonnull
    public ResponseEntity<JustMobileError> handleServiceExceptions(final Throwable t) {
        LOG.error("Exception in service call", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ProfileValidationException.class)
    @Nonnull
    public ResponseEntity<JustMobileError> handleProfileValidationError(final Throwable t) {
        LOG.error("Profile validation error", t);
        return createJustMobileError(t, HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(InvalidIdServiceException.class)
    @Nonnull
    public ResponseEntity<JustMobileError> handleNotFound(final InvalidIdServiceException t) {
        LOG.error("Resource not found", t);
        return createJustMobileError(t, HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(ApiGatewayException.class)
    @Nonnull
    public ResponseEntity<JustMobileError> handleApiGatewayHttpError(final ApiGatewayException t) {
        // The status comes from the failed downstream call, so a 404 from the gateway, for
        // example, reaches the mobile client as 404 too.
        final HttpStatusCode statusCode = t.getStatusCode();
        LOG.error("HTTP error {} in API gateway call", statusCode, t);
        return createJustMobileError(t, statusCode);
    }

    @ExceptionHandler(Throwable.class)
    @Nonnull
    public ResponseEntity<JustMobileError> handleInternalServerError(final Throwable t) {
        LOG.error("Some unexpected error happened: ", t);
        // The exception's class and message are left out here, so unexpected errors reach the
        // client only as this fixed text.
        return new ResponseEntity<>(new JustMobileError(_objectMapper, "Internal server error"), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Nonnull
    private ResponseEntity<JustMobileError> createJustMobileError(final Throwable t, final HttpStatusCode status) {
        // A ValidationException with the message "name missing" yields the body message
        // "ValidationException: name missing". A null message puts the text "null" after the
        // colon.
        final JustMobileError error = new JustMobileError(_objectMapper, t.getClass().getSimpleName() + ": " + t.getMessage());
        return new ResponseEntity<>(error, status);
    }
}
