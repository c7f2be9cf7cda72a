/*
 * Permission-denied exception that records which roles were not found. The Set constructor copies
 * its argument into an ImmutableSet and delegates, so getNotFound returns an immutable set on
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
public class NotFound extends PermissionDeniedException {

  private static final long serialVersionUID = 1L;

  private final ImmutableSet<? extends Role> _notFound;

  public NotFound(final Set<? extends Role> notFound) {
    // ImmutableSet.copyOf rejects null elements, so a set containing null fails here.
    this(ImmutableSet.copyOf(notFound));
  }

  public NotFound(final ImmutableSet<? extends Role> notFound) {
    this._notFound = notFound;
  }

  public @Nonnull ImmutableSet<? extends Role> getNotFound() {
    return this._notFound;
  }

}
