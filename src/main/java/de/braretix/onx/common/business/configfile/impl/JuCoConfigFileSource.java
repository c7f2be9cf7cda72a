/*
 * The four built-in configuration files, each with its file name, whether it must exist, and
 * whether it is reloaded when it changes on disk.
 */
package de.braretix.onx.common.business.configfile.impl;

import de.braretix.onx.common.business.configfile.parser.ConfFileSource;

import javax.annotation.Nonnull;

public enum JuCoConfigFileSource implements ConfFileSource {
  /**
   * Defaults are required and not watched; customer files are optional and watched for changes.
   * values() returns them in this declared order.
   */
  DEFAULT_AUTHORIZATION("authorization-defaults.cfg", true, false),
  DEFAULT_CONFIGURATION("configuration-defaults.cfg", true, false),
  CUSTOMER_AUTHORIZATION("authorization.cfg", false, true),
  CUSTOMER_CONFIGURATION("configuration.cfg", false, true);

  private String _fileName;
  private boolean _required;
  private final boolean _reloadOnChange;

  JuCoConfigFileSource(@Nonnull final String fileName, final boolean required, final boolean reloadOnChange) {
    _fileName = fileName;
    _required = required;
    _reloadOnChange = reloadOnChange;
  }

  @Override
  public String getFileName() {
    return _fileName;
  }

  @Override
  public boolean isRequired() {
    return _required;
  }

  @Override
  public boolean reloadOnChange() {
    return _reloadOnChange;
  }

}
