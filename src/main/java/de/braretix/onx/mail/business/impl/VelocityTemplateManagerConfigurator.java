package de.braretix.onx.mail.business.impl;

import javax.annotation.Nonnull;

/**
 * Gives access to the resource manager a Velocity template manager loads its templates from.
 */
public interface VelocityTemplateManagerConfigurator
{

  @Nonnull
  VelocityResourceManager getResourceManager();

  void setResourceManager( @Nonnull VelocityResourceManager resourceManager );
}
