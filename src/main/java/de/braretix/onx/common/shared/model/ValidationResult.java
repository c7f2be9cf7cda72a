/*
 * ValidationResult extends ValidationError with an OK or ERROR status, so a single object can
 * report both the outcome and its message.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

public class ValidationResult extends ValidationError {

    private static final long serialVersionUID = -2029286085651040311L;

    public enum Status {
        OK,
        ERROR;
    }

    /**
     * Validation status
     */
    private Status _status;

    public ValidationResult() {
        // Both message and status start as null.
        this(null, null);
    }

    public ValidationResult(final I18nMessage message, final Status status) {
        super(message);
        this._status = status;
    }

    public Status getStatus() {
        return this._status;
    }

    public void setStatus(final Status status) {
        this._status = status;
    }

    @Override
    public String toString() {
        // Only the status is rendered, so the inherited message does not appear in this output.
        return MoreObjects.toStringHelper(this).add("status", this._status).toString();
    }
}
