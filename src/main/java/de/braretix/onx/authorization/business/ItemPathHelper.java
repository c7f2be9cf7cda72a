package de.braretix.onx.authorization.business;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.Nonnull;

/**
 * Builds the rule expression of an action over the path of an item.
 */
public interface ItemPathHelper {

  @Nonnull
  BoolExpr createExpression(@Nonnull ItemId itemId, @Nonnull Action action) throws InvalidIDException;

  @Nonnull
  BoolExpr createExpression(@Nonnull Item<?> item, @Nonnull Action action);
}
