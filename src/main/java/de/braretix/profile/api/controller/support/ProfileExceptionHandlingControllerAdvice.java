/*
 * Maps exceptions thrown by handlers under de.braretix.profile.api to JSON error bodies and HTTP
 * statuses. Access, lookup and unreadable-body failures get a GENERAL ErrorResponse built by
 * createGeneralErrorResponseForException. Profile validation errors become a
 * ValidationErrorResponse keyed like the source multimap, new email and password failures carry
 * their reason lists, and a wrong password gets its own WRONG_PASSWORD type. Spring picks the
 * handler whose exception type is closest to the thrown one, so the Throwable handler receives
 * only what no other method here matches.
 */
package de.braretix.profile.api.controller.support;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.ErrorResponse;
import de.braretix.profile.api.model.ErrorResponseType;
import de.braretix.profile.api.model.NewEmailOrPasswordErrorResponse;
import de.braretix.profile.api.model.ValidationErrorMessage;
import de.braretix.profile.api.model.ValidationErrorResponse;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice(basePackages = "de.braretix.profile.api")
@ParametersAreNonnullByDefault
public class ProfileExceptionHandlingControllerAdvice {

  /**
   * Expected client errors are logged at debug; only the catch-all handler logs at error.
   */
  private static final Logger LOG =
      LoggerFactory.getLogger(ProfileExceptionHandlingControllerAdvice.class);

  @ExceptionHandler(PermissionDeniedException.class)
  @Nonnull
  public ResponseEntity<ErrorResponse> handlePermissionDeniedException(
      final PermissionDeniedException e) {
    // The exception is only logged; the body carries the generic "Forbidden" reason phrase, not
    // the exception's message.
    LOG.debug("permission denied", e);
    return createGeneralErrorResponseForException(HttpStatus.FORBIDDEN);
  }

  @ExceptionHandler(NotLoggedInException.class)
  @Nonnull
  public ResponseEntity<ErrorResponse> handleNotLoggedInException(final NotLoggedInException e) {
    LOG.debug("unauthorized", e);
    return createGeneralErrorResponseForException(HttpStatus.UNAUTHORIZED);
  }

  @ExceptionHandler(ResourceNotFoundException.class)
  @Nonnull
  public ResponseEntity<ErrorResponse> handleResourceNotFoundException(
      final ResourceNotFoundException e) {
    LOG.debug("resource not found", e);
    return createGeneralErrorResponseForException(HttpStatus.NOT_FOUND);
  }

  @ExceptionHandler(HttpMessageNotReadableException.class)
  @Nonnull
  public ResponseEntity<ErrorResponse> handleHttpMessageNotReadableException(
      final HttpMessageNotReadableException e) {
    // Spring raises this when the request body can't be read or parsed, for example malformed JSON
    // sent to the createprofile endpoint; the answer is 400.
    LOG.debug("invalid http message", e);
    return createGeneralErrorResponseForException(HttpStatus.BAD_REQUEST);
  }

  @ExceptionHandler(ProfileValidationException.class)
  @Nonnull
  public ResponseEntity<ValidationErrorResponse> handleProfileValidationException(
      final ProfileValidationException e) {

    LOG.debug("Profile validation errors occurred");

    // Multimaps.transformValues returns a lazy view that would rerun the conversion on every
    // access; copying into an ImmutableListMultimap converts each message once and keeps the key
    // order and per-key value order of e.getValidationErrors().
    final ImmutableListMultimap<String, ValidationErrorMessage> validationErrors =
        ImmutableListMultimap.copyOf(
            Multimaps.transformValues(
                e.getValidationErrors(),
                new NullPermeableFunction<ProfileValidationErrorMessage, ValidationErrorMessage>() {

                  @Override
                  protected ValidationErrorMessage applySafe(final ProfileValidationErrorMessage m) {
                    // The business error code object is flattened to its string code, so the API
                    // message carries only code, text and data.
                    return new ValidationErrorMessage(
                        m.getCode().getCode(),
                        m.getMessage(), m.getData());
                  }

                }));

    return new ResponseEntity<ValidationErrorResponse>(
        new ValidationErrorResponse(validationErrors),
        HttpStatus.BAD_REQUEST);

  }

  @ExceptionHandler(NewEmailValidationException.class)
  @Nonnull
  public ResponseEntity<NewEmailOrPasswordErrorResponse> handleNewEmailValidationException(
      final NewEmailValidationException e) {

    LOG.debug("New email validation errors occurred");

    // The exception's reasons list is handed over as is; the response fixes type VALIDATION and
    // the message "There were validation errors".
    return new ResponseEntity<NewEmailOrPasswordErrorResponse>(
        new NewEmailOrPasswordErrorResponse(e.getReasons()),
        HttpStatus.BAD_REQUEST);

  }

  @ExceptionHandler(NewPasswordValidationException.class)
  @Nonnull
  public ResponseEntity<NewEmailOrPasswordErrorResponse> handleNewPasswordValidationException(
      final NewPasswordValidationException e) {

    LOG.debug("New password validation errors occurred");

    return new ResponseEntity<NewEmailOrPasswordErrorResponse>(
        new NewEmailOrPasswordErrorResponse(e.getReasons()),
        HttpStatus.BAD_REQUEST);

  }

  @ExceptionHandler(WrongPasswordException.class)
  @Nonnull
  public ResponseEntity<ErrorResponse> handleWrongPasswordException() {

    LOG.debug("Wrong password was entered");

    return new ResponseEntity<ErrorResponse>(
        new ErrorResponse(ErrorResponseType.WRONG_PASSWORD, "Wrong password was entered"),
        HttpStatus.BAD_REQUEST);

  }

  @ExceptionHandler(Throwable.class)
  @Nonnull
  public ResponseEntity<ErrorResponse> handleThrowable(final Throwable t) {
    // Logged at error with the stack trace because reaching this handler means no specific mapping
    // matched; the client sees only a 500 with a generic reason phrase.
    LOG.error("some unexpected error happened: ", t);
    return createGeneralErrorResponseForException(HttpStatus.INTERNAL_SERVER_ERROR);
  }

  @Nonnull
  private ResponseEntity<ErrorResponse> createGeneralErrorResponseForException(
      final HttpStatus status) {
    // The message is the status's standard reason phrase, e.g. NOT_FOUND gives "Not Found" and
    // UNAUTHORIZED gives "Unauthorized", so exception details never reach the body.
    final ErrorResponse errorResponse =
        new ErrorResponse(ErrorResponseType.GENERAL, status.getReasonPhrase());
    return new ResponseEntity<ErrorResponse>(errorResponse, status);
  }

}
