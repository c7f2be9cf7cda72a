/*
 * Sends a confirmation link to a new email address that a person wants to use.
 * sendNewmailActivationEmail skips persons who cannot log in. Otherwise it asks PersonService for
 * a signed activation code built from the person id, the new address and the current time from the
 * injected Clock, and turns that code into the link path. The mail goes to the new address, in the
 * person's language or, if that is missing, in the locale of the authorization context. It is
 * handed to MailService as an inner model that fetches header, footer and theme when constructed.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.google.common.base.MoreObjects;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.PersonActivateNewEmailMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.PersonActivateNewEmailMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.time.Clock;
import java.time.LocalDateTime;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonActivateNewEmailMailServiceImpl implements PersonActivateNewEmailMailService {

    private final PersonService _personService;
    private final MailService _mailService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final MailModelService _mailModelService;
    /**
     * Supplies the current time passed into the activation code, so the time the code carries
     * follows whichever clock is injected.
     */
    private final Clock _clock;

    /**
     * Public, but only this service can create instances: the constructor is private, and as an
     * inner class the model needs the enclosing service's MailModelService.
     */
    public final class PersonActivateNewEmailMailModelImplementation implements PersonActivateNewEmailMailModel {
        private final String _link;
        private final MailReceiver _receiver;
        private final String _newmail;
        private final String _subject;
        private final HeaderMailModel _headerMailModel;
        private final FooterMailModel _footerMailModel;
        private final ThemeMailModel _themeMailModel;

        @ParametersAreNonnullByDefault
        private PersonActivateNewEmailMailModelImplementation(String link, String subject, MailReceiver receiver, String newmail,
                final PersonId receiverId) {
            _link = link;
            _subject = subject;
            _receiver = receiver;
            _newmail = newmail;
            _headerMailModel = _mailModelService.getHeaderMailModel();
            // The footer is fetched for the person's id, while the receiver is the new address.
            _footerMailModel = _mailModelService.getFooterMailModel(receiverId);
            _themeMailModel = _mailModelService.getThemeMailModel();
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public String getActivationUrl() {
            return _link;
        }

        @Override
        public String getNewEmailAddress() {
            return _newmail;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _headerMailModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerMailModel;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeMailModel;
        }
    }

    @ParametersAreNonnullByDefault
    @Autowired
    public PersonActivateNewEmailMailServiceImpl(final PersonService personService, final MailService mailService,
            final Settings settings, final I18nService i18nService, final MailModelService mailModelService, final Clock clock) {
        _personService = personService;
        _mailService = mailService;
        _settings = settings;
        _i18nService = i18nService;
        _mailModelService = mailModelService;
        _clock = clock;
    }

    @Override
    public void sendNewmailActivationEmail(String newmail, DBPerson person, AuthorizationCheckContextWithUserId authCtx) {
        if (!person.canLogin()) {
            // send no mail
            return;
        }

        // LocalDateTime.now with the clock gives the local time in the clock's zone, without any
        // offset.
        String code = _personService.signedNewMailActivationCode(person.getId(), newmail, LocalDateTime.now(_clock));

        // Guava's firstNonNull throws NullPointerException if both the person's language id and
        // the context locale are null.
        final MailReceiver receiver = MailReceivers.forEmail(newmail,
                MoreObjects.firstNonNull(person.getLanguageId(), authCtx.getLocale()), _settings);
        final BasicConstants basic = _i18nService.createProxy(BasicConstants.class, receiver.getLocale().getLanguage());

        // The link is a relative path built from the code: a code "abc" gives "/newMail/abc".
        final String link = "/newMail/" + code;

        // The subject comes from BasicConstants in the receiver's language.
        _mailService.sendEmail(new PersonActivateNewEmailMailModelImplementation(link, basic.kaiooNewMailSubject(), receiver, newmail,
                person.getId()));
    }
}
