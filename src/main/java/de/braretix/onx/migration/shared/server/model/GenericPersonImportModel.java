package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This model represents a person loaded during import from generic person fields.
 */
@ParametersAreNonnullByDefault
public class GenericPersonImportModel extends PersonImportModel<String> {

	/**
	 * Generic fields that can be provided by an import.
	 */
	private final ListMultimap<String, String> _personFields;

	/**
	 * Roles that should be added for a user.
	 */
	private final ImmutableSet<String> _roles;

	/**
	 * Flag that indicates whether a user should be blocked or not.
	 * Can be null.
	 */
	private final Boolean _blockUser;

	/**
	 * Always starts from a new DBPerson made with its no-arg constructor rather than one supplied
	 * by the caller.
	 */
	public GenericPersonImportModel(final String externalId, final TenantId tenantId, final ListMultimap<String, String> personFields, final ImmutableSet<String> roles, @Nullable final Boolean blockUser) {
		super(new DBPerson(), externalId, tenantId);
		_personFields = personFields;
		_roles = roles;
		_blockUser = blockUser;
	}

	@Nonnull
	public ImmutableSet<String> getRoles() {
		return _roles;
	}

	@CheckForNull
	public String getPersonField(final String fieldName) {
		// A field may hold several values. An absent field gives an empty list, not null.
		List<String> attributeValues = _personFields.get(fieldName);
		// Only the first value is returned, and null when the field has none.
		return !attributeValues.isEmpty() ? attributeValues.get(0) : null;
	}

	/**
	 * Null means the import gave no block setting, which is distinct from false.
	 */
	@CheckForNull
	public Boolean getBlockUser() {
		return _blockUser;
	}

	@Override
	public <R> R accept(final PersonImportModelVisitor<R> v) {
		return v.visitGenericPersonImportModel(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("personFields", _personFields == null ? null : _personFields.size())
			.add("roles", _roles)
			.add("blockUser", _blockUser)
			.addValue(super.toString())
			.toString();
	}

}
