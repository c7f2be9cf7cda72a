/*
 * Unchecked exception for configuration file problems that can carry a nullable ConfFilePosition.
 * Constructors taking a position put its text in front of the message, so with position "a.conf
 * 3:7" and message "bad key" the message reads "a.conf 3:7 bad key"; the other constructors leave
 * the position null.
 */
package de.braretix.onx.common.business.configfile;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This exception is thrown when a configuration file has problems.
 */
@SuppressWarnings("serial")
public class LoadConfigFileException extends RuntimeException {

    public static final long serialVersionUID = 23L;

    private final ConfFilePosition _pos;

    public LoadConfigFileException() {
        super();
        this._pos = null;
    }

    public LoadConfigFileException(@Nonnull String message,
            @Nullable Throwable cause) {
        super(message, cause);
        this._pos = null;
    }

    public LoadConfigFileException(@Nonnull String message) {
        super(message);
        this._pos = null;
    }

    public LoadConfigFileException(@Nonnull Throwable cause) {
        super(cause);
        this._pos = null;
    }

    public LoadConfigFileException(@Nullable ConfFilePosition pos,
            @Nonnull String message) {
        this(pos, message, null);
    }

    public LoadConfigFileException(@Nullable ConfFilePosition pos,
            @Nonnull String message, @Nullable Throwable cause) {
        // A null position renders as the empty string, so the message then starts with a single
        // space.
        super(ConfFilePosition.toString(pos) + " " + message, cause);
        this._pos = pos;
    }

    public LoadConfigFileException(@Nullable ConfFilePosition pos,
            @Nullable Throwable cause) {
        // With no message given, the cause's own message follows the position; with a null cause
        // only the position text remains.
        super(ConfFilePosition.toString(pos)
                + (cause == null ? "" : " " + cause.getMessage()), cause);
        this._pos = pos;
    }

    @CheckForNull
    public ConfFilePosition getPos() {
        return _pos;
    }

}
