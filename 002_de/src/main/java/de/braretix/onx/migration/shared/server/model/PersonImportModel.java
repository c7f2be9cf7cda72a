/*
 * Holds the per-person state of an import run: the DBPerson being created or updated, its external
 * id, the raw imported field values, per-field parameters, profile attribute blocks, group
 * membership changes and optional active, blocked and tenant settings. Importers fill the mutable
 * collections through the getters and add methods, and subclasses dispatch to a
 * PersonImportModelVisitor through accept. setActive and setBlocked write through to the current
 * DBPerson, so if the person is swapped, setPerson must come first. Static helpers turn lists of
 * models into external ids or person ids.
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
   * Maps a model to its person's id; a null model gives null instead of throwing.
   */
  public static final Function<PersonImportModel<?>, PersonId> TO_PERSON_ID =
      input -> input != null ? input.getPerson().getId() : null;
  /**
   * Reads the DBPerson's own active flag, not the model's _active, so it works even when setActive
   * was never called; null models count as inactive.
   */
  private static final Predicate<PersonImportModel<?>> ACTIVE_PERSONS =
      input -> input != null && input.getPerson().isActive();

  /**
   * Field name to imported values, several per name in insertion order; getImportedValues hands
   * out this live map and callers fill it.
   */
  private final ArrayListMultimap<String, Object> _importedValues = ArrayListMultimap.create();
  private final Set<String> _preProcessedFieldNames = Sets.newHashSet();
  /**
   * One Properties set per field name; a second addFieldParameters call for the same name replaces
   * the first.
   */
  private final Map<String, Properties> _fieldParameter = new HashMap<>();
  private final T _externalId;

  /**
   * Both start as empty immutable lists, so the getters return a list even before any setter runs;
   * setters keep the given list reference.
   */
  private List<UserGroupId> _addedUserGroupMemberships = List.of();
  private List<UserGroupId> _removedUserGroupMemberships = List.of();
  private final Map<String, ProfileAttributeBlock> _attributeBlocksBySectionName = new HashMap<>();

  private DBPerson _person;
  private String _plainPassword;
  private boolean _new;

  /**
   * Null means the import never set the flag; setActive and setBlocked replace it with a value.
   */
  private Boolean _active = null;
  private Boolean _blocked = null;
  private TenantId _tenantId = null;

  public PersonImportModel(DBPerson person, T externalId) {
    _person = person;
    _externalId = externalId;
  }

  @Nonnull
  public static <I> Set<I> toExternalIdsOfActiveUsers(final List<? extends PersonImportModel<I>> importedPersons) {
    return importedPersons.stream()
        .filter(ACTIVE_PERSONS)
        .map(PersonImportModel::getExternalId)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
  }

  public void setPerson(DBPerson person) {
    _person = person;
  }

  @Nonnull
  public ListMultimap<String, Object> getImportedValues() {
    return _importedValues;
  }

  public void addFieldParameters(String juCoFieldName, Properties properties) {
    _fieldParameter.put(juCoFieldName, properties);
  }

  @CheckForNull
  public String getFieldParameter(String juCoFieldName, String parameterName) {
    final Properties parameters = _fieldParameter.get(juCoFieldName);
    // Null when the field has no parameters or the parameter is absent.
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

  public void addProfileAttributeBlock(String sectionName, ProfileAttributeBlock block) {
    _attributeBlocksBySectionName.put(sectionName, block);
  }

  public boolean isNew() {
    return _new;
  }

  public void setNew(boolean isNewUser) {
    _new = isNewUser;
  }

  @CheckForNull
  public String getPlainPassword() {
    return _plainPassword;
  }

  public void setPlainPassword(String plainPassword) {
    _plainPassword = plainPassword;
  }

  @Nonnull
  public T getExternalId() {
    return _externalId;
  }

  /**
   * The base class has no fallback and returns null; subclasses may override.
   */
  @CheckForNull
  public T getFallbackExternalId() {
    return null;
  }

  @CheckForNull
  public abstract <R> R accept(PersonImportModelVisitor<R> visitor);

  @CheckForNull
  public String getImportedEmail() {
    // First value stored under "person.email", or null if there is none; the stored value must be
    // a String or the cast throws ClassCastException.
    return (String) Iterables.getFirst(_importedValues.get("person.email"), null);
  }

  public void addPreProcessedFieldName(String fieldName) {
    _preProcessedFieldNames.add(fieldName);
  }

  @Nonnull
  public Set<String> getPreProcessedFieldNames() {
    return _preProcessedFieldNames;
  }

  @Nonnull
  public static <I> Function<PersonImportModel<I>, I> toExternalId() {
    return input -> input != null ? input.getExternalId() : null;
  }

  /**
   * Records the flag on the model and on the DBPerson current at call time; a person set later
   * through setPerson does not receive it.
   */
  public void setActive(boolean active) {
    _active = active;
    _person.setActive(active);
  }

  public void setBlocked(boolean blocked) {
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

  public void setAddedUserGroupMemberships(List<UserGroupId> userGroupMemberships) {
    _addedUserGroupMemberships = userGroupMemberships;
  }

  @Nonnull
  public List<UserGroupId> getRemovedUserGroupMemberships() {
    return _removedUserGroupMemberships;
  }

  public void setRemovedUserGroupMemberships(List<UserGroupId> userGroupMemberships) {
    _removedUserGroupMemberships = userGroupMemberships;
  }

  @CheckForNull
  public TenantId getTenantId() {
    return _tenantId;
  }

  public void setTenantId(final TenantId tenantId) {
    _tenantId = tenantId;
  }

  /**
   * Masks the password and reports only sizes for the field parameters and membership lists.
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
