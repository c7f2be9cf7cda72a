package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Key for one item, person and action check. The action is the base key's additional value, so it
 * takes part in the values handed to the superclass.
 */
public final class AuthorizationKey<I extends Item<?>, A extends Action>
    extends BaseAuthorizationKey<I, A> {

  /**
   * @param item                      for the authorization check
   * @param person                    some person for the check or null for a not logged in person
   * @param defaultRolesForNullPerson the roles that a user with person==null has in this check
   * @param action                    action to check
   */
  public AuthorizationKey(
      @Nullable final I item,
      @Nullable final DBPerson person,
      @Nonnull final ImmutableSet<? extends Role> defaultRolesForNullPerson,
      @Nonnull final A action) {
    super(item, person, defaultRolesForNullPerson, action);
  }

  /**
   * like {@link #AuthorizationKey(Item, DBPerson, ImmutableSet, Action)}, but a NULL person
   * has no roles.
   *
   * @param item                for the authorization check
   * @param person              some person for the check or null for a not logged in person
   * @param action              action to check
   */
  public AuthorizationKey(
      @Nullable final I item,
      @Nullable final DBPerson person,
      @Nonnull final A action) {
    // Passes the empty NO_ROLES set, so a null person gets no roles by default.
    this(item, person, BasePersonIndependentAuthorizationContext.NO_ROLES, action);
  }
}
