/*
 * Subtype of DeletionHandler; its implementation deletes settings of deleted profiles.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

public interface PersonDataDeletionHandler extends DeletionHandler {
}
