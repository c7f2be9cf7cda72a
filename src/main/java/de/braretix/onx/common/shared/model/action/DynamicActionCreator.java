/*
 * DynamicActionCreator lists the dynamic action kinds, and each constant acts as a factory for
 * actions of its kind. getName supplies the name that DynamicAction.getName returns.
 */
package de.braretix.onx.common.shared.model.action;

import com.google.common.base.Function;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public enum DynamicActionCreator {
    PROFILE_MODIFY_ROLES,

    ;

    @Nonnull
    public DynamicAction create(@Nonnull final String param) {
        return new DynamicAction(this, param);
    }

    @Nonnull
    public Function<String, DynamicAction> createFunction() {
        // Wraps create so a Guava transform can turn parameter strings into actions of this kind.
        return new NullPermeableFunction<String, DynamicAction>() {
            @Override
            protected DynamicAction applySafe(final String input) {
                return DynamicActionCreator.this.create(input);
            }
        };
    }

    @Nonnull
    public String getName() {
        return name();
    }
}
