package de.braretix.onx.authorization.business;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One single thing to create an authorization for.
 *
 * @param <I> type of item
 * @param <T> type of action or authority (additional data)
 */
public class BaseAuthorizationKey<I extends Item<?>, T> extends AbstractImmutableEqualsObject {

  /**
   * The full item and person are kept for the check itself and are handed out as-is by the
   * getters.
   */
  private final I _item;
  private final DBPerson _person;
  private final T _additional;
  /**
   * Only these roles apply when the person is null.
   */
  private final ImmutableSet<? extends Role> _defaultRolesForNullUsers;

  /**
   * @param item                      for the authorization check
   * @param person                    some person for the check or null for a not logged in person
   * @param defaultRolesForNullPerson the roles that a user with person==null has in this check
   * @param additional                additional data like an authority or action to check
   */
  public BaseAuthorizationKey(
      @Nullable final I item,
      @Nullable final DBPerson person,
      @Nonnull final ImmutableSet<? extends Role> defaultRolesForNullPerson,
      @Nonnull final T additional) {
    // Only the ids of item and person go to the superclass, not the objects, together with
    // additional and the default roles. Either id is taken from a possibly null object.
    super(Identifiables.getIdFromNullable(item), Identifiables.getIdFromNullable(person), additional,
        defaultRolesForNullPerson);
    _item = item;
    _person = person;
    _defaultRolesForNullUsers = defaultRolesForNullPerson;
    _additional = additional;
  }

  @CheckForNull
  public final I getItem() {
    return _item;
  }

  @CheckForNull
  public final DBPerson getPerson() {
    return _person;
  }

  @Nonnull
  public final T getAdditional() {
    return _additional;
  }

  @Nonnull
  public ImmutableSet<? extends Role> getDefaultRolesForNullUsers() {
    return _defaultRolesForNullUsers;
  }

  public static final Function<BaseAuthorizationKey<?, ?>, Item<?>> GET_ITEM =
      new Function<BaseAuthorizationKey<?, ?>, Item<?>>() {
        @Override
        public Item<?> apply(final BaseAuthorizationKey<?, ?> input) {
          // A null key and a key without an item both map to null.
          return (input != null) ? input.getItem() : null;
        }
      };
  /**
   * Applies GET_ITEM first, then takes the item's id.
   */
  public static final Function<BaseAuthorizationKey<?, ?>, ItemId> GET_ITEM_ID =
      Functions.compose(Identifiables.toId(), GET_ITEM);

}
