/*
 * Declares the check that OptionType.convert runs on each converted value, passing the node's
 * position, before returning it.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * a configuration option validator
 *
 * @param <T>
 *     validated type
 */
public interface OptionValidator<T> {

  /**
   * A thrown LoadConfigFileException passes through convert unchanged; any RuntimeException is
   * wrapped into OptionTypeException.
   */
  void validate(@Nullable ConfFilePosition position, @Nonnull T value)
      throws LoadConfigFileException;
}
