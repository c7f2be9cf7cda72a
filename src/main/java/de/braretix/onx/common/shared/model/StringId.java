/*
 * StringId is a base for identifiers that wrap a single string. Equality and hashing depend on
 * both the string and the concrete subclass.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public abstract class StringId implements Id {

    private static final long serialVersionUID = 1L;

    public static final Function<StringId, String> TO_STRING = new NullPermeableFunction<StringId, String>() {
        @Override
        protected String applySafe(final StringId input) {
            return input.getId();
        }
    };

    private String _id;

    /**
     * Leaves _id null. Objects.equal treats two null ids as equal, so two such instances of the
     * same class compare equal.
     */
    @Deprecated
    public StringId() {}

    public StringId(@Nonnull final String id) {
        this._id = id;
    }

    @Nonnull
    public final String getId() {
        return this._id;
    }

    @Override
    public final boolean equals(final Object obj) {
        // The runtime classes must match exactly, so two different subclasses that both wrap "42"
        // are not equal. hashCode mixes in the class to stay consistent with this.
        return this == obj
                        || obj != null && this.getClass().equals(obj.getClass())
                                        && Objects.equal(this._id, ((StringId) obj)._id);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this._id, this.getClass());
    }

    @Override
    public String toString() {
        return this._id;
    }
}
