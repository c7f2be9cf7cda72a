package de.braretix.onx.common.business.configfile.boolexpr;

/**
 * Thrown when an expression cannot be evaluated, e.g. a variable is unknown to the context.
 */
public class EvalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EvalException(final String message) {
        super(message);
    }

    public EvalException(final Throwable cause) {
        super(cause);
    }

}
