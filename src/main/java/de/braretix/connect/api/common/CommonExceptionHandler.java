/*
 * Maps each exception type thrown by controllers into a JSON error body made of an ErrorCode, a
 * message and an optional serialized detail, and logs the exception at a level chosen per type.
 * Every handler calls one of the respondError overloads, and they all funnel into the static
 * four-argument version, which builds the log line, logs the throwable and wraps the Error in a
 * Response. Detail objects are first turned into JSON text with the injected ObjectMapper. Spring
 * picks the handler whose exception type is the closest match, so the catch-all Exception handler
 * at the end only runs for types not mapped above it.
 */
package de.braretix.connect.api.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.connect.api.common.exception.CommonException;
import de.braretix.connect.api.common.exception.FileUploadException;
import de.braretix.connect.api.common.exception.IllegalArgumentApiException;
import de.braretix.connect.api.common.exception.InconsistentStateException;
import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.common.exception.RequestParameterMissingException;
import de.braretix.connect.api.common.exception.RequestParameterProcessingException;
import de.braretix.connect.api.common.exception.ResourceNotVisibleException;
import de.braretix.connect.api.common.exception.UnsupportedApiOperationException;
import de.braretix.connect.api.common.exception.ValidationException;
import de.braretix.connect.api.common.model.Error;
import de.braretix.connect.api.common.model.ErrorCode;
import de.braretix.connect.api.common.model.ErrorWithFieldAndReasons;
import de.braretix.connect.api.common.model.Response;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ValueEmptyException;
import de.braretix.onx.container.shared.model.ValueTooLargeException;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.multipart.MultipartException;

/**
 * Turns exceptions from controllers under de.braretix.connect.api into an error Response. The
 * HTTP status always comes from the ErrorCode of the Error that is sent.
 */
@ControllerAdvice(basePackages = "de.braretix.connect.api")
public class CommonExceptionHandler {

    /**
     * A single logger shared by all handlers; the level is chosen per call through the LogLevel
     * constants below.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CommonExceptionHandler.class);

    /**
     * Lets a logging method reference be passed as a value, so one respondError path can log at
     * any of the four levels bound below.
     */
    @FunctionalInterface
    private interface LogLevel {
        void log(final String message, final Throwable throwable);
    }

    private static final LogLevel DEBUG = LOG::debug;
    private static final LogLevel INFO = LOG::info;
    private static final LogLevel WARN = LOG::warn;
    private static final LogLevel ERROR = LOG::error;

    /**
     * Serializer for the optional detail payload. The qualifier selects the bean named
     * objectMapper when several ObjectMapper beans exist.
     */
    private final ObjectMapper _objectMapper;

    @Autowired
    public CommonExceptionHandler(@Qualifier("objectMapper") final ObjectMapper objectMapper) {
        super();
        _objectMapper = objectMapper;
    }

    /**
     * Overload for errors without a payload.
     */
    private ResponseEntity<Response> respondError(final LogLevel level, final Throwable e, final ErrorCode errorCode, @Nullable final String msg) {
        return respondError(level, e, errorCode, msg, null);
    }

    /**
     * Builds the Error from the code, the message and the JSON text of obj. For example, a String
     * detail such as report.pdf becomes the quoted JSON string "report.pdf", not the raw text.
     */
    private ResponseEntity<Response> respondError(final LogLevel level, final Throwable e, final ErrorCode errorCode, @Nullable final String msg, @Nullable final Object obj) {
        return respondError(level, e, new Error(errorCode, msg, getObjectAsString(obj)));
    }

    /**
     * Serializes the extra payload to JSON text. If serialization fails, this logs at debug and
     * returns null, so the error response is still sent without the payload. A null payload stays
     * null.
     */
    private @Nullable String getObjectAsString(@Nullable final Object obj) {
        // A missing payload skips the mapper entirely, so the Error gets a null detail.
        if (obj == null) {
            return null;
        }
        try {
            return _objectMapper.writeValueAsString(obj);
        } catch (final JsonProcessingException exception) {
            LOG.debug("Could not transfer Object to String.", exception);
            return null;
        }
    }

    private static ResponseEntity<Response> respondError(final LogLevel level, final Throwable e, final Error error) {
        return respondError(level, null, e, error);
    }

    /**
     * The msg here only extends the log line; the client sees only what is inside error.
     */
    private static ResponseEntity<Response> respondError(final LogLevel level, @Nullable final String msg, final Throwable e, final Error error) {
        final StringBuilder finalMessage = new StringBuilder("REST-API call throws exception");
        // A null or blank msg adds nothing, so the line reads just REST-API call throws exception.
        // A msg such as Wrong ID passed... is appended after a single space.
        if (!StringUtils.isBlank(msg)) {
            finalMessage.append(" ").append(msg);
        }
        // The throwable is passed to the logger as its own argument, so its stack trace is logged
        // at the chosen level.
        level.log(finalMessage.toString(), e);
        // The body status is always ResponseStatus.ERROR, whatever the code is.
        return new ResponseEntity<>(new Response(ResponseStatus.ERROR, error), error.getCode().getHttpStatusCode());
    }

