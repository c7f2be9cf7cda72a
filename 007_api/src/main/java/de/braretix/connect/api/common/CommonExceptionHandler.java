/*
 * Turns exceptions thrown by controllers under de.braretix.connect.api into uniform error replies:
 * a Response with status ERROR wrapping an Error, whose ErrorCode also sets the HTTP status. Each
 * handler picks a log level, an ErrorCode, a client message and optional details. The respondError
 * overloads funnel into one static method that logs and builds the ResponseEntity. Details objects
 * are first turned into JSON text with the injected ObjectMapper. Spring uses the handler with the
 * closest matching exception type, so the Exception catch-all at the end only sees what no other
 * handler covers.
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
import de.braretix.connect.api.common.exception.IllegalMemberStatusChangeException;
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
import de.braretix.connect.api.mobileapps.model.NewEmailValidationException;
import de.braretix.connect.api.mobileapps.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.container.shared.model.DeleteEntityReferenceException;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ValueEmptyException;
import de.braretix.onx.container.shared.model.ValueTooLargeException;
import de.braretix.onx.tasks.business.model.TaskFilterLockedException;
import de.braretix.onx.tasks.shared.model.TaskFilterIds;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.multipart.MultipartException;

/**
 * basePackages limits this advice to controllers in that package and its subpackages; exceptions
 * from other controllers are not translated here.
 */
@SuppressWarnings("nls")
@ControllerAdvice(basePackages = "de.braretix.connect.api")
@ParametersAreNonnullByDefault
public class CommonExceptionHandler {

	/**
	 * Shared by the four LogLevel constants and by getObjectAsString, so all output lands under
	 * this class's logger name.
	 */
	private static final Logger LOG =
		LoggerFactory.getLogger(CommonExceptionHandler.class);

	/**
	 * Lets each handler pass the SLF4J level as a value; the constants below bind it to LOG's
	 * (String, Throwable) methods by method reference, so the stack trace is always logged.
	 */
	@FunctionalInterface
	@ParametersAreNonnullByDefault
	private interface LogLevel {

		void log(String msg, Throwable exception);
	}

	/**
	 * Most handlers use DEBUG; ERROR is used only for failed file uploads and the catch-all, WARN
	 * and INFO for a few others.
	 */
	private static final LogLevel DEBUG = LOG::debug;

	private static final LogLevel INFO = LOG::info;

	private static final LogLevel WARN = LOG::warn;

	private static final LogLevel ERROR = LOG::error;

	/**
	 * The bean qualified as "objectMapper"; used only to render details objects as JSON text.
	 */
	private final ObjectMapper _objectMapper;

	@Autowired
	public CommonExceptionHandler(
			@Qualifier("objectMapper") final ObjectMapper objectMapper) {
		this._objectMapper = objectMapper;
	}

	/**
	 * Overload for handlers with no details: passes null, which getObjectAsString keeps as null.
	 */
	@Nonnull
	private ResponseEntity<Response> respondError(
		final LogLevel level,
		final Throwable e,
		final ErrorCode errorCode,
		final String msg) {
		return respondError(level, e, errorCode, msg, null);
	}

	/**
	 * Serializes details before building the Error, so the client receives JSON text, not a nested
	 * object; e.g. a list of "a" and "b" arrives as the text ["a","b"].
	 */
	@Nonnull
	private ResponseEntity<Response> respondError(
		final LogLevel level,
		final Throwable e,
		final ErrorCode errorCode,
		final String msg,
		final Object details) {

		return respondError(level, e,
				new Error(errorCode, msg, getObjectAsString(details)));
	}

	/**
	 * Returns null on a null argument or on a serialization failure, so a bad details object drops
	 * the details but still yields a normal error response.
	 */
	@CheckForNull
	private String getObjectAsString(Object obj) {
		try {
			// Jackson writes a null argument as the text "null". So null details, as passed by
			// the four-argument respondError, are returned as null and omitted.
			if (obj == null) {
				return null;
			}
			return _objectMapper.writeValueAsString(obj);
		} catch (JsonProcessingException exception) {
			LOG.debug("Could not transfer Object to String.", exception);
			return null;
		}
	}

