/*
 * Gives typed read access to global configuration options. Each call asks the config file service
 * for the currently loaded file and looks the option up under the global settings path, so a
 * reload is seen on the next call.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.person.business.PersonRoleService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("configService")
@ParametersAreNonnullByDefault
public class ConfigServiceImpl implements ConfigService {

  private final ConfigFileService _configFileService;

  @Autowired
  public ConfigServiceImpl(final ConfigFileService configFileService, final PersonRoleService personRoleService) {
    super();
    _configFileService = configFileService;
  }

  @Nonnull
  private <T> T getConfigurationFor(final Path path, final OptionName<T> optionName) {
    // getConfigFile throws ServiceException if no config file has been loaded yet.
    return _configFileService.getConfigFile().getConfigurationFor(path, optionName);
  }

  @Override
  public ImmutableSet<ThemeAttributeType> getEditableThemeAttributes() {
    // The option's type parameter fixes the return type to a set of theme attribute types.
    return getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.EDITABLE_THEME_ATTRIBUTES);
  }
}
