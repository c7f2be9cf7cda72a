/*
 * Keeps mail templates as strings in Velocity's string resource repository, under names built from
 * the mail type and the language. Engines are pointed at this repository through
 * updateResourceProperties. Type lookups fill the repository lazily from localised CommonMails
 * texts and reuse the cached entry afterwards, while subject strings are stored under their own
 * text.
 */
package de.braretix.onx.mail.business.impl;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.i18n.CommonMails;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.StringResourceLoader;
import org.apache.velocity.runtime.resource.util.StringResource;
import org.apache.velocity.runtime.resource.util.StringResourceRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VelocityResourceManagerImpl
  implements VelocityResourceManager

{

  private static final String NAME_SEPERATOR = "_";

  private final I18nService _i18nService;

  @Autowired
  @ParametersAreNonnullByDefault
  public VelocityResourceManagerImpl( final I18nService i18nService )
  {
    super();
    _i18nService = i18nService;
  }

  /**
   * Example: a type whose name() is WELCOME gives WELCOME_de with language id de, and just WELCOME
   * with a null language id.
   */
  private @Nonnull String getResourceNameFor( final @Nonnull MailType type,
                                              final @Nullable String languageId )
  {
    final StringBuilder result = new StringBuilder( type.name() );

    if ( languageId != null )
    {
      result.append( NAME_SEPERATOR ).append( languageId );
    }

    return result.toString();
  }

  @Override
  public String getResourceName( final String subject )
  {
    // The subject text doubles as its own resource name and is written on every call, overwriting
    // any earlier entry under that name.
    return addResource( subject, subject );
  }

  @Override
  public String getResourceName( final MailType type, final String languageId )
  {
    final String resourceName = getResourceNameFor( type, languageId );

    // A name already in the repository is returned without rebuilding, so a changed translation
    // only takes effect after removeResource evicts the entry.
    final StringResource cachedResource = getRepository().getStringResource( resourceName );

    if ( cachedResource != null )
    {
      return resourceName;
    }

    final CommonMails commonMails = _i18nService.createProxy( CommonMails.class, languageId );

    final String templateString = type.getTemplateString( commonMails );

    return addResource( resourceName, templateString );
  }

  @Override
  public void updateResourceProperties( final VelocityEngine velocityEngine )
  {
    // Makes Velocity's string loader the only resource loader, so templates resolve from the
    // repository and not from files or the classpath.
    velocityEngine.setProperty( "resource.loader", "string" );
    velocityEngine.setProperty( "string.resource.loader.class",
                                "org.apache.velocity.runtime.resource.loader.StringResourceLoader" );
  }

  @Override
  public String addResource( final String resourceName, final String resource )
  {
    getRepository().putStringResource( resourceName, resource );

    return resourceName;
  }

  private @Nonnull StringResourceRepository getRepository()
  {
    // Static lookup of the string loader's shared repository; a null result means the loader has
    // not set one up yet.
    final StringResourceRepository repository = StringResourceLoader.getRepository();
    if ( repository == null )
    {
      throw new IllegalStateException( "velocity-string-resource-loader is unconfigured! can't fetch repository..." );
    }

    return repository;
  }

  @Override
  public void removeResource( final String resourceName )
  {
    getRepository().removeStringResource( resourceName );
  }

}
