package com.ellebex.superoperty.event;

import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.SuperopertyContainer;

import java.util.EventListener;

import javax.annotation.Nonnull;

/**
 * Listens to a whole container: meta properties defined by code and changes of any property.
 */
public interface SuperopertyContainerListener extends EventListener {

    void metaPropertyDefined(@Nonnull SuperopertyContainer source, @Nonnull MetaProperty meta);

    void anyPropertyChange(@Nonnull SuperopertyContainer source, @Nonnull SuperopertyChangeEvent event);
}
