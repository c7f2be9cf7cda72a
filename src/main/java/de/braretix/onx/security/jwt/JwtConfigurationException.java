package de.braretix.onx.security.jwt;

/**
 * The JWT keys are missing or unusable, so no JWT can be made.
 */
public class JwtConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JwtConfigurationException(final Throwable cause) {
        super(cause);
    }
}
