/*
 * Deletion variant of the shared event that also records the tenant the person belonged to, which
 * may be null.
 */
package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.lang.Nullable;

@ParametersAreNonnullByDefault
public class PersonDeletedEvent extends PersonDeactivatedOrDeletedEvent {
	private final TenantId _tenantId;

	/**
	 * The tenant is optional, so getTenantId can return null and callers must check it before use.
	 */
	public PersonDeletedEvent(final PersonId personId, final @Nullable TenantId tenantId) {
		super(personId);
		this._tenantId = tenantId;
	}

	/**
	 * Returns the {@link TenantId} the person was associated with, or null.
	 */
	@CheckForNull
	public TenantId getTenantId() {
		return this._tenantId;
	}

}
