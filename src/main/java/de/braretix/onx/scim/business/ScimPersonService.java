/*
 * Declares a single operation that deletes the given person from SCIM.
 */
package de.braretix.onx.scim.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ScimPersonService {
  void deleteFromScim(final PersonId personId);
}