    /**
     * Covers any request value that Spring could not convert to the target type. The exception
     * message goes to the client as the error text.
     */
    @ExceptionHandler(TypeMismatchException.class)
    public ResponseEntity<Response> handleFilterIdParseException(final TypeMismatchException e) {
        return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
    }

    @ExceptionHandler(PermissionDeniedException.class)
    public ResponseEntity<Response> handlePermissionDeniedException(final PermissionDeniedException e) {
        return respondError(DEBUG, e, ErrorCode.FORBIDDEN, "The user has no permission to execute this action");
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<Response> handleHttpMessageNotReadableException(final HttpMessageNotReadableException e) {
        // The message of the deepest cause is sent as the detail, JSON-encoded as a string. If
        // that message is null, the detail is left out.
        return respondError(DEBUG, e, ErrorCode.INVALID_DATA, "Your request contained invalid data", e.getMostSpecificCause().getMessage());
    }

    @ExceptionHandler(IdParseException.class)
    public ResponseEntity<Response> handleIdParseException(final HttpServletRequest req, final IdParseException e) {
        // Only the log line includes the request URI. The client gets the fixed text Wrong ID,
        // with the exception message as the detail.
        final String msg = "Wrong ID passed. URL, stack trace in next log message: " + req.getRequestURI();
        return respondError(DEBUG, msg, e, new Error(ErrorCode.INVALID_DATA, "Wrong ID", e.getMessage()));
    }

    @ExceptionHandler(NotLoggedInException.class)
    public ResponseEntity<Response> handleNotLoggedInException(final NotLoggedInException e) {
        return respondError(DEBUG, e, ErrorCode.UNAUTHORIZED, "The user is not logged in");
    }

    /**
     * Both a missing element and an invalid ID from the service layer map to NOT_FOUND, so the
     * client cannot tell them apart.
     */
    @ExceptionHandler({ NoSuchElementApiException.class, InvalidIdServiceException.class })
    public ResponseEntity<Response> handleNoSuchElement(final Exception e) {
        return respondError(DEBUG, e, ErrorCode.NOT_FOUND, "Object not found");
    }

    /**
     * Logged at WARN, unlike most of the client errors here, which log at DEBUG.
     */
    @ExceptionHandler(RequestParameterProcessingException.class)
    public ResponseEntity<Response> handleRequestParameterProcessingException(final RequestParameterProcessingException e) {
        return respondError(WARN, e, ErrorCode.UNPROCESSABLE_ENTITY, "Entity unprocessable");
    }

    @ExceptionHandler(RequestParameterMissingException.class)
    public ResponseEntity<Response> handleRequestParameterMissingException(final RequestParameterMissingException e) {
        return respondError(DEBUG, e, ErrorCode.MISSING_PARAMETER, "Missing parameter");
    }

    @ExceptionHandler(ValueTooLargeException.class)
    public ResponseEntity<Response> handleValueTooLargeException(final ValueTooLargeException e) {
        return respondError(DEBUG, e, ErrorCode.VALUE_TOO_LARGE, "Value too large");
    }

    @ExceptionHandler(ValueEmptyException.class)
    public ResponseEntity<Response> handleValueEmptyException(final ValueEmptyException e) {
        return respondError(DEBUG, e, ErrorCode.VALUE_EMPTY, "Value null or empty");
    }

    /**
     * Logged at WARN as well, and answered with NOT_IMPLEMENTED.
     */
    @ExceptionHandler(UnsupportedApiOperationException.class)
    public ResponseEntity<Response> handleUnsupportedApiOperationException(final UnsupportedApiOperationException e) {
        return respondError(WARN, e, ErrorCode.NOT_IMPLEMENTED, "The requested action is not implemented.");
    }

    @ExceptionHandler(FileUploadException.class)
    public ResponseEntity<Response> handleFileUploadException(final FileUploadException e) {
        // Logged at ERROR. The filename appears in the message and, JSON-encoded, as the detail.
        return respondError(ERROR, e, ErrorCode.FILE_UPLOAD_FAILED, "Failed to upload file " + e.getFilename(), e.getFilename());
    }

    @ExceptionHandler(ResourceNotVisibleException.class)
    public ResponseEntity<Response> handleResourceNotVisibleException(final ResourceNotVisibleException e) {
        return respondError(DEBUG, e, ErrorCode.FORBIDDEN, "The user has no permission to view this resource");
    }

    @ExceptionHandler(ValidationException.class)
    public ResponseEntity<Response> handleValidationException(final ValidationException e) {
        // The validation errors are serialized to JSON text and sent as the detail. If
        // serialization fails, they are dropped, but the INVALID_DATA response still goes out.
        return respondError(DEBUG, e, ErrorCode.INVALID_DATA, "Invalid data", e.getErrors());
    }

    @ExceptionHandler(NewEmailValidationException.class)
    public ResponseEntity<Response> handleNewEmailValidationException(final NewEmailValidationException e) {
        // Uses the Error subtype that carries a field and reasons, so the client learns which
        // field failed and why. No JSON serialization step is involved. The password handler below
        // builds the same shape.
        return respondError(DEBUG, e, new ErrorWithFieldAndReasons(ErrorCode.VALIDATION_ERROR, e.getMessage(), e.getField(), e.getReasons()));
    }

    @ExceptionHandler(NewPasswordValidationException.class)
    public ResponseEntity<Response> handleNewPasswordValidationException(final NewPasswordValidationException e) {
        return respondError(DEBUG, e, new ErrorWithFieldAndReasons(ErrorCode.VALIDATION_ERROR, e.getMessage(), e.getField(), e.getReasons()));
    }

    @ExceptionHandler(WrongPasswordException.class)
    public ResponseEntity<Response> handleWrongPasswordException(final WrongPasswordException e) {
        // The exception message is sent as the detail, next to the fixed client text.
        return respondError(DEBUG, e, ErrorCode.WRONG_PASSWORD, "The provided password is invalid.", e.getMessage());
    }

    @ExceptionHandler(InconsistentStateException.class)
    public ResponseEntity<Response> handleInconsistentStateException(final InconsistentStateException e) {
        return respondError(DEBUG, e, ErrorCode.CONFLICT, "Impossible or inconsistent state for this resource");
    }

    /**
     * The exception carries its own complete Error, so the code, message and HTTP status are all
     * chosen where it was thrown.
     */
    @ExceptionHandler(CommonException.class)
    public ResponseEntity<Response> handleResourceNotVisibleException(final CommonException e) {
        return respondError(DEBUG, e, e.getError());
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ResponseEntity<Response> handleMissingServletRequestParameterException(final MissingServletRequestParameterException e) {
        return respondError(DEBUG, e, ErrorCode.MISSING_PARAMETER, e.getMessage());
    }

    @ExceptionHandler(MultipartException.class)
    public ResponseEntity<Response> handleMultipartException(final MultipartException e) {

        return respondError(DEBUG, e, ErrorCode.MULTIPART_EXCEPTION, e.getMessage());
    }

    /**
     * Catches plain IllegalArgumentException from any code, not only the API variant, and sends
     * its message to the client as INVALID_DATA.
     */
    @ExceptionHandler({ IllegalArgumentApiException.class, IllegalArgumentException.class })
    public ResponseEntity<Response> handleIllegalArgumentApiException(final Exception e) {
        return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
    }

    @ExceptionHandler(UsernameNotFoundException.class)
    public ResponseEntity<Response> handleUsernameNotFound(final UsernameNotFoundException e) {
        // Logged at ERROR, unlike the other authentication failures, and answered with NOT_FOUND
        // using the exception message.
        return respondError(ERROR, e, ErrorCode.NOT_FOUND, e.getMessage());
    }

    @ExceptionHandler(BadCredentialsException.class)
    public ResponseEntity<Response> handleBadCredentialsException(final BadCredentialsException e) {
        // Wrong credentials get UNAUTHORIZED, the same code as a request without a login.
        return respondError(DEBUG, e, ErrorCode.UNAUTHORIZED, e.getMessage());
    }

    /**
     * Generic exception handler which is used for all exceptions which don't have
     * their own exception handlers.
     *
     * @param e exception
     * @return response entity
     * @throws Exception will re-throw the exception if the exception has a @ResponseStatus annotation to get the
     *     right response status back to the client
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<Response> handleException(final Exception e) throws Exception {
        // findAnnotation also searches superclasses, so a subclass of an annotated exception is
        // rethrown too, and its annotated status is used instead of a body built here.
        if (AnnotationUtils.findAnnotation(e.getClass(), org.springframework.web.bind.annotation.ResponseStatus.class) != null) {
            throw e;
        }
        // The client gets INTERNAL_SERVER_ERROR with an empty message and no detail, so the
        // exception text appears only in the log.
        return respondError(ERROR, e, ErrorCode.INTERNAL_SERVER_ERROR, "");
    }
}
