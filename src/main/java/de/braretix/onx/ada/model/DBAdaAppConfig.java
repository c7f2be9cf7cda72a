/*
 * Read-only accessors shared by stored core and external app configs. Only getIconDocumentId may
 * return null, while getIconDefaultUrl is marked non-null.
 */
package de.braretix.onx.ada.model;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The common part of the stored core and external app configs.
 */
public interface DBAdaAppConfig {

    @Nonnull
    AdaAppId getId();

    @Nonnull
    TenantId getTenantId();

    @Nonnull
    String getHomeScreenAppColor();

    boolean isActive();

    @CheckForNull
    DriveDocumentId getIconDocumentId();

    @Nonnull
    String getIconDefaultUrl();

    @Nonnull
    String getName();
}
