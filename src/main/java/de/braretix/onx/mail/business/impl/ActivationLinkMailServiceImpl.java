/*
 * Builds the activation mail for one person and hands it to the mail service for immediate
 * sending. The receiver, the localized subject, the header, the footer and the theme are all
 * resolved before the anonymous model is created, so the model's getters only return captured
 * values. The result is false for a deleted or blocked recipient and otherwise whatever
 * sendEmailImmediately returns.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.mail.business.ActivationLinkMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.ActivationLinkMailModel;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EmailConstants;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends the link that activates a registered, not yet active account. Like the other
 * registration mails it is sent at once.
 */
@Service
@ParametersAreNonnullByDefault
public class ActivationLinkMailServiceImpl implements ActivationLinkMailService {

    /**
     * All collaborators are set once by the constructor and never reassigned.
     */
    private final MailService _mailService;
    private final MailModelService _mailModelService;
    private final I18nService _i18nService;
    private final Settings _settings;

    @Autowired
    public ActivationLinkMailServiceImpl(final MailService mailService, final MailModelService mailModelService,
            final I18nService i18nService, final Settings settings) {
        _mailService = mailService;
        _mailModelService = mailModelService;
        _i18nService = i18nService;
        _settings = settings;
    }

    @Override
    public boolean sendActivationLinkMail(final DBPerson recipient, final String activationLink) {
        // Deleted or blocked persons get no mail.
        if (recipient.isDeleted() || recipient.isBlocked()) {
            return false;
        }
        // Unlike the import mails, no subdomain is passed when the receiver is built from the
        // person and the settings.
        final MailReceiver receiver = MailReceivers.forPerson(recipient, _settings);
        // Only the language part of the receiver's locale picks the translation, so a de_CH locale
        // asks for "de". Without a translation the default text "Activate your account" is used.
        final String subject = _i18nService.createProxy(EmailConstants.class, receiver.getLocale().getLanguage())
                .activationLinkSubject();
        final HeaderMailModel header = _mailModelService.getHeaderMailModel();
        // Only the footer depends on the recipient, through the person id. Header and theme are
        // fetched without any person.
        final FooterMailModel footer = _mailModelService.getFooterMailModel(recipient.getId());
        final ThemeMailModel theme = _mailModelService.getThemeMailModel();
        // The anonymous model captures the final locals, and the activation link is passed through
        // unchanged. It is not checked or encoded here.
        return _mailService.sendEmailImmediately(new ActivationLinkMailModel() {

            @Override
            public MailReceiver getReceiver() {
                return receiver;
            }

            @Override
            public String getSubject() {
                return subject;
            }

            @Override
            public HeaderMailModel getHeader() {
                return header;
            }

            @Override
            public FooterMailModel getFooter() {
                return footer;
            }

            @Override
            public ThemeMailModel getTheme() {
                return theme;
            }

            @Override
            public String getActivationLink() {
                return activationLink;
            }
        });
    }
}
