/*
 * Marker interface with no methods of its own; it only tags a kind of context.
 */
package de.braretix.onx.authorization.business;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonIndependentAuthorizationContext extends BasePersonIndependentAuthorizationContext {
  // marker interface for permission
}
