/*
 * Describes one app entry in a user's app list, with a core and an external implementation.
 * Jackson chooses the concrete class from the "type" property, CORE or EXTERNAL, which each
 * implementation reports through getType. Code that must treat the two kinds differently calls
 * visit, which hands the object to the matching Visitor method.
 */
package de.braretix.onx.appswitcher.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * EXISTING_PROPERTY makes Jackson use the ordinary getType value as the type id, so each getType
 * result must match one of these subtype names.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(value = UserCoreAppConfig.class, name = "CORE"),
        @JsonSubTypes.Type(value = UserExternalAppConfig.class, name = "EXTERNAL") })
@ParametersAreNonnullByDefault
public interface UserAppConfig {
    @Nonnull
    AppId getAppId();

    @Nonnull
    String getName();

    @Nonnull
    @JsonProperty("type")
    JustAppType getType();

    @Nonnull
    InitialVisibility getInitialVisibility();

    @CheckForNull
    Integer getPosition();

    @CheckForNull
    String getIcon();

    @Nonnull
    String getHomeScreenAppColor();

    @Nonnull
    @JsonIgnore
    <T> T visit(Visitor<T> v);

    @ParametersAreNonnullByDefault
    interface Visitor<T> {
        @Nonnull
        T visitCoreApp(UserCoreAppConfig app);

        @Nonnull
        T visitExternalApp(UserExternalAppConfig app);
    }
}
