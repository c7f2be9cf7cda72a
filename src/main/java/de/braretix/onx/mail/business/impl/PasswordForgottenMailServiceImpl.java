/*
 * Sends the password reset email for one person immediately and reports the send result.
 * sendPasswordForgottenEmail returns false without sending for deleted or blocked persons.
 * Otherwise it builds a MailReceiver from the person and settings, passes an inner mail model to
 * MailService.sendEmailImmediately and returns that call's result. The model is a non-static inner
 * class, so its constructor uses the enclosing service's I18nService and MailModelService to
 * resolve the localized subject, theme, footer and header.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.PasswordForgottenMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.PasswordForgottenMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EmailConstants;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PasswordForgottenMailServiceImpl implements PasswordForgottenMailService {

    private final MailService _mailService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final MailModelService _mailModelService;

    /**
     * Stores the receiver, reset path and inactive flag as given; the subject, theme, footer and
     * header are resolved once in the constructor.
     */
    final class PasswordForgottenMailModelImplementation implements PasswordForgottenMailModel {
        private final MailReceiver _receiver;
        private final String _resetPasswordPath;
        private final String _subject;
        private final ThemeMailModel _themeMailModel;
        private final FooterMailModel _footerMailModel;
        private final HeaderMailModel _headerMailModel;
        /**
         * True when the person is not active; the caller sets it from the negated isActive value.
         */
        private final boolean _showInActiveText;

        private PasswordForgottenMailModelImplementation(@Nonnull MailReceiver receiver, final boolean showInActiveText,
                @Nonnull final String resetPasswordPath, final PersonId receiverId) {
            _receiver = receiver;
            _showInActiveText = showInActiveText;
            _resetPasswordPath = resetPasswordPath;
            // The subject is localized by the language part of the receiver's locale only.
            final EmailConstants mailConstants = _i18nService.createProxy(EmailConstants.class, _receiver.getLocale().getLanguage());
            _subject = mailConstants.resetPasswordSubject();
            _themeMailModel = _mailModelService.getThemeMailModel();
            _footerMailModel = _mailModelService.getFooterMailModel(receiverId);
            _headerMailModel = _mailModelService.getHeaderMailModel();
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeMailModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerMailModel;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _headerMailModel;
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
        public String getResetPasswordPath() {
            return _resetPasswordPath;
        }

        /**
         * The platform name is read from the header model instead of being stored separately.
         */
        @Override
        public String getPlatformName() {
            return getHeader().getPlatformName();
        }

        @Override
        public boolean isShowInActiveText() {
            return _showInActiveText;
        }
    }

    @Autowired
    @ParametersAreNonnullByDefault
    public PasswordForgottenMailServiceImpl(final MailService mailService, final Settings settings, final I18nService i18nService,
            final MailModelService mailModelService) {
        _mailService = mailService;
        _settings = settings;
        _i18nService = i18nService;
        _mailModelService = mailModelService;
    }

    /**
     * Inactive persons still get the mail, with the inactive flag set for the template; only
     * deleted and blocked persons are skipped.
     */
    @Override
    public boolean sendPasswordForgottenEmail(final DBPerson person, final String resetPasswordPath) {
        if (person.isDeleted() || person.isBlocked()) {
            // send no mail
            return false;
        }

        final MailReceiver receiver = MailReceivers.forPerson(person, _settings);
        return _mailService.sendEmailImmediately(
                new PasswordForgottenMailModelImplementation(receiver, !person.isActive(), resetPasswordPath, person.getId()));
    }
}
