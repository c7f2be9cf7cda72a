/*
 * Turns role keys into display names by looking them up in an immutable map supplied at
 * construction. getDisplayName returns the mapped value when it passes ClientStringUtil.hasText,
 * and otherwise returns the role key itself. translate wraps getDisplayName as a Guava Function,
 * so whole collections of role keys can be converted with Guava's transforming helpers.
 */
package de.braretix.onx.person.shared.model;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class PersonRolesClientTranslation implements Serializable {

    private static final long serialVersionUID = -2051521337155276552L;
    private ImmutableMap<String, String> _roleToDisplayName;

    /**
     * Leaves the map unset; only deserialization fills it, so lookups before then would have no
     * map to read.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public PersonRolesClientTranslation() {
        // serialization constructor
    }

    public PersonRolesClientTranslation(
        @Nonnull final ImmutableMap<String, String> roleToDisplayName) {

        _roleToDisplayName = roleToDisplayName;

    }

    @Nonnull
    public String getDisplayName(@Nonnull final String role) {

        // Example: with the map {"admin" -> "Administrator"}, the role "admin" yields
        // "Administrator".
        final String result = _roleToDisplayName.get(role);

        if (ClientStringUtil.hasText(result)) {
            return result;
        }

        // Falls back to the raw key, so the result is never null as long as the role is not null.
        return role;
    }

    @Nonnull
    public Function<String, String> translate() {
        // Each call creates a new function object, and every one of them reads this instance's
        // current map through getDisplayName.
        return new NullPermeableFunction<String, String>() {
            @Override
            protected String applySafe(final String input) {
                return getDisplayName(input);
            }
        };
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("roleToDisplayName", _roleToDisplayName).toString();
    }

}
