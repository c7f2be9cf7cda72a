/*
 * Mutable bean holding one tenant row, filled through its setters and turned into a Tenant by
 * Tenant.fromDBModel.
 */
package de.braretix.onx.tenant.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBTenantModel {
	/**
	 * Stays null until setId is called, even though getId is marked non-null.
	 */
	private TenantId _id;
	private String _name;
	private String _logoId;
	private String _deeplKey;

	@Nonnull
	public TenantId getId() {
		return _id;
	}

	public void setId(TenantId id) {
		this._id = id;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	/**
	 * Getter for {@code logoId}.
	 *
	 * @return the logoId
	 */
	@CheckForNull
	public String getLogoId() {
		return _logoId;
	}

	/**
	 * Setter for {@code logoId}.
	 *
	 * @param logoId
	 *            the logoId
	 */
	public void setLogoId(@Nullable String logoId) {
		_logoId = logoId;
	}

	@CheckForNull
	public String getDeeplKey() {
		return _deeplKey;
	}

	public void setDeeplKey(@Nullable String deeplKey) {
		_deeplKey = deeplKey;
	}

	/**
	 * Only id and name are printed, so logoId and deeplKey never appear in this output.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("id", _id) //
				.add("name", _name) //
				.toString();
	}

}
