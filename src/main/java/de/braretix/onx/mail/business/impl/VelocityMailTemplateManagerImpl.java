/*
 * Turns mail templates into ready-to-send message beans by merging Velocity templates kept as
 * strings by the resource manager. A Velocity engine is built around the resource manager at
 * construction and rebuilt whenever the manager is replaced. For each mail, the template's context
 * is enriched with shared i18n proxies, settings and base URLs and copied into a Velocity context.
 * The subject, the plain text and, for multipart mails, the HTML resources are then resolved by
 * name and merged in turn. Merge failures of any kind surface as SendMailException.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.google.common.base.Charsets;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailHtmlMessageBean;
import de.braretix.onx.mail.business.MailMessageBean;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailTemplateKey;
import de.braretix.onx.mail.business.MailTemplateManager;
import de.braretix.onx.mail.business.MultipartEMailTemplate;
import de.braretix.onx.mail.business.SendMailException;

import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "entityMailTemplateManager" )
public class VelocityMailTemplateManagerImpl
  implements MailTemplateManager, VelocityTemplateManagerConfigurator
{

  private static final Logger LOG = LoggerFactory.getLogger( VelocityMailTemplateManagerImpl.class );

  private static final String ENCODING = "UTF-8";

  /**
   * Only used to make the log file names of engines unique.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Replaced as a whole in setResourceManager; every merge goes through the engine current at that
   * moment.
   */
  private VelocityEngine _velocityEngine;

  @Autowired
  private Settings _settings;

  @Autowired
  private I18nService _i18nService;

  @Autowired
  private VelocityResourceManager _resourceManager;

  @Autowired
  private ServerUrlUtil _serverUrlUtil;

  @Autowired
  private InternalLinkService _internalLinkService;

  @Autowired
  @ParametersAreNonnullByDefault
  public VelocityMailTemplateManagerImpl( final VelocityResourceManager resourceManager )
  {
    setResourceManager( resourceManager );
  }

  /**
   * Resource-loader properties must be set before init, because init reads the configuration; an
   * init failure is rethrown unchecked, so a bad configuration stops the bean or the manager swap.
   */
  private static @Nonnull VelocityEngine createVelocityEngine( final VelocityResourceManager resourceManager )
  {
    final VelocityEngine velocityEngine = new VelocityEngine();
    velocityEngine.setProperty( "runtime.log.name", makeUniqueVelocityLogName() );
    velocityEngine.setProperty( "resource.default_encoding", ENCODING );
    velocityEngine.setProperty( ENCODING, ENCODING );
    resourceManager.updateResourceProperties( velocityEngine );
    try
    {
      velocityEngine.init();
    }
    catch ( final Exception e )
    {
      throw new IllegalStateException( e );
    }
    return velocityEngine;
  }

  /**
   * Combines the current time and a random long, both in hex, so several engines created in the
   * same JVM, one per setResourceManager call, write to separate log files.
   */
  private static @Nonnull String makeUniqueVelocityLogName()
  {
    return "/tmp/velocity_" + Long.toHexString( System.currentTimeMillis() ) + "_"
           + Long.toHexString( RANDOM.nextLong() ) + ".log";
  }

  @Override
  public VelocityResourceManager getResourceManager()
  {
    return _resourceManager;
  }

  @Override
  public void setResourceManager( final VelocityResourceManager resourceManager )
  {
    // The engine is built before the field is assigned, so if creation throws, the previous engine
    // and manager stay in place.
    _velocityEngine = createVelocityEngine( resourceManager );
    _resourceManager = resourceManager;
  }

  /**
   * Writes into the caller's MailTemplateContext itself, not into a copy. The i18n proxies and
   * settings replace any entries under the same keys, while the two URL entries are only filled
   * when missing.
   */
  private void insertI18N( final @Nonnull MailTemplateContext context,
                           final @Nullable String locale )
  {
    context.put( GlobalMailTemplateKeys.BASIC_CONSTANTS,
                 _i18nService.createProxy( BasicConstants.class, locale ) );
    context.put( GlobalMailTemplateKeys.BASIC_MESSAGES,
                 _i18nService.createProxy( BasicMessages.class, locale ) );
    context.put( GlobalMailTemplateKeys.SETTINGS, _settings );

    setStartPageUrl( context, locale );

    setDomainUrl( context );

  }

  private void setStartPageUrl( final @Nonnull MailTemplateContext context,
                                final @Nullable String locale )
  {
    // Keeps a start page URI the caller already put into the context; otherwise the system domain
    // prefix is used.
    if ( context.get( GlobalMailTemplateKeys.STARTPAGE_URI ) == null )
    {
      context.put( GlobalMailTemplateKeys.STARTPAGE_URI, _serverUrlUtil.getSystemDomainPrefix() );
    }
  }

  private void setDomainUrl( final @Nonnull MailTemplateContext context )
  {
    if ( context.get( GlobalMailTemplateKeys.DOMAIN_URI ) == null )
    {
      // Prefixes the system domain with the protocol plus "://" unless it already starts with
      // that, so a bare domain gains the prefix and a full one stays as is; a null domain leaves
      // the key unset.
      final String protocol = _serverUrlUtil.getSystemProtocol() + "://";
      String domain = _serverUrlUtil.getSystemDomain();

      if ( domain != null )
      {
        if ( !domain.startsWith( protocol ) )
        {
          domain = protocol + domain;
        }
        context.put( GlobalMailTemplateKeys.DOMAIN_URI, domain );
      }
    }
  }

  /**
   * Entries are stored under their keys' toString form, which is the name templates must
   * reference.
   */
  private @Nonnull VelocityContext buildContext( final @Nonnull MailTemplateContext context,
                                                 final @Nullable String locale )
  {
    insertI18N( context, locale );

    final VelocityContext ctxt = new VelocityContext();

    for ( final Map.Entry<MailTemplateKey, Object> entry : context.entrySet() )
    {
      ctxt.put( entry.getKey().toString(), entry.getValue() );
    }
    return ctxt;
  }

  /**
   * Same copy as in buildContext but without the i18n step; entries whose key names already exist
   * overwrite the earlier values.
   */
  private void updateContext( final @Nonnull VelocityContext ctxt,
                              final @Nonnull MailTemplateContext context )
  {
    for ( final Map.Entry<MailTemplateKey, Object> entry : context.entrySet() )
    {
      ctxt.put( entry.getKey().toString(), entry.getValue() );
    }
  }

  @Override
  public MailMessageBean getMail( final EMailTemplate template,
                                  final String recipientAddress,
                                  final String locale )
    throws SendMailException
  {
    if ( LOG.isDebugEnabled() )
      LOG.info( "merging mailtemplate...\n  type: " + template.getType() + ", language-ID: "
                + locale + " and context:\n  " + template.getContext() );

    // Subject and body are merged against this one context, so both see identical values.
    final VelocityContext context = buildContext( template.getContext(), locale );

    final String subject = getSubject( context, template, locale );

    final String text = getText( context, template, locale );

    return new MailMessageBean( subject, text, recipientAddress, template.getType() );
  }

  @Override
  public MailHtmlMessageBean getHtmlMail( final MultipartEMailTemplate template,
                                          final String recipientAddress,
                                          final String locale )
    throws SendMailException
  {
    if ( LOG.isDebugEnabled() )
      LOG.info( "merging mailtemplate...\n  type: " + template.getHtmlType() + ", language-ID: "
                + locale + " and context:\n  " + template.getContext() );

    final VelocityContext context = buildContext( template.getContext(), locale );

    final String subject = getSubject( context, template, locale );

    final String text = getText( context, template, locale );

    // The HTML-only entries are added after subject and plain text are merged, so only the HTML
    // template sees them, and they override main-context entries with the same name.
    updateContext( context, template.getHtmlContext() );

    final String html = getHtml( context, template, locale );

    return new MailHtmlMessageBean( subject, text, html, recipientAddress, template.getType() );
  }

  private @Nonnull String getText( final @Nonnull VelocityContext context,
                                   final @Nonnull EMailTemplate template,
                                   final @Nullable String locale )
    throws SendMailException

  {
    return getText( context, _resourceManager.getResourceName( template.getType(), locale ) );
  }

  private @Nonnull String getSubject( final @Nonnull VelocityContext context,
                                      final @Nonnull EMailTemplate template,
                                      final @Nullable String locale )
    throws SendMailException
  {
    // A STATIC subject type means the template carries its own subject text, which is itself
    // registered and merged as a template, so it may contain Velocity references. Any other
    // subject type is looked up by type and locale like the body.
    switch ( template.getSubjectType() )
    {
      case STATIC:
        final String subject = template.getSubject();
        if ( subject == null )
        {
          LOG.error( "illegal combination of static mail-subject-type and no subject!:"
                     + template.getType() );
          // An empty subject is returned instead of failing the whole mail.
          return "";
        }
        else
        {
          return getText( context, _resourceManager.getResourceName( subject ) );
        }
      default:
        return getText( context, _resourceManager.getResourceName( template.getSubjectType(),
                                                                   locale ) );
    }
  }

  private @Nonnull String getHtml( final @Nonnull VelocityContext context,
                                   final @Nonnull MultipartEMailTemplate template,
                                   final @Nullable String locale )
    throws SendMailException

  {
    return getText( context, _resourceManager.getResourceName( template.getHtmlType(), locale ) );
  }

  /**
   * Every part ends up here. A false result from mergeTemplate becomes a SendMailException, and
   * the first catch passes that exception on unchanged so the generic catch does not wrap it a
   * second time.
   */
  private @Nonnull String getText( final @Nonnull VelocityContext context,
                                   final @Nonnull String resourceName )
    throws SendMailException
  {
    final StringWriter writer = new StringWriter();
    try
    {
      if ( !_velocityEngine.mergeTemplate( resourceName,
                                           Charsets.UTF_8.name(),
                                           context,
                                           writer ) )
      {
        throw new SendMailException( "Can't merge template " + resourceName );
      }
      return writer.toString();
    }
    catch ( final SendMailException e )
    {
      throw e;
    }
    catch ( final Exception e )
    {
      throw new SendMailException( e );
    }
  }

}
