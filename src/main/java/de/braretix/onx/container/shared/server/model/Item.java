package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A business model type identified by an {@link ItemId}.
 *
 * <p>Via the {@link ItemVisitor} the concrete type of an instance can be queried.
 */
public interface Item<I extends ItemId> extends Identifiable<I> {
  /**
   * getParentId may return null, so this function can yield null as well.
   */
  Function<Item<?>, ItemId> GET_PARENT_ID =
    NullPermeableFunction.wrap(Item::getParentId);

  @Nonnull
  @Override
  I getId();

  @CheckForNull
  ItemId getParentId();

  /**
   * Concrete type of the instance (quick alternative to instanceof).
   */
  @Nonnull
  <T> T accept(@Nonnull final ItemVisitor<T> visitor);
}
