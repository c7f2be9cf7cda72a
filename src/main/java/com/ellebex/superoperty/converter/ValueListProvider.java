package com.ellebex.superoperty.converter;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Offers the values a {@link ListConverter} property may take. Needs a public no-arg constructor.
 */
public interface ValueListProvider {

    @Nonnull
    List<String> getValues();
}