	/**
	 * Used when the handler already holds a complete Error (a field-and-reasons error or a
	 * CommonException's own error); no extra log text is added.
	 */
	@Nonnull
	private static ResponseEntity<Response> respondError(
		final LogLevel level,
		final Throwable e,
		final Error error) {
		return respondError(level, null, e, error);
	}

	/**
	 * msg goes only into the log line, never into the response; the client sees only what the
	 * Error carries.
	 */
	@Nonnull
	private static ResponseEntity<Response> respondError(
		final LogLevel level,
		@Nullable
		final String msg,
		final Throwable e,
		final Error error) {
		// E.g. msg "Wrong ID passed..." logs as "REST-API call throws exception Wrong ID
		// passed..."; a null or blank msg logs just the prefix.
		final StringBuilder finalMessage =
			new StringBuilder("REST-API call throws exception");
		if (!StringUtils.isBlank(msg)) {
			finalMessage.append(" ").append(msg);
		}

		level.log(finalMessage.toString(), e);
		// The HTTP status is read from the Error's code, so changing an ErrorCode's status mapping
		// changes every handler that uses it.
		return new ResponseEntity<>(new Response(ResponseStatus.ERROR, error),
			error.getCode().getHttpStatusCode());
	}

	/**
	 * Catches Spring's binding conversion failures, e.g. a request parameter that cannot be
	 * converted to the declared type, and passes Spring's message to the client.
	 */
	@ExceptionHandler(TypeMismatchException.class)
	@Nonnull
	public ResponseEntity<Response> handleFilterIdParseException(
		final TypeMismatchException e) {
		return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
	};

	@ExceptionHandler(TaskFilterIds.FilterIdParseException.class)
	@Nonnull
	public ResponseEntity<Response> handleFilterIdParseException(
		final TaskFilterIds.FilterIdParseException e) {
		return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
	};

	@ExceptionHandler(PermissionDeniedException.class)
	@Nonnull
	public ResponseEntity<Response> handlePermissionDeniedException(
		final PermissionDeniedException e) {
		return respondError(DEBUG, e, ErrorCode.FORBIDDEN,
			"The user has no permission to execute this action");
	};

	/**
	 * The client message is fixed; the most specific cause's message goes in details and, being
	 * serialized, arrives as a quoted JSON string.
	 */
	@ExceptionHandler(HttpMessageNotReadableException.class)
	@Nonnull
	public ResponseEntity<Response> handleHttpMessageNotReadableException(
		final HttpMessageNotReadableException e) {
		return respondError(DEBUG, e, ErrorCode.INVALID_DATA,
			"Your request contained invalid data", //
			e.getMostSpecificCause().getMessage());
	};

	/**
	 * The request URI is written only to the log; the response carries the exception's raw message
	 * as details, not run through the ObjectMapper.
	 */
	@ExceptionHandler(IdParseException.class)
	@Nonnull
	public ResponseEntity<Response> handleIdParseException(
		final HttpServletRequest req, final IdParseException e) {
		final String msg =
			"Wrong ID passed. URL, stack trace in next log message: "
				+ req.getRequestURI();
		return respondError(DEBUG, msg, e, new Error(ErrorCode.INVALID_DATA,
			"Wrong ID", e.getMessage()));
	}

	@ExceptionHandler(NotLoggedInException.class)
	@Nonnull
	public ResponseEntity<Response> handleNotLoggedInException(
		final NotLoggedInException e) {
		return respondError(DEBUG, e, ErrorCode.UNAUTHORIZED,
			"The user is not logged in");
	}

	/**
	 * Two unrelated types share one handler, hence the Exception parameter.
	 */
	@ExceptionHandler({ NoSuchElementApiException.class,
			InvalidIdServiceException.class })
	@Nonnull
	public ResponseEntity<Response> handleNoSuchElement(final Exception e) {
		return respondError(DEBUG, e, ErrorCode.NOT_FOUND, "Object not found");
	}

