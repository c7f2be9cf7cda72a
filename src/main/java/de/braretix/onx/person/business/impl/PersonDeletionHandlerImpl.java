/*
 * Reacts to cascade deletes by removing the persons of deleted tenants. From the parent ids it
 * keeps only tenant ids, and any other item type is ignored. For each tenant it fetches the person
 * ids, cascades the deletion to those persons' profile ids, and then asks PersonService to delete
 * the dependent persons. The same DeletionContext is passed through every step, and a set with no
 * tenants does nothing.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonDeletionHandler;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonDeletionHandlerImpl implements PersonDeletionHandler {

	private final PersonDAO				_personDAO;
	private final PersonService			_personService;
	private final CascadeDeleteService	_cascadeDeleteService;

	@Autowired
	public PersonDeletionHandlerImpl(final PersonDAO personDAO, final PersonService personService,
			final CascadeDeleteService cascadeDeleteService) {
		_personDAO = personDAO;
		_personService = personService;
		_cascadeDeleteService = cascadeDeleteService;
	}

	@Override
	public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
		// Only TenantId instances survive: parents {tenant T1, some other item} give {T1}.
		final Set<TenantId> deletedTenants = parentIds.stream()
				.filter(TenantId.class::isInstance)
				.map(TenantId.class::cast)
				.collect(Collectors.toSet());

		deleteAllPersonsOfDeletedTenants(deletedTenants, deletionContext);
	}

	private void deleteAllPersonsOfDeletedTenants(final Set<TenantId> deletedTenants,
			final DeletionContext deletionContext) {
		deletedTenants.forEach(tenantId -> {
			// Each tenant is handled separately, with its own DAO query and its own cascade and
			// delete calls.
			final ImmutableSet<PersonId> personIdsForTenant = _personDAO.getAllPersonsForTenant(tenantId);
			final ImmutableSet<ProfileId> profileIdsForTenant = personIdsForTenant.stream()
					.map(PersonId::asProfileId)
					.collect(ImmutableSet.toImmutableSet());
			// Data hanging off the profiles is cascaded first, before the persons owning those
			// profiles are deleted.
			_cascadeDeleteService.cascadeDelete(profileIdsForTenant, deletionContext);
			_personService.deleteDependentPersons(personIdsForTenant, deletionContext);
		});
	}
}
