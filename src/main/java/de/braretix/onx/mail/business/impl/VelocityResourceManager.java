/*
 * Contract for naming, registering and removing the string templates the Velocity mail engine
 * merges, and for configuring an engine so it loads them.
 */
package de.braretix.onx.mail.business.impl;

import de.braretix.onx.mail.business.MailType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.velocity.app.VelocityEngine;

public interface VelocityResourceManager
{

  public abstract @Nonnull String getResourceName( @Nonnull final String subject );

  /**
   * The language id may be null, which gives a name without a language part.
   */
  public abstract @Nonnull String getResourceName( @Nonnull final MailType type,
                                                   @Nullable final String languageId );

  public abstract void updateResourceProperties( @Nonnull final VelocityEngine velocityEngine );

  public abstract @Nonnull String addResource( @Nonnull final String resourceName,
                                               @Nonnull final String resource );

  public abstract void removeResource( @Nonnull String resourceName );

}
