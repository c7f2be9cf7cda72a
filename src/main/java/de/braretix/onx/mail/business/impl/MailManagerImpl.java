package de.braretix.onx.mail.business.impl;

import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailMessageBean;
import de.braretix.onx.mail.business.MailSender;
import de.braretix.onx.mail.business.MailTemplateManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.MultipartEMailTemplate;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.Collection;
import java.util.LinkedList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Implementation of the MailManager interface using the MailSender.
 *
 */
@Service("applicationMailManager")
public class MailManagerImpl implements MailManager {

    private static final Logger LOG = LoggerFactory.getLogger( MailManagerImpl.class );

    private final MailTemplateManager _mailTemplateManager;

    private final MailSender _mailSender;

    private final PersonService _personService;


    @Autowired
    @ParametersAreNonnullByDefault
    public MailManagerImpl( final MailTemplateManager mailTemplateManager,
                            @Qualifier( "mailSender" ) final MailSender mailSender,
                            final PersonService personService ) {
        _mailTemplateManager = mailTemplateManager;
        _mailSender = mailSender;
        _personService = personService;
    }


    /**
     * Decides per recipient whether a mail goes out. Blocked or deleted persons never get mail,
     * whatever the type. A null recipient (no matching person) always does.
     */
    private boolean shouldSendMail( @Nullable final DBPerson recipient, @Nonnull final MailType type ) {
        if ( recipient == null ) {
            // always allow sending email if no actual Person was found
            return true;
        }
        if ( recipient.isBlocked() || recipient.isDeleted() ) {
            return false;
        }

        // STATIC and REPORT_BLOCKED_PERSON only need an active recipient and ignore the
        // notification setting. Every other type except greetings also needs notifications
        // enabled.
        switch ( type ) {
            case STATIC:
            case REPORT_BLOCKED_PERSON:
                return recipient.isActive();
            // always send greetings!
            case IMPORTED_USER_GREETING:
                return true;
            default:
                // only active users who have enabled email notifications
                return recipient.isActive() && _personService.isEmailNotificationEnabled( recipient.getId() );
        }
    }


    /**
     * Sends the template to each recipient in turn and keeps going after a failure, so one bad
     * address does not stop the others. All failed addresses are reported together in one
     * exception at the end.
     */
    @Override
    public void sendMail( final EMailTemplate template )
            throws SendMailException {
        // Computed once before the loop. After the first recipient the context holds RECIPIENT, so
        // checking inside the loop would stop the per-recipient replacement after the first mail.
        final boolean replaceRecipient = !template.getContext().containsKey( GlobalMailTemplateKeys.RECIPIENT );
        Collection<String> failedRecipients = new LinkedList<>();
        for ( final DBPerson recipientPerson : template.getRecipients() ) {
            final String email = recipientPerson.getEmail();
            // Recipients with a blank address are skipped silently and are not counted as failed.
            if ( StringUtils.isNotBlank( email ) ) {
                sendOneMail( template, recipientPerson, email, replaceRecipient, failedRecipients );
            }
        }

        if ( !failedRecipients.isEmpty() ) {
            throw new SendMailException( failedRecipients );
        }
    }


    /**
     * Returns null when the lookup throws. Callers treat that as no person: the mail is then
     * allowed and the template locale is used.
     */
    @CheckForNull
    private DBPerson lookupRecipient( @Nonnull final String recipientAddress ) {
        try {
            return _personService.getPersonByEmail( recipientAddress );
        }
        // fall back to no person if the lookup fails
        catch ( final RuntimeException e ) {
            return null;
        }
    }


    private void sendOneMail( @Nonnull final EMailTemplate template,
                              @Nullable final DBPerson recipientPerson,
                              @Nonnull final String recipientAddress,
                              final boolean replaceRecipientInContext,
                              @Nonnull final Collection<String> failedRecipients )
            throws SendMailException {
        if ( !shouldSendMail( recipientPerson, template.getType() ) ) {
            LOG.info( "Not sending mail [subject=" + template.getSubject() + "]  to blocked user [" +
                      "id=" + recipientPerson.getId() + "]" );
            return;
        }

        // This mutates the shared template context, so one template must not be sent by several
        // callers at once.
        updateMailContext( template, recipientPerson, recipientAddress, replaceRecipientInContext );

        final boolean mailSentSuccessfinaly;
        final String locale = getLocale( template, recipientPerson );
        if ( template instanceof MultipartEMailTemplate ) {
            mailSentSuccessfinaly =
                    _mailSender.sendMixedMail( _mailTemplateManager
                            .getHtmlMail( (MultipartEMailTemplate) template, recipientAddress, locale ) );
        }
        else {
            mailSentSuccessfinaly =
                    _mailSender.sendMail( _mailTemplateManager
                            .getMail( template, recipientAddress, locale ) );
        }

        if ( !mailSentSuccessfinaly ) {
            LOG.error( "Failed to send mail [subject=" + template.getSubject() + "] to " + recipientAddress );
            failedRecipients.add( recipientAddress );
        }
    }


    /**
     * The person's language wins over the template locale. Either value may be null.
     */
    @CheckForNull
    private String getLocale( @Nonnull final EMailTemplate template, @Nullable final DBPerson recipientPerson ) {
        final String language = recipientPerson != null ? recipientPerson.getLanguageId() : null;
        return language != null ? language : template.getLocale();
    }


    /**
     * Stores the person when known, otherwise the plain address. Templates must handle both kinds
     * of value under RECIPIENT.
     */
    private void updateMailContext( @Nonnull final EMailTemplate template,
                                    @Nullable final DBPerson recipientPerson,
                                    @Nonnull final String recipientAddress,
                                    final boolean replaceRecipientInContext ) {
        if ( replaceRecipientInContext ) {
            if ( recipientPerson == null ) {
                template.getContext().put( GlobalMailTemplateKeys.RECIPIENT, recipientAddress );
            }
            else {
                template.getContext().put( GlobalMailTemplateKeys.RECIPIENT, recipientPerson );
            }
        }
    }


    /**
     * Unlike the template variant, a failed send is only logged, never thrown.
     */
    @Override
    public void sendMail( final DBPerson recipient, final String subject, final String text, final MailType type ) {
        if ( !shouldSendMail( recipient, type ) ) {
            LOG.info( "Not sending mail [subject=" + subject + "]  to blocked user [" +
                      "id=" + recipient.getId() + "]" );
            return;
        }

        final String recipientEmail = recipient.getEmail();
        if ( !_mailSender.sendMail( new MailMessageBean( subject, text, recipientEmail, type ) ) ) {
            LOG.error( "Failed to send mail [subject=" + subject + "] to " + recipientEmail );
        }
    }

}
