/*
 * Builds password reset codes: a 16-byte block holding an expiry time in epoch milliseconds and a
 * person id, followed by an HMAC computed with the reset-password secret, all encoded as Base64.
 * generatePasswordResetRequest wraps such a code in a reset path and a PasswordResetRequest.
 * NewPasswordServiceImpl recomputes the same code to verify incoming keys.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Create a password reset code with an expiration date, a user id and an HMAC appended over the expiration date and the
 * user id.
 */
@ParametersAreNonnullByDefault
@Service
public class PasswordResetCodeGeneratorImpl implements PasswordResetCodeGenerator {

  private final SecretService _secretService;

  @Autowired
  public PasswordResetCodeGeneratorImpl(final SecretService secretService) {
    _secretService = secretService;
  }

  // uses the system default time zone
  static long localDateTimeToMillis(final LocalDateTime now) {
    // NewPasswordServiceImpl converts decoded milliseconds back with the same system default zone.
    return Instant.from(now.atZone(ZoneId.systemDefault())).toEpochMilli();

  }

  @Override
  public PasswordResetRequest generatePasswordResetRequest(final PersonId personId,
      final LocalDateTime requestExpiryDate) {
    String verificationCode = createAuthenticatedResetCode(requestExpiryDate, personId);
    // The expiry passed in is the one stored on the request, so the stored request and the key's
    // embedded expiry agree.
    String resetPasswordPath = "/account/password/setNewPassword/" + verificationCode;
    return new PasswordResetRequest(resetPasswordPath, personId, requestExpiryDate);
  }

  @Override
  public String createAuthenticatedResetCode(final LocalDateTime expirationDate, final PersonId id) {
    // The cast throws ClassCastException if the secret service returns a key of another type for
    // this name.
    HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.RESET_PASSWORD_SECRET);
    // The expiry comes first and the person id second, each a big-endian long, together filling
    // the 16 bytes exactly; the parser in NewPasswordServiceImpl reads them back in this order.
    byte[] resetCodeData = ByteBuffer.allocate(16) //
        .putLong(localDateTimeToMillis(expirationDate))//
        .putLong(id.getId()) //
        .array();
    return Base64Util.encode(HMacUtil.appendHMac(resetCodeData, secret));
  }

}
