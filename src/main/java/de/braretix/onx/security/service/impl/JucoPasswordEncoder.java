package de.braretix.onx.security.service.impl;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Encodes new passwords with BCrypt and still accepts the old "salt$md5" hashes of {@link Passwords},
 * which it reports as to be upgraded (JucoDatabaseAuthenticationProvider re-encodes them at the next
 * login).
 */
@ParametersAreNonnullByDefault
public class JucoPasswordEncoder implements PasswordEncoder {

    private static final String BCRYPT_PREFIX = "$2";

    private final BCryptPasswordEncoder _bcrypt = new BCryptPasswordEncoder();

    @Override
    public String encode(final CharSequence rawPassword) {
        return _bcrypt.encode(rawPassword);
    }

    @Override
    public boolean matches(final CharSequence rawPassword, @Nullable final String encodedPassword) {
        if (encodedPassword == null) {
            return false;
        }
        return isBCrypt(encodedPassword)
            ? _bcrypt.matches(rawPassword, encodedPassword)
            : Passwords.verifyPassword(rawPassword.toString(), encodedPassword);
    }

    @Override
    public boolean upgradeEncoding(@Nullable final String encodedPassword) {
        return encodedPassword != null && !isBCrypt(encodedPassword);
    }

    private static boolean isBCrypt(final String encodedPassword) {
        return encodedPassword.startsWith(BCRYPT_PREFIX);
    }
}
