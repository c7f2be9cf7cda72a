/*
 * Value object for a tenant with no setters, built either directly or from a DBTenantModel through
 * fromDBModel. equals and hashCode compare the same four fields through one shared array, and
 * toString hides the key value.
 */
package de.braretix.onx.tenant.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Tenant implements Serializable {

	private static final long serialVersionUID = 1L;

	private TenantId _id;
	private String _name;
	private String _logoId;
	private String _deeplKey;

	@Deprecated
	public Tenant() {}

	/**
	 * Chains to the three- and then four-argument constructor, so Tenant(id, name) has a null
	 * logoId and deeplKey.
	 */
	public Tenant(TenantId id, String name) {
		this(id, name, null);
	}

	public Tenant(TenantId id, String name, @Nullable String logoId) {
		this(id, name, logoId, null);
	}

	public Tenant(TenantId id, String name, @Nullable String logoId, @Nullable String deeplKey) {
		this._id = id;
		this._name = name;
		this._logoId = logoId;
		this._deeplKey = deeplKey;
	}

	public @Nonnull TenantId getId() {
		return _id;
	}

	public @Nonnull String getName() {
		return _name;
	}

	/**
	 * Getter for {@code logoId}.
	 *
	 * @return the logoId (String), null if no logo for tenant exists
	 */
	public @CheckForNull String getLogoId() {
		return _logoId;
	}

	public @CheckForNull String getDeeplKey() {
		return _deeplKey;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("id", _id) //
				.add("name", _name) //
				.add("logoId", _logoId) //
				.add("deeplKey", _deeplKey == null ? null : "****") //
				.toString();
	}

	/**
	 * equals and hashCode both build on this array, so they agree; two tenants that match in id,
	 * name and logoId but differ in deeplKey are not equal.
	 */
	private @Nonnull Object[] hashObjects() {
		return new Object[] { _id, _name, _logoId, _deeplKey };
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(hashObjects());
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj //
				|| (obj instanceof Tenant //
						&& Arrays.equals(hashObjects(), ((Tenant) obj).hashObjects()));
	}

	public static Tenant fromDBModel(DBTenantModel dbTenantModel) {
		return new Tenant( //
				dbTenantModel.getId(), //
				dbTenantModel.getName(), //
				dbTenantModel.getLogoId(), //
				dbTenantModel.getDeeplKey());
	}

}
