/*
 * Subtype of DeletionHandler that declares no methods of its own.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.common.deletion.DeletionHandler;

public interface ProfileComponentsDeletionHandler extends DeletionHandler {
}
