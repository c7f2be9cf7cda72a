/*
 * Lets callers branch on an Item's concrete class through Item.accept, with one overload per item
 * kind shown here, each returning a non-null result of the visitor's type.
 */
package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ItemVisitor<T> {
  @Nonnull
  T visit(final ProfileItem profileItem);

  @Nonnull
  T visit(final DriveDocumentItem driveDocumentItem);

  @Nonnull
  T visit(TenantItem tenantItem);

  /**
   * Subclasses implement visitDefault and override only the overloads they handle differently.
   */
  abstract class DefaultItemVisitor<T> implements ItemVisitor<T> {
    @Nonnull
    protected abstract T visitDefault(@Nonnull Item<?> item);

    /**
     * ProfileItem is routed through this hook, so a subclass can treat items keyed by GlobalId
     * together without overriding each overload; by default it falls back to visitDefault.
     */
    @Nonnull
    protected T visitDefaultGlobalIdItem(@Nonnull Item<? extends GlobalId> item) {
      return visitDefault(item);
    }

    @Override
    public T visit(ProfileItem item) {
      return visitDefaultGlobalIdItem(item);
    }

    @Override
    public T visit(DriveDocumentItem driveDocumentItem) {
      return visitDefault(driveDocumentItem);
    }

    @Override
    public T visit(TenantItem tenantItem) {
      return visitDefault(tenantItem);
    }
  }
}
