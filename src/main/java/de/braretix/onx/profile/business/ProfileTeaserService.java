/*
 * Builds short person teaser models in single and bulk forms. They can start from person IDs or
 * from already loaded persons and profile items. The service also returns the visible badge fields
 * for each person. The teaser methods take a context that carries a locale.
 */
package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ProfileTeaserService
{
	@Nonnull
	ImmutableMap<PersonId, PersonTeaserModel> getPersonTeasersByIds(Set<PersonId> personIds, AuthorizationCheckContextWithLocale checkContext);

	/**
	 * Looking a teaser up by ID may return null, whereas building one from a DBPerson never does.
	 */
	@CheckForNull
	PersonTeaserModel getPersonTeaserById(PersonId personId, AuthorizationCheckContextWithLocale checkContext);

	@Nonnull
	PersonTeaserModel getPersonTeaserModelByDBPerson(DBPerson person, AuthorizationCheckContextWithLocale checkContext);

	/**
	 * Takes profile items keyed by PersonId, which carry both the person and its roles; the result
	 * uses the same keys.
	 */
	@Nonnull
	ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByDBPersons(ImmutableMap<PersonId, ProfileItem> profileItems,
			AuthorizationCheckContextWithLocale checkContext);

	/**
	 * A multimap, so a person can have several badge fields, and a person with none visible has no
	 * entry.
	 */
	@Nonnull
	ImmutableListMultimap<PersonId, BadgeField> getVisibleProfileBadgeFields(final Set<PersonId> personIds, AuthorizationCheckContextWithUserId context);
}
