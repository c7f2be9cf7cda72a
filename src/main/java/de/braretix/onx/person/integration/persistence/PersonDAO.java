/*
 * Declares the persistence operations for persons: creating and updating records, and looking them
 * up singly or in bulk by id, UUID or email. It also covers roles, account and email notification
 * settings, and paging or streaming over all persons. Single lookups marked CheckForNull may
 * return null, while bulk lookups return immutable maps keyed by the requested value.
 */
package de.braretix.onx.person.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;

import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface PersonDAO {
	void updatePersonActivated(final PersonId personId, final boolean activated);

	void updatePersonBlocked(final PersonId personId, final boolean blocked);

	/**
	 * Takes a Joda DateTime, while other methods here use java.util.Date or Instant, so callers
	 * convert between these types.
	 */
	@Nonnull
	PersonId insertPerson(DBPerson person, DateTime lastLoginDate);

	@Nonnull
	ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<? extends PersonId> personIds);

	@CheckForNull
	DBPerson getPersonByUid(UUID uid);

	@Nonnull
	ImmutableMap<UUID, DBPerson> getPersonsByUids(Set<? extends UUID> uids);

	@Nonnull
	ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<? extends PersonId> personIds);

	/**
	 * Unlike in insertPerson, the last login date may be null here.
	 */
	void updatePerson(final DBPerson person, @Nullable final DateTime lastLoginDate);

	ImmutableSet<PersonId> getAllPersonsForTenant(final TenantId tenantId);

	void markAsDeleted(final PersonId personId);

	@Nonnull
	ImmutableMap<String, PersonId> getPersonIdsByEmails(Set<String> emails);

	/**
	 * Searches across all tenants; the overload below restricts the match to one tenant.
	 */
	@CheckForNull
	PersonId getPersonIdByEmailOrNewmail(String email);

	/**
	 * Same as above, but only among the persons of the tenant (or those without one, for null).
	 */
	@CheckForNull
	PersonId getPersonIdByEmailOrNewmail(String email, @Nullable TenantId tenantId);

	@CheckForNull
	PersonId getPersonIdByEmailAndTenant(String email, @Nullable TenantId tenantId);

	@CheckForNull
	DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

	/**
	 * from and count select one page of the result, as in the other paged queries of this
	 * interface.
	 */
	List<PersonId> getAllDeactivatedPersonIdsInactiveSince(Instant inactiveSince, int from, int count);

	List<PersonId> getAllDeactivatedPersonIdsWithoutTenant(int from, int count);

	@Nonnull
	ImmutableMap<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(
			Collection<PersonId> personIds);

	void saveEmailNotificationSettings(DBEmailNotificationSettings settings);

	void updateAccountSettings(DBAccountSettings settings);

	void updateLastLoginDate(PersonId personId, Date date);

	void updatePassword(PersonId personId, String password);

	/**
	 * Overload that receives the old password alongside the new one.
	 */
	void updatePassword(PersonId personId, String oldPassword, String newPassword);

	/**
	 * Sets the given roles for the given person
	 * @param roles
	 */
	void setPersonRoles(PersonId personId, Set<PersonRole> roles);

	void addPersonRoles(PersonId personId, Set<PersonRole> roles);

	@Nonnull
	List<PersonId> getAllPersonIds(boolean activatedAccountsOnly, int from, int count);

	void updateImage(PersonId personId, String fileName);

	/**
	 * Matches by role name strings rather than by PersonRole values.
	 */
	@Nonnull
	List<PersonId> getPersonIdsByRole(List<String> platformRoleNames);

	void updatePersonModifyDate(PersonId personId, Date date);

	int getUsedUsersLicense();

	int getActiveUserCount();

	int getTotalUserCount();

	/**
	 * Synchronize person roles
	 */
	void synchronizePersonRoles(Set<PersonRole> personRoles);

	/**
	 * Pushes persons into the sink instead of returning a collection.
	 */
	int forAllPersons(Consumer<DBPerson> sink);

	/**
	 * Hands persons to the sink in ImmutableList batches sized by chunkSize.
	 */
	int forAllPersonsChunked(int chunkSize, Consumer<ImmutableList<DBPerson>> sink);

	/**
	 * Reports roles to the sink as person and role pairs.
	 */
	int forAllPersonRoles(final BiConsumer<PersonId, PersonRole> sink);

	List<PersonId> getAllDeactivatedPersonIdsForTenantId(TenantId tenantId, int from, int count);

	/**
	 * Count that matches the paged list above, so a caller can tell how many pages to request.
	 */
	int getAllDeactivatedPersonCountForTenantId(TenantId tenantId);
	
}
