/*
 * Tells the persons who hold the configured roles that a person was blocked. It fills a Velocity
 * template context with the blocked person and a link to their profile, then queues one mail
 * through the mail manager. The subject is localized once in the default language, not per
 * receiver. A failure to queue is logged and not rethrown, so callers do not see it.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailServiceOld;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.mail.i18n.CommonMails;
import de.braretix.onx.person.business.PersonService;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Queues the Velocity mail REPORT_BLOCKED_PERSON to the persons with the configured roles.
 */
@Service
@ParametersAreNonnullByDefault
public class MailServiceOldImpl implements MailServiceOld {

  private static final Logger LOG = LoggerFactory.getLogger( MailServiceOldImpl.class );

  private final MailManager _mailManager;
  private final PersonService _personService;
  private final Settings _settings;
  private final I18nService _i18nService;
  private final InternalLinkService _internalLinkService;

  @Autowired
  public MailServiceOldImpl( @Qualifier( "mailManager" ) final MailManager mailManager, final PersonService personService,
                             final Settings settings, final I18nService i18nService,
                             final InternalLinkService internalLinkService ) {
    _mailManager = mailManager;
    _personService = personService;
    _settings = settings;
    _i18nService = i18nService;
    _internalLinkService = internalLinkService;
  }

  @Override
  public void sendReportBlockedUserMail( final PersonId personId ) {
    final List<PersonId> receiverIds = _personService.getPersonIdsByRole( _settings.getMailReceivingRolesWhenProfileBlockedList() );
    // With no receivers the method returns before loading the blocked person or building the
    // template.
    if ( receiverIds.isEmpty() ) {
      return;
    }
    final MailTemplateContext context = new MailTemplateContext();
    context.put( GlobalMailTemplateKeys.PERSON, _personService.getPersonByIdNotNull( personId ) );
    context.put( GlobalMailTemplateKeys.PROFILE_URI,
                 _internalLinkService.getProfileUrl( personId, InternalLinkService.LinkType.URL ) );
    // Every receiver gets the subject in the configured default language, whatever their own
    // locale.
    final String subject = _i18nService.createProxy( CommonMails.class, _settings.defaultLanguage() ).reportBlockedPersonSubject();
    try {
      // The ids are copied into a set before the persons are loaded, so an id returned twice by
      // the role lookup leads to one loaded person.
      _mailManager.sendMail( new EMailTemplate( MailType.REPORT_BLOCKED_PERSON, context, subject,
                                                _personService.getPersonsByIds( ImmutableSet.copyOf( receiverIds ) ).values() ) );
    }
    catch ( final SendMailException e ) {
      // Only SendMailException is caught here. It is logged with the person id and the method
      // returns normally.
      LOG.error( "Could not queue the mail about blocked person " + personId, e );
    }
  }
}
