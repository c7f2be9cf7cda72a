/*
 * Abstract base for one person being imported into a tenant. It holds the DBPerson being built
 * plus data gathered for it: imported values, per-field parameters, profile attribute blocks,
 * group membership changes, a plain password and new, active and blocked flags. Subclasses add
 * source-specific data and implement accept, so a PersonImportModelVisitor can branch on the
 * source. setActive and setBlocked write through to the current DBPerson. Calling setPerson after
 * them leaves the new DBPerson without those flags, while isActive and isBlocked still report
 * them.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class PersonImportModel<T> implements ImportModel {
	
	
	/**
	 * Returns null for a null model; otherwise it reads the id from the current DBPerson.
	 */
	public static final Function<PersonImportModel<?>, PersonId> TO_PERSON_ID =
		input -> input != null ? input.getPerson().getId() : null;
	
	/**
	 * Reads the DBPerson's own active state, not the _active field, so a model never passed to
	 * setActive still counts if its person is active.
	 */
	private static final Predicate<PersonImportModel<?>> ACTIVE_PERSONS =
		input -> input != null && input.getPerson().isActive();
	
	
	/**
	 * Keyed by field name, such as person.email, which getImportedEmail reads. A list multimap
	 * keeps every value per field in insertion order, so repeated values are all retained.
	 */
	private final ArrayListMultimap<String, Object> _importedValues = ArrayListMultimap.create();
	
	private final Set<String> _preProcessedFieldNames = Sets.newHashSet();
	
	/**
	 * One Properties object per field name; addFieldParameters replaces any earlier entry for the
	 * same field rather than merging with it.
	 */
	private final Map<String, Properties> _fieldParameter = new HashMap<>();
	
	private final T _externalId;
	
	private final TenantId _tenantId;
	
	
	/**
	 * Start as empty immutable lists so the getters never return null. Adding to them directly
	 * throws, so use the setters, which replace the list reference.
	 */
	private List<UserGroupId> _addedUserGroupMemberships = List.of();
	private List<UserGroupId> _removedUserGroupMemberships = List.of();
	
	private final Map<String, ProfileAttributeBlock> _attributeBlocksBySectionName = new HashMap<>();
	
	private DBPerson _person;
	
	private String _plainPassword;
	
	private boolean _new;
	
	/**
	 * Null means the flag was never set, which distinguishes an untouched flag from an explicit
	 * false.
	 */
	private Boolean _active = null;
	private Boolean _blocked = null;
	
	
	public PersonImportModel(final DBPerson person, final T externalId, final TenantId tenantId) {
		_person = person;
		_externalId = externalId;
		_tenantId = tenantId;
	}
	
	
	@Nonnull
	public static <I> Set<I> toExternalIdsOfActiveUsers(final List<? extends PersonImportModel<I>> importedPersons) {
		// Duplicates collapse because results go into a set, and null external ids are dropped.
		// For example, three active models with ids a, a and null give {a}.
		return importedPersons.stream()
				.filter(ACTIVE_PERSONS)
				.map(PersonImportModel::getExternalId)
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}


	public void setPerson(final DBPerson person) {
		_person = person;
	}


	@Nonnull
	public ListMultimap<String, Object> getImportedValues() {
		return _importedValues;
	}
	
	
	public void addFieldParameters(final String juCoFieldName, final Properties properties) {
		_fieldParameter.put(juCoFieldName, properties);
	}
	
	
	@CheckForNull
	public String getFieldParameter(final String juCoFieldName, final String parameterName) {
		final Properties parameters = _fieldParameter.get(juCoFieldName);
		return parameters == null ? null : parameters.getProperty(parameterName);
	}
	
	
	@Nonnull
	public DBPerson getPerson() {
		return _person;
	}
	
	
	@Nonnull
	public Map<String, ProfileAttributeBlock> getProfileAttributeBlocks() {
		return _attributeBlocksBySectionName;
	}


	public void addProfileAttributeBlock(final String sectionName, final ProfileAttributeBlock block) {
		_attributeBlocksBySectionName.put(sectionName, block);
	}


	public boolean isNew() {
		return _new;
	}


	public void setNew(final boolean isNewUser) {
		_new = isNewUser;
	}
	
	
	@CheckForNull
	public String getPlainPassword() {
		return _plainPassword;
	}
	
	
	public void setPlainPassword(final String plainPassword) {
		_plainPassword = plainPassword;
	}
	
	
	@Nonnull
	public T getExternalId() {
		return _externalId;
	}

	/**
	 * @return an alternative external id, or null if there is none.
	 */
	@CheckForNull
	public T getFallbackExternalId() {
		return null;
	}


	@CheckForNull
	public abstract <R> R accept(final PersonImportModelVisitor<R> v);


	@CheckForNull
	public String getImportedEmail() {
		// Returns the first value stored under person.email, or null when there is none. A
		// non-String value there makes the cast throw ClassCastException.
		return (String) Iterables.getFirst(_importedValues.get("person.email"), null);
	}


	public void addPreProcessedFieldName(final String fieldName) {
		_preProcessedFieldNames.add(fieldName);
	}


	@Nonnull
	public Set<String> getPreProcessedFieldNames() {
		return _preProcessedFieldNames;
	}


	@Nonnull
	public static <I> Function<PersonImportModel<I>, I> toExternalId() {
		// Generic version of DatabasePersonImportModel.TO_EXTERNAL_ID, typed by the external id
		// type; null input gives null.
		return input -> input != null ? input.getExternalId() : null;
	}
	
	
	/**
	 * Records the value here and mirrors it onto the current DBPerson. isActive returns the
	 * recorded Boolean, not the person's flag.
	 */
	public void setActive(final boolean active) {
		_active = active;
		
		_person.setActive(active);
	}
	
	
	public void setBlocked(final boolean blocked) {
		_blocked = blocked;
		
		_person.setBlocked(blocked);
	}
	
	
	@CheckForNull
	public Boolean isActive() {
		return _active;
	}
	
	
	@CheckForNull
	public Boolean isBlocked() {
		return _blocked;
	}
	
	
	@Nonnull
	public List<UserGroupId> getAddedUserGroupMemberships() {
		return _addedUserGroupMemberships;
	}


	public void setAddedUserGroupMemberships(final List<UserGroupId> userGroupMemberships) {
		_addedUserGroupMemberships = userGroupMemberships;
	}

	@Nonnull
	public List<UserGroupId> getRemovedUserGroupMemberships() {
		return _removedUserGroupMemberships;
	}


	public void setRemovedUserGroupMemberships(final List<UserGroupId> userGroupMemberships) {
		_removedUserGroupMemberships = userGroupMemberships;
	}


	public TenantId getTenantId() {
		return _tenantId;
	}

	/**
	 * Masks the password and prints only sizes for field parameters and membership lists. _active,
	 * _blocked and the profile blocks are not included.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("person", _person)
			.add("importedValues", _importedValues)
			.add("preProcessedFieldNames", _preProcessedFieldNames)
			.add("fieldParameter", _fieldParameter.size())
			.add("externalId", _externalId)
			.add("plainPassword", "********")
			.add("new", _new)
			.add("addedUserGroupMemberships", _addedUserGroupMemberships.size())
			.add("removedUserGroupMemberships", _removedUserGroupMemberships.size())
			.add("tenantId", _tenantId)
			.toString();
	}
}
