package de.braretix.onx.common.shared.model;

/**
 * Id of something that can manage a tenant (a profile or a user group).
 */
public interface TenantManagerId extends Id {

}
