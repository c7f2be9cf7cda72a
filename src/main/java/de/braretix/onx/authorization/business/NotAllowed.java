/*
 * Permission-denied exception that records which roles were forbidden. The Set constructor copies
 * its argument into an ImmutableSet and delegates, so getForbidden returns an immutable set on
 * either path.
 */
package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableSet;

import de.braretix.permission.client.model.Role;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotAllowed extends PermissionDeniedException {

  private static final long serialVersionUID = 1L;

  private final ImmutableSet<? extends Role> _forbidden;

  public NotAllowed(final Set<? extends Role> forbidden) {
    // ImmutableSet.copyOf rejects null elements, so a set containing null fails here.
    this(ImmutableSet.copyOf(forbidden));
  }

  public NotAllowed(final ImmutableSet<? extends Role> forbidden) {
    this._forbidden = forbidden;
  }

  public @Nonnull ImmutableSet<? extends Role> getForbidden() {
    return this._forbidden;
  }

}