	@ExceptionHandler(RequestParameterProcessingException.class)
	@Nonnull
	public ResponseEntity<Response> handleRequestParameterProcessingException(
		final RequestParameterProcessingException e) {
		return respondError(WARN, e, ErrorCode.UNPROCESSABLE_ENTITY,
			"Entity unprocessable");
	}

	@ExceptionHandler(RequestParameterMissingException.class)
	@Nonnull
	public ResponseEntity<Response> handleRequestParameterMissingException(
		final RequestParameterMissingException e) {
		return respondError(DEBUG, e, ErrorCode.MISSING_PARAMETER,
			"Missing parameter");
	}

	@ExceptionHandler(ValueTooLargeException.class)
	@Nonnull
	public ResponseEntity<Response> handleValueTooLargeException(
		final ValueTooLargeException e) {
		return respondError(DEBUG, e, ErrorCode.VALUE_TOO_LARGE,
			"Value too large");
	}

	@ExceptionHandler(ValueEmptyException.class)
	@Nonnull
	public ResponseEntity<Response> handleValueEmptyException(
		final ValueEmptyException e) {
		return respondError(DEBUG, e, ErrorCode.VALUE_EMPTY,
			"Value null or empty");
	}

	/**
	 * Details are the resulting status serialized to JSON.
	 */
	@ExceptionHandler(IllegalMemberStatusChangeException.class)
	@Nonnull
	public ResponseEntity<Response> handleIllegalStatusChangeException(
		final IllegalMemberStatusChangeException e) {
		return respondError(DEBUG, e, ErrorCode.UNPROCESSABLE_ENTITY,
			"Illegal status change", e.getResultingStatus());
	}

	@ExceptionHandler(UnsupportedApiOperationException.class)
	@Nonnull
	public ResponseEntity<Response> handleUnsupportedApiOperationException(
		final UnsupportedApiOperationException e) {
		return respondError(WARN, e, ErrorCode.NOT_IMPLEMENTED,
			"The requested action is not implemented.");
	}

	/**
	 * Logged at ERROR; the filename appears in both the message and the details.
	 */
	@ExceptionHandler(FileUploadException.class)
	@Nonnull
	public ResponseEntity<Response> handleFileUploadException(
		final FileUploadException e) {
		return respondError(ERROR, e, ErrorCode.FILE_UPLOAD_FAILED,
			"Failed to upload file " + e.getFilename(), e.getFilename());
	}

	@ExceptionHandler(EntityDetailsNotVisibleException.class)
	@Nonnull
	public ResponseEntity<Response> handleEntityDetailsNotVisibleException(
		final EntityDetailsNotVisibleException e) {
		return respondError(DEBUG, e, ErrorCode.FORBIDDEN,
			"The user has no permission to view this entity");
	}

	@ExceptionHandler(ResourceNotVisibleException.class)
	@Nonnull
	public ResponseEntity<Response> handleResourceNotVisibleException(
		final ResourceNotVisibleException e) {
		return respondError(DEBUG, e, ErrorCode.FORBIDDEN,
			"The user has no permission to view this resource");
	}

	@ExceptionHandler(ValidationException.class)
	@Nonnull
	public ResponseEntity<Response> handleValidationException(
		final ValidationException e) {
		return respondError(DEBUG, e, ErrorCode.INVALID_DATA, "Invalid data",
			e.getErrors());
	}

	/**
	 * Built directly as ErrorWithFieldAndReasons so field and reasons reach the client as
	 * structured values rather than JSON text.
	 */
	@ExceptionHandler(NewEmailValidationException.class)
	@Nonnull
	public ResponseEntity<Response> handleNewEmailValidationException(
		final NewEmailValidationException e) {
		return respondError(DEBUG, e,
			new ErrorWithFieldAndReasons(ErrorCode.VALIDATION_ERROR, //
				e.getMessage(), e.getField(), e.getReasons()));
	}

