/*
 * Pairs an item id with an action as an immutable value. Both values are passed to the superclass
 * constructor and are also kept in fields for the getters.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public final class ItemIdAndAction extends AbstractImmutableEqualsObject {
  private final ItemId _itemId;

  private final Action _action;

  @ParametersAreNonnullByDefault
  public ItemIdAndAction(final ItemId itemId, final Action action) {
    // Both arguments go to the superclass as well as into the fields below.
    super(itemId, action);
    this._itemId = itemId;
    this._action = action;
  }

  public @Nonnull ItemId getItemId() {
    return this._itemId;
  }

  public @Nonnull Action getAction() {
    return this._action;
  }

}
