// Stand-in for propeye's InitPropertyException: a property could not be set up.
package de.braretix.propeye.handler;

public class InitPropertyException extends Exception {

    private static final long serialVersionUID = 1L;

    public InitPropertyException(final String message) {
        super(message);
    }
}
