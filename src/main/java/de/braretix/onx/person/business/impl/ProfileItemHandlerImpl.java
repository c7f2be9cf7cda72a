/*
 * Serves profile items by profile id. It converts the requested ids to person ids, asks
 * PersonService for their items, and rekeys the result by each item's own id. The result is
 * therefore keyed by ProfileId again, like the request.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.ProfileItemHandler;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileItemHandlerImpl implements ProfileItemHandler {

	@Lazy
	@Autowired
	private PersonService _personService;

	@Override
	public Map<ProfileId, ProfileItem> getByIds(@Nonnull final ImmutableSet<ProfileId> profileIds) {
		// Unknown persons have no item and are left out.
		final ImmutableMap<PersonId, ProfileItem> items = _personService.getProfileItemsByPersonIds(
				profileIds.stream().map(ProfileId::asPersonId).collect(ImmutableSet.toImmutableSet()));
		// The keys come from ProfileItem.getId, not from the requested ids. toImmutableMap throws
		// if two items report the same id.
		return items.values().stream().collect(ImmutableMap.toImmutableMap(ProfileItem::getId, item -> item));
	}
}
