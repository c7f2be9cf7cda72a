/*
 * Answers per-person settings by looking options up under a path built from the person's roles,
 * and global defaults under the global settings path. Each call reads the config file currently
 * held by the injected ConfigFileService, so reloads take effect immediately.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.container.business.OptionName;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Provides a simplified access to the Config file.
 * 
 */
@Service("profileConfigService")
public class ProfileConfigServiceImpl implements ProfileConfigService {

  // ////////////////////////////////////// Fields
  @Autowired
  private ConfigFileService _configFileService;

  // ////////////////////////////////////// Methods
  private boolean boolConfByPerson(@Nonnull final OptionName<Boolean> optionName,
      @Nonnull final Set<PersonRole> roles) {
    // The path holds only a profile built from the given roles, so the value configured for that
    // set of roles decides; the Boolean result is then unboxed.
    return _configFileService.getConfigFile().getConfigurationFor(Path.builder().addProfile(roles).build(), optionName)
        .booleanValue();
  }

  @Override
  public boolean emailNotificationConcernMeDefault(final Set<PersonRole> roles) {
    return boolConfByPerson(OptionName.EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT, roles);
  }

  @Override
  public boolean emailNotificationConcernMeVisible(final Set<PersonRole> roles) {
    return boolConfByPerson(OptionName.EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE, roles);
  }

  @Override
  public ImmutableSet<PersonRole> getDefaultPersonRoles() {
    // Read from the global settings path, independent of any person's roles.
    return _configFileService.getConfigFile().getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.DEFAULT_PERSON_ROLES);
  }
}
