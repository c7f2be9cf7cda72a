/*
 * ValidationError is a serializable holder for one I18nMessage that describes a validation
 * failure. GET_MESSAGE_KEY maps an error to its message key, for example to collect keys from a
 * list of errors.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.io.Serializable;

public class ValidationError implements Serializable {

    public static final Function<ValidationError, String> GET_MESSAGE_KEY = new Function<ValidationError, String>() {

        @Override
        public String apply(final ValidationError input) {
            // There is no null check here: a null input, or an error whose message is null, throws
            // NullPointerException.
            return input.getMessage().getKey();
        }
    };

    private static final long serialVersionUID = 6968599341079504621L;

    /**
     * Message describing the error
     */
    private I18nMessage _message;

    /**
     * Creates an error with a null message. setMessage can fill it in later.
     */
    public ValidationError() {
        this(null);
    }

    public ValidationError(final I18nMessage message) {
        this._message = message;
    }

    public I18nMessage getMessage() {
        return this._message;
    }

    public void setMessage(final I18nMessage message) {
        this._message = message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("message", this._message).toString();
    }
}
