package com.ellebex.superoperty.event;

import java.util.EventListener;

import javax.annotation.Nonnull;

/**
 * Listens to the changes of one property.
 */
@FunctionalInterface
public interface SuperopertyChangeListener extends EventListener {

    void superopertyChange(@Nonnull SuperopertyChangeEvent event);
}
