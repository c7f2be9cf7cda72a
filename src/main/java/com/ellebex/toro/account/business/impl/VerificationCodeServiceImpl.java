/*
 * Makes and checks person codes without storing anything. generate packs the expiry time and the
 * person id into 16 bytes, appends an HMAC under the named secret and Base64-encodes the result.
 * verify recomputes that HMAC from the first 16 bytes, compares the whole code and then checks the
 * expiry. Each public method only picks a secret name and a lifetime.
 */
package com.ellebex.toro.account.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

/**
 * A code is the URL-safe Base64 of 8 bytes expiry millis, the 8-byte person id and the HMAC of
 * these 16 bytes with the secret of the code's kind. Nothing is stored: a code holds until it
 * expires.
 */
@Service
public class VerificationCodeServiceImpl implements VerificationCodeService {

	private static final int DATA_LENGTH = 16;
	/**
	 * 14 days is 1,209,600,000 ms.
	 */
	private static final long ACTIVATION_CODE_LIFETIME = TimeUnit.DAYS.toMillis(14);
	/**
	 * 10 minutes is 600,000 ms.
	 */
	private static final long LOGIN_CODE_LIFETIME = TimeUnit.MINUTES.toMillis(10);

	private final SecretService _secretService;

	public VerificationCodeServiceImpl(@Nonnull final SecretService secretService) {
		_secretService = secretService;
	}

	@Override
	public String generateUserActivationCodeForId(final PersonId personId) {
		return generate(SecretKeyName.USER_ACTIVATION_SECRET, personId, ACTIVATION_CODE_LIFETIME);
	}

	@Override
	public PersonId verifyUserActivationCode(final String code) {
		return verify(SecretKeyName.USER_ACTIVATION_SECRET, code);
	}

	@Override
	public String generateTemporaryLoginCodeForId(final PersonId personId) {
		return generate(SecretKeyName.TRANSPORT_LOGIN_SECRET, personId, LOGIN_CODE_LIFETIME);
	}

	@Override
	public PersonId verifyTemporaryLoginCode(final String code) {
		return verify(SecretKeyName.TRANSPORT_LOGIN_SECRET, code);
	}

	@Nonnull
	private String generate(@Nonnull final SecretKeyName secretName, @Nonnull final PersonId personId,
			final long lifetime) {
		// The expiry is stored instead of the creation time, so verify needs no lifetime. For
		// example, a login code made at time t carries t + 600000.
		final byte[] data = ByteBuffer.allocate(DATA_LENGTH)
				.putLong(System.currentTimeMillis() + lifetime)
				.putLong(personId.getId())
				.array();
		return Base64Util.encode(HMacUtil.appendHMac(data, secret(secretName)));
	}

	@CheckForNull
	private PersonId verify(@Nonnull final SecretKeyName secretName, @Nullable final String code) {
		if (code == null || code.isEmpty()) {
			return null;
		}
		final byte[] decoded = Base64Util.decode(code);
		// A valid code must carry HMAC bytes after the 16 data bytes; this check also keeps copyOf
		// from padding a short input with zeros.
		if (decoded.length <= DATA_LENGTH) {
			return null;
		}
		final byte[] data = Arrays.copyOf(decoded, DATA_LENGTH);
		// The decoded code is compared whole against data plus a freshly computed HMAC, so any
		// altered data byte, HMAC byte or length gives null.
		if (!MessageDigest.isEqual(decoded, HMacUtil.appendHMac(data, secret(secretName)))) {
			return null;
		}
		final ByteBuffer buffer = ByteBuffer.wrap(data);
		final long expiry = buffer.getLong();
		final long id = buffer.getLong();
		// The check is inclusive: a code with expiry t + 600000 still verifies at exactly t +
		// 600000 and fails one millisecond later.
		return expiry >= System.currentTimeMillis() ? new PersonId(id) : null;
	}

	@Nonnull
	private HMacSecretKey secret(@Nonnull final SecretKeyName secretName) {
		return _secretService.getSecretKey(secretName);
	}
}
