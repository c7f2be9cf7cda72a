// Stand-in for the maker's JWT library (on jose4j): a key is missing or cannot be read.
package de.braretix.jwtfilter.keys;

public class JwtKeyLoadingException extends Exception {

    private static final long serialVersionUID = 1L;

    public JwtKeyLoadingException(final String message) {
        super(message);
    }

    public JwtKeyLoadingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
