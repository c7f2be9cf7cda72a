/*
 * Holds a role read from the config file, converted with PersonRole.valueOf, and whether it is
 * hidden.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Objects;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A person role given in the config file, optionally marked as hidden. Equality
 * and hash code only take the role into account.
 */
@ParametersAreNonnullByDefault
public class ConfPersonRole extends AbstractConfNode {

    private final boolean _hidden;
    private final PersonRole _role;

    public ConfPersonRole(final ConfFilePosition pos, final String role, final boolean hidden) {
        super(pos);
        _role = PersonRole.valueOf(role);
        _hidden = hidden;
    }

    public boolean isHidden() {
        return _hidden;
    }

    @Nonnull
    public PersonRole getRole() {
        return _role;
    }

    @Override
    public boolean equals(final Object obj) {
        // The hidden flag is ignored, so in a set or map a hidden and a visible entry of the same
        // role are the same key.
        return obj == this || obj instanceof ConfPersonRole && Objects.equal(_role, ((ConfPersonRole) obj)._role);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_role);
    }

}
