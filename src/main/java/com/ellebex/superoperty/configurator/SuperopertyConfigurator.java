package com.ellebex.superoperty.configurator;

import com.ellebex.superoperty.SuperopertyContainer;

import javax.annotation.Nonnull;

/**
 * Loads a container's properties from a store and keeps the store in step with the container.
 */
public interface SuperopertyConfigurator {

    void setConfigurationTarget(@Nonnull SuperopertyContainer container);

    void detach();
}
