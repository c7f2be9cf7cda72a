package de.braretix.onx.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.lang.Nullable;

/**
 * The event every time when an account is deleted. PersonId represents deleted personId
 */
@ParametersAreNonnullByDefault
public class PersonDeletedEvent extends PersonDeactivatedOrDeletedEvent {
    /**
     * May be null, because the constructor accepts a nullable tenant id.
     */
    private final TenantId _tenantId;

    public PersonDeletedEvent(PersonId personId, @Nullable TenantId tenantId) {
        super(personId);
        _tenantId = tenantId;
    }

	/**
	 * May return null; callers must check before using the tenant id.
	 */
	public TenantId getTenantId() {
		return _tenantId;
	}
}
