/*
 * Declares two boolean queries over a set of person roles and one query returning the default
 * person roles; parameters are non-null by default.
 */
package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileConfigService {
	
	boolean emailNotificationConcernMeVisible(Set<PersonRole> roles);

	boolean emailNotificationConcernMeDefault(Set<PersonRole> roles);

    @Nonnull
    ImmutableSet<PersonRole> getDefaultPersonRoles();

}
