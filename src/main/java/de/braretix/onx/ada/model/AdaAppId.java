/*
 * String identifier for app configs, built on StringId. Factories build ids of the form
 * "APP,<coreApp>_<tenantId>" for core apps and "APP,EXTERNAL_<uuid>" for external apps. fromString
 * wraps any string without checking it.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.StringId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.CoreApp;

import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.EnumUtils;

/**
 * A StringId for Ada app config.
 * <p>
 * Form: <code>"APP," + &lt;coreAppId&gt; + "_" + &lt;tenantId&gt; or "APP,EXTERNAL_" + uuid</code>
 */
@ParametersAreNonnullByDefault
public class AdaAppId extends StringId {

    public AdaAppId(@JsonProperty(value = "id", required = true) final String id) {
        super(id);
    }

    @Nonnull
    public static AdaAppId fromString(final String appId) {
        return new AdaAppId(appId);
    }

    @Nonnull
    public static AdaAppId fromCoreAppId(final String coreAppId, final TenantId tenantId) {
        // The check ignores case by upper-casing with the English locale, but the id keeps the
        // caller's spelling. Example: "chat" with tenant id "t1" passes the check as "CHAT" and
        // gives "APP,chat_t1".
        if (!EnumUtils.isValidEnum(CoreApp.class, coreAppId.toUpperCase(Locale.ENGLISH))) {
            throw new IllegalArgumentException(coreAppId + " is not a CoreApp");
        }
        return new AdaAppId("APP," + coreAppId + "_" + tenantId.getId());
    }

    @Nonnull
    public static AdaAppId fromExternalAppId(final String appId) {
        // This is the reverse check, rejecting names of the permission client's CoreApp enum. The
        // appId argument is used only for this check and never appears in the result.
        if (EnumUtils.isValidEnum(CoreApp.class, appId.toUpperCase(Locale.ENGLISH))) {
            throw new IllegalArgumentException(appId + " is a CoreApp");
        }
        // A random UUID is used, so two calls with the same appId give different ids.
        return new AdaAppId("APP,EXTERNAL_" + UUID.randomUUID());
    }

    public AppId toAppId() {
        return new AppId(getId());
    }
}
