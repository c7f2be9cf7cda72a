package de.braretix.onx.person.business;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nullable;

/**
 * A PersonValidator that also tells whether an e-mail address is taken.
 */
public interface PersonTestValidator extends PersonValidator {

  boolean accountExists(@Nullable String email, @Nullable TenantId tenantId);
}
