package de.braretix.onx.usergroup.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <p>
 * A user group within tenant boundaries.
 * </p>
 */
@ParametersAreNonnullByDefault
public class UserGroup {

	/**
	 * Fields are not final because the setters below overwrite them during data mapping.
	 */
	private UserGroupId _groupId;

	private String _name;

	private TenantId _tenantId;

	private boolean _isAllTenantUsersGroup;

	/**
	 * <p>
	 * Required by jackson.
	 * </p>
	 * 
	 * @param groupId groupId
	 * @param name name
	 * @param tenantId tenantId
	 * @param isAllTenantUsersGroup whether the group holds all users of the tenant
	 */
	@JsonCreator
	public UserGroup(@JsonProperty(value = "groupId", required = true) final UserGroupId groupId,
			@JsonProperty(value = "name", required = true) final String name,
			@JsonProperty(value = "tenantId", required = true) final TenantId tenantId,
			@JsonProperty(value = "isAllTenantUsersGroup", required = true) final boolean isAllTenantUsersGroup) {
		_name = name;
		_groupId = groupId;
		_tenantId = tenantId;
		_isAllTenantUsersGroup = isAllTenantUsersGroup;
	}

	/**
	 * @return the groupId
	 */
	public @Nonnull UserGroupId getGroupId() {
		return _groupId;
	}

	/**
	 * <p>
	 * Used for data mapping.
	 * </p>
	 * 
	 * @param groupId the groupId to set
	 */
	public void setGroupId(final UserGroupId groupId) {
		_groupId = groupId;
	}

	/**
	 * @return the name
	 */
	public @Nonnull String getName() {
		return _name;
	}

	/**
	 * <p>
	 * Used for data mapping.
	 * </p>
	 * 
	 * @param name the name to set
	 */
	public void setName(final String name) {
		_name = name;
	}

	/**
	 * @return the tenantId
	 */
	public @Nonnull TenantId getTenantId() {
		return _tenantId;
	}

	/**
	 * <p>
	 * Used for data mapping.
	 * </p>
	 * 
	 * @param tenantId the tenantId to set
	 */
	public void setTenantId(final TenantId tenantId) {
		_tenantId = tenantId;
	}

	/**
	 * @return the isAllTenantUsersGroup
	 */
	public boolean getIsAllTenantUsersGroup() {
		return _isAllTenantUsersGroup;
	}

	/**
	 * <p>
	 * Set the group to the default group that holds all users of the tenant.
	 * </p>
	 * <p>
	 * Used for data mapping.
	 * </p>
	 * 
	 * @param isAllTenantUsersGroup boolean to set
	 */
	public void setIsAllTenantUsersGroup(final boolean isAllTenantUsersGroup) {
		_isAllTenantUsersGroup = isAllTenantUsersGroup;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("groupId", _groupId)
				.add("name", _name)
				.add("tenantId", _tenantId)
				.add("isAllTenantUsersGroup", _isAllTenantUsersGroup)
				.toString();
	}

}