	/**
	 * Same shape as the e-mail case, so clients can treat both validation failures alike.
	 */
	@ExceptionHandler(NewPasswordValidationException.class)
	@Nonnull
	public ResponseEntity<Response> handleNewPasswordValidationException(
		final NewPasswordValidationException e) {
		return respondError(DEBUG, e,
			new ErrorWithFieldAndReasons(ErrorCode.VALIDATION_ERROR, //
				e.getMessage(), e.getField(), e.getReasons()));
	}

	@ExceptionHandler(WrongPasswordException.class)
	@Nonnull
	public ResponseEntity<Response> handleWrongPasswordException(
		final WrongPasswordException e) {
		// Details are the exception message, serialized as a JSON string.
		return respondError(DEBUG, e, ErrorCode.WRONG_PASSWORD,
			"The provided password is invalid.", e.getMessage());
	}

	@ExceptionHandler(InconsistentStateException.class)
	@Nonnull
	public ResponseEntity<Response> handleInconsistentStateException(
		final InconsistentStateException e) {
		return respondError(DEBUG, e, ErrorCode.CONFLICT,
			"Impossible or inconsistent state for this resource");
	}

	/**
	 * The thrower supplies the whole Error, so code, message, details and HTTP status all come
	 * from the exception.
	 */
	@ExceptionHandler(CommonException.class)
	@Nonnull
	public ResponseEntity<Response> handleResourceNotVisibleException(
		final CommonException e) {
		return respondError(DEBUG, e, e.getError());
	}

	@ExceptionHandler(MissingServletRequestParameterException.class)
	@Nonnull
	public ResponseEntity<Response> handleMissingServletRequestParameterException(
		final MissingServletRequestParameterException e) {
		return respondError(DEBUG, e, ErrorCode.MISSING_PARAMETER,
			e.getMessage());
	}

	@ExceptionHandler(MultipartException.class)
	@Nonnull
	public ResponseEntity<Response> handleMultipartException(
		final MultipartException e) {
		return respondError(DEBUG, e, ErrorCode.MULTIPART_EXCEPTION,
			e.getMessage());
	}

	/**
	 * Also catches plain IllegalArgumentException from these controllers, so any such message,
	 * whatever its source, is returned to the client as INVALID_DATA.
	 */
	@ExceptionHandler({ IllegalArgumentApiException.class,
			IllegalArgumentException.class })
	@Nonnull
	public ResponseEntity<Response> handleIllegalArgumentApiException(
		final Exception e) {
		return respondError(DEBUG, e, ErrorCode.INVALID_DATA, e.getMessage());
	}

	@ExceptionHandler(TaskFilterLockedException.class)
	@Nonnull
	public ResponseEntity<Response> handleTaskFilterLockedException(
		final TaskFilterLockedException e) {
		return respondError(INFO, e, ErrorCode.LOCKED,
			"Taskfilter is locked by another user");
	}

	@ExceptionHandler(DeleteEntityReferenceException.class)
	@Nonnull
	public ResponseEntity<Response> handleDeleteEntityReferenceException(
		final DeleteEntityReferenceException e) {
		// Only the names of the referencing entities are sent; e.g. references named "a" and "b"
		// give details ["a","b"].
		final List<String> childNames = e.getReferences().stream() //
			.map(Teaser::getName) //
			.collect(Collectors.toList());

		return respondError(INFO, e, ErrorCode.ENTITY_HAS_CHILDREN,
			"This entity has children and can not be deleted.", childNames);
	}

	/**
	 * Reached only when no more specific handler above matches the exception's type.
	 */
	@Nonnull
	@ExceptionHandler(Exception.class)
	public ResponseEntity<Response> handleException(final Exception e)
			throws Exception {
		// exceptions annotated with @ResponseStatus are left to Spring's own handling
		if (AnnotationUtils.findAnnotation(e.getClass(),
			org.springframework.web.bind.annotation.ResponseStatus.class) != null) {
			throw e;
		}

		// The client gets INTERNAL_SERVER_ERROR with an empty message and no details; the
		// exception is only in the ERROR log.
		return respondError(ERROR, e, ErrorCode.INTERNAL_SERVER_ERROR, "");
	}

}
