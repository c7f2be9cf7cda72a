/*
 * DynamicAction is an action identified by a DynamicActionCreator together with a string
 * parameter. Its name comes from the creator. Equality and hashing are both built from the same
 * two-element array, so they stay consistent.
 */
package de.braretix.onx.common.shared.model.action;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Arrays;

import javax.annotation.Nonnull;

public class DynamicAction implements Action {

    /**
     * Extracts the parameter, for example to collect the parameters of several actions.
     */
    public static final Function<DynamicAction, String> GET_PARAMETER = new NullPermeableFunction<DynamicAction, String>() {
        @Override
        protected String applySafe(final DynamicAction input) {
            return input.getParameter();
        }
    };

    private static final long serialVersionUID = 1L;

    private DynamicActionCreator _name;

    private String _parameter;

    @Deprecated
    public DynamicAction() {}


    /**
     * This constructor is package-private, so code outside the package obtains instances through
     * DynamicActionCreator.create.
     */
    DynamicAction(@Nonnull final DynamicActionCreator name, @Nonnull final String param) {
        this._name = name;
        this._parameter = param;
    }

    @Nonnull
    private Object[] getHashObjects() {
        return new Object[] { this._name, this._parameter };
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof accepts subclasses. PROFILE_MODIFY_ROLES.create("x") equals any other action
        // created with the same creator and "x".
        return this == obj || obj != null && obj instanceof DynamicAction
                        && Arrays.equals(getHashObjects(), ((DynamicAction) obj).getHashObjects());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getHashObjects());
    }

    @Override
    public String getName() {
        return this._name.getName();
    }

    @Nonnull
    public String getParameter() {
        return this._parameter;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", this._name).add("parameter", this._parameter).toString();
    }
}
