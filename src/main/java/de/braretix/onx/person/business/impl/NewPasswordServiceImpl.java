/*
 * Runs the forgotten-password flow: requestNewPassword creates a time-limited reset request and
 * mails its path, and checkResetPasswordKey and setNewPassword later validate the key taken from
 * that path. A key is the Base64 text that PasswordResetCodeGenerator builds from an expiry time,
 * a person id and an HMAC. parseKeyIfValid decodes the key, recomputes the code from the decoded
 * fields and also requires a valid pending request in PasswordResetRequestService. The shared
 * check method runs the validation steps in a fixed order and reports the first outcome through a
 * visitor, so both public key methods map the same decisions onto their own result enums.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.PasswordCheck;
import de.braretix.onx.mail.business.PasswordForgottenMailService;
import de.braretix.onx.person.business.NewPasswordService;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonWriteDataService;
import de.braretix.onx.person.business.model.CheckResetPasswordKeyResult;
import de.braretix.onx.person.business.model.SetNewPasswordResult;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.person.shared.model.PendingPasswordReset;
import de.braretix.onx.util.server.Base64Util;

import java.nio.ByteBuffer;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NewPasswordServiceImpl implements NewPasswordService {

  /**
   * Sets a request's expiry, which is also written into its key.
   */
  public static final Duration PASSWORD_RESET_CODE_LIFETIME = Duration.ofMinutes(30);

  private final PersonService _personService;

  private final Settings _settings;

  private final PasswordForgottenMailService _passwordForgottenMailService;

  private final PersonWriteDataService _personWriteDataService;

  private final PasswordResetRequestService _passwordResetRequestService;

  private final Clock _clock;

  private final PasswordResetCodeGenerator _passwordResetCodeGenerator;

  private final PasswordEncoder _passwordEncoder;

  private final PasswordCheck _passwordCheckService;

  /**
   * The method {@link #check} uses an implementation of this interface
   * to transform from its internal state.
   *
   * @param <R>
   *          return type of transformation
   */
  private static interface CheckResetPasswordKeyResultTransformer<R> {
    @Nonnull R visitPasswordResetDisabled();

    @Nonnull R visitPersonDeletedOrInexistent();

    @Nonnull R visitPersonBlocked();

    @Nonnull R visitSuccess(@Nonnull DBPerson person);

    @Nonnull R visitInvalidKey();

    @Nonnull R visitExpired();
  }

  /**
   * Holds a key that passed the HMAC and pending-request checks; _requestDate holds the expiry
   * time decoded from the key, not the time the request was made.
   */
  @ParametersAreNonnullByDefault
  private static class VerifiedResetKey {
    private final LocalDateTime _requestDate;
    private final PersonId _personId;

    public VerifiedResetKey(final LocalDateTime requestDate, final PersonId personId) {
      _requestDate = requestDate;
      _personId = personId;
    }
  }

  @Autowired
  @ParametersAreNonnullByDefault
  public NewPasswordServiceImpl(final PersonService personService, final Settings settings,
      final PasswordForgottenMailService passwordForgottenMailService,
      final PersonWriteDataService personWriteDataService, @Qualifier("javaTimeClock") final Clock clock,
      final PasswordResetCodeGenerator passwordResetCodeGenerator, final PasswordEncoder passwordEncoder,
      final PasswordResetRequestService passwordResetRequestService, final PasswordCheck passwordCheckService) {
    _personService = personService;
    _settings = settings;
    _passwordForgottenMailService = passwordForgottenMailService;
    _personWriteDataService = personWriteDataService;
    _clock = clock;
    _passwordResetCodeGenerator = passwordResetCodeGenerator;
    _passwordEncoder = passwordEncoder;
    _passwordResetRequestService = passwordResetRequestService;
    _passwordCheckService = passwordCheckService;
  }

  /**
   * Each step returns at the first failure, in this order: reset disabled, blank key, unparseable
   * or unauthenticated key, expired, person missing or deleted, blocked. Only a person who passes
   * every step reaches visitSuccess. Expiry is judged from the key alone, before the person is
   * loaded.
   */
  @Nonnull
  public <R> R check(final @Nullable String key, final @Nonnull CheckResetPasswordKeyResultTransformer<R> transformer) {
    if (!_settings.isPasswordResetEnabled()) {
      return transformer.visitPasswordResetDisabled();
    }

    // A null or whitespace-only key is reported as invalid without any decoding.
    if (StringUtils.isBlank(key)) {
      return transformer.visitInvalidKey();
    }

    final Optional<VerifiedResetKey> parsedKey = parseKeyIfValid(key);
    if (!parsedKey.isPresent()) {
      return transformer.visitInvalidKey();
    }

    final VerifiedResetKey verifiedKey = parsedKey.get();

    if (passwordResetRequestIsExpired(verifiedKey)) {
      return transformer.visitExpired();
    }

    // The person is loaded fresh here, so a deletion or block made after the request was issued
    // still stops the reset.
    final DBPerson person = _personService.getPersonById(verifiedKey._personId);
    if ((person == null) || person.isDeleted()) {
      return transformer.visitPersonDeletedOrInexistent();
    }

    if (person.isBlocked()) {
      return transformer.visitPersonBlocked();
    }

    return transformer.visitSuccess(person);
  }

  /**
   * A key counts as expired only once the clock is strictly after the expiry time in the key, so
   * the exact instant is still valid.
   */
  private boolean passwordResetRequestIsExpired(final VerifiedResetKey verifiedKey) {
    LocalDateTime expirationDate = verifiedKey._requestDate;
    // Example: a key with expiry 10:30:00 is still accepted at 10:30:00 and counts as expired from
    // 10:30:00.001 on.
    return LocalDateTime.now(_clock).isAfter(expirationDate);
  }

  @Nonnull
  private Optional<VerifiedResetKey> parseKeyIfValid(final String key) {
    // A key of any length other than 48 characters is rejected before Base64 decoding is
    // attempted.
    if (key.length() != 48) {
      return Optional.empty();
    }
    byte[] decodedResetCode = Base64Util.decode(key);
    // The bytes are read in the order the generator writes them: first the expiry in epoch
    // milliseconds, turned back into local time with the system default zone, then the person id,
    // both as big-endian longs. The appended HMAC is not read here; it is checked by recomputation
    // below.
    ByteBuffer keyBuffer = ByteBuffer.wrap(decodedResetCode);
    LocalDateTime decodedExpiryTime = LocalDateTime.ofInstant( //
        Instant.ofEpochMilli(keyBuffer.getLong()), //
        ZoneId.systemDefault());
    PersonId decodedPersonId = new PersonId(keyBuffer.getLong());
    // The whole code is recomputed from the decoded fields and compared with the key as given, so
    // a changed expiry, person id or HMAC makes the strings differ.
    String recomputedResetCode = _passwordResetCodeGenerator.createAuthenticatedResetCode(decodedExpiryTime,
        decodedPersonId);
    if (!recomputedResetCode.equals(key)) {
      return Optional.empty();
    }
    // Even an authentic key is accepted only while the person has a valid pending request. After
    // setNewPassword deletes that request, the same key is reported as invalid.
    Optional<PendingPasswordReset> dbRequests = _passwordResetRequestService.getValidPendingRequest(decodedPersonId);
    if (dbRequests.isPresent()) {
      return Optional.of(new VerifiedResetKey(decodedExpiryTime, decodedPersonId));
    } else {
      return Optional.empty();
    }
  }

  @Override
  @Nonnull
  public Optional<PersonId> parsePersonIdFromResetPasswordKey(@Nullable final String key) {
    // Yields the id only if the key parses and the person lookup is non-null, because Optional.map
    // turns a null result into empty. Unlike check, it does not consult the reset setting, the
    // expiry or the deleted and blocked flags.
    return Optional.ofNullable(key)//
        .flatMap(this::parseKeyIfValid)//
        .map(verifiedKey -> _personService.getPersonById(verifiedKey._personId))//
        .map(DBPerson::getId);
  }

  @Override
  public void requestNewPassword(final String email) {
    // Every early return is silent, so the caller gets no sign of whether the address belongs to a
    // usable account.
    if (!_settings.isPasswordResetEnabled()) {
      return;
    }
    final DBPerson person = _personService.getPersonByEmail(email);

    if ((person == null) || person.isDeleted()) {
      return;
    }
    if (person.isBlocked()) {
      return;
    }
    Optional<PendingPasswordReset> currentReq = //
        _passwordResetRequestService.getValidPendingRequest(person.getId());
    // While a valid pending request exists, no new request or mail is created, so repeated calls
    // within its lifetime do nothing.
    if (currentReq.isEmpty()) {
      // Example: a request made at 10:00 gets an expiry of 10:30, and that expiry is what the
      // generated key embeds.
      LocalDateTime requestExpiry = LocalDateTime.now(_clock).plus(PASSWORD_RESET_CODE_LIFETIME);
      PasswordResetRequest resetRequest = _passwordResetCodeGenerator
          .generatePasswordResetRequest(person.getId(), requestExpiry);
      boolean mailSentSuccessfully = _passwordForgottenMailService.sendPasswordForgottenEmail(person,
          resetRequest.getResetPath());
      // The request is registered only after the mail reports success. If sending fails nothing is
      // stored, so a later call starts over with a fresh request.
      if (mailSentSuccessfully) {
        _passwordResetRequestService.registerPasswordResetRequest(resetRequest);
      }
    }
  }

  @Override
  public CheckResetPasswordKeyResult checkResetPasswordKey(final String key) {
    // Maps each outcome of check one-to-one onto CheckResetPasswordKeyResult, without changing any
    // data.
    return check(key, new CheckResetPasswordKeyResultTransformer<CheckResetPasswordKeyResult>() {
      @Override
      public CheckResetPasswordKeyResult visitPasswordResetDisabled() {
        return CheckResetPasswordKeyResult.FORBIDDEN;
      }

      @Override
      public CheckResetPasswordKeyResult visitPersonDeletedOrInexistent() {
        return CheckResetPasswordKeyResult.ACCOUNT_INEXISTENT;
      }

      @Override
      public CheckResetPasswordKeyResult visitPersonBlocked() {
        return CheckResetPasswordKeyResult.ACCOUNT_BLOCKED;
      }

      @Override
      public CheckResetPasswordKeyResult visitSuccess(final DBPerson person) {
        return CheckResetPasswordKeyResult.SUCCESS;
      }

      @Override
      public CheckResetPasswordKeyResult visitInvalidKey() {
        return CheckResetPasswordKeyResult.INVALID;
      }

      @Override
      public CheckResetPasswordKeyResult visitExpired() {
        return CheckResetPasswordKeyResult.EXPIRED;
      }
    });
  }

  @Override
  public SetNewPasswordResult setNewPassword(final String key, final String newPw) {
    return check(key, new CheckResetPasswordKeyResultTransformer<SetNewPasswordResult>() {
      @Override
      public SetNewPasswordResult visitPasswordResetDisabled() {
        return SetNewPasswordResult.FORBIDDEN;
      }

      @Override
      public SetNewPasswordResult visitPersonDeletedOrInexistent() {
        return SetNewPasswordResult.ACCOUNT_INEXISTENT;
      }

      @Override
      public SetNewPasswordResult visitPersonBlocked() {
        return SetNewPasswordResult.ACCOUNT_BLOCKED;
      }

      @Override
      public SetNewPasswordResult visitSuccess(final DBPerson person) {
        // Strength is tested only after the key has been accepted. An insecure password leaves
        // both the stored hash and the pending request untouched, so the same key can be retried
        // until it expires.
        if (!_passwordCheckService.isSecure(newPw)) {
          return SetNewPasswordResult.INSECURE;
        }

        // The hash is written before the pending request is deleted; if updatePassword throws, the
        // request remains and the key stays usable.
        String hashedPassword = _passwordEncoder.encode(newPw);
        _personWriteDataService.updatePassword(person.getId(), hashedPassword);
        // the reset key must not be usable again
        _passwordResetRequestService.deletePendingRequest(person.getId());
        return SetNewPasswordResult.SUCCESS;
      }

      @Override
      public SetNewPasswordResult visitInvalidKey() {
        return SetNewPasswordResult.INVALID;
      }

      @Override
      public SetNewPasswordResult visitExpired() {
        return SetNewPasswordResult.EXPIRED;
      }
    });
  }
}
