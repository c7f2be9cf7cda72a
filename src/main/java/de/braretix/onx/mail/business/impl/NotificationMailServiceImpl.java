/*
 * Turns a batch of notifications for one person into a single localized digest email and hands it
 * to MailService for sending. sendNotificationEmail first drops the mail when the receiver is
 * blocked, inactive, has no notifications, has switched notification mails off, or has no tenant.
 * It then resolves the receiver's locale and message texts and builds colour and name lookups from
 * the apps available to the receiver. Each notification item becomes a NotificationMailModelImpl
 * with a localized title, text, container name and secondary text, plus a link chosen by its type.
 * The items are wrapped in a NotificationListMailModelImpl, which also pulls header, footer and
 * theme from MailModelService when it is constructed.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.notificationclient.model.NotificationMail;
import de.braretix.notificationclient.model.NotificationMailItem;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.NotificationMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.NotificationListMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NotificationMailServiceImpl implements NotificationMailService {
    /**
     * Background colour used for any item whose app id matches none of the core app configs
     * available to the receiver.
     */
    private static final String DEFAULT_APP_COLOR = "#CACBCC";

    private final MailService _mailService;
    private final MailModelService _mailModelService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final InternalLinkService _internalLinkService;
    private final PersonService _personService;
    private final AppConfigService _appConfigService;
    private final AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    public NotificationMailServiceImpl(final MailService mailService, final MailModelService mailModelService,
            final Settings settings, final I18nService i18nService, final InternalLinkService internalLinkService,
            final PersonService personService, final AppConfigService appConfigService,
            final AuthorizationContextProvider authorizationContextProvider) {
        _mailService = mailService;
        _mailModelService = mailModelService;
        _settings = settings;
        _i18nService = i18nService;
        _internalLinkService = internalLinkService;
        _personService = personService;
        _appConfigService = appConfigService;
        _authorizationContextProvider = authorizationContextProvider;
    }

    /**
     * Returns silently in every skip case, so callers cannot tell whether a mail was queued. The
     * conditions on the next line are evaluated left to right, so the settings lookup in
     * hasNotificationMailsEnabled only runs for active, unblocked receivers with at least one
     * notification.
     */
    @Override
    public void sendNotificationEmail(final NotificationMail notificationMail, final DBPerson receiver) {
        if (receiver.isBlocked() || !receiver.isActive() || notificationMail.getNotifications().isEmpty()
                || !hasNotificationMailsEnabled(receiver.getId())) {
            return;
        }
        // A receiver without a tenant gets no mail; this check comes after the opt-out lookup, so
        // that lookup still runs for such receivers.
        final TenantId tenant = receiver.getTenantId();
        if (tenant == null) {
            return;
        }
        // The locale comes from the MailReceiver built from the person and settings. It drives the
        // message proxy, the date format and the choice among the localized item texts.
        final MailReceiver mailReceiver = MailReceivers.forPerson(receiver, _settings);
        final Locale locale = mailReceiver.getLocale();
        final NotificationCenterMessages notificationCenterMessages =
                _i18nService.createProxy(NotificationCenterMessages.class, locale.getLanguage());
        // The subject is the localized subject message filled with the site's default title from
        // Settings.
        final String subject = notificationCenterMessages.notificationMailSubject(_settings.getDefaultSiteTitle());
        // The wording depends on the item count: one notification picks the single form, two or
        // more pick the multiple form; the additional notification count plays no part here.
        final String headline =
                notificationMail.getNotifications().size() > 1
                        ? notificationCenterMessages.notificationMailHeadlineMultipleNotifications()
                        : notificationCenterMessages.notificationMailHeadlineSingleNotifications();
        final String buttonText = notificationCenterMessages.notificationMailButtonText();
        final String buttonUrl = getNotificationUrl();
        // SHORT style in the receiver's locale, with the server's default zone attached, so times
        // appear in the server zone rather than in any zone of the receiver.
        final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
                .withLocale(locale).withZone(ZoneId.systemDefault());

        // The core apps are those the receiver is authorized for, using an authorization context
        // built for the receiver's id.
        final ImmutableList<UserCoreAppConfig> availableCoreAppsConfigs =
                _appConfigService.getAvailableCoreAppsConfigs(_authorizationContextProvider.getAuthorizationContextForUser(receiver.getId()));
        // Both maps are keyed by the simple name of the app class, which must equal an item's app
        // id to match. Collectors.toMap throws IllegalStateException if two configs share a simple
        // name, and both maps are rebuilt for every mail.
        final Map<String, String> appColors = availableCoreAppsConfigs.stream()
                .collect(Collectors.toMap(appConfig -> appConfig.getApp().getSimpleName(),
                        UserCoreAppConfig::getHomeScreenAppColor));
        final Map<String, String> appNames = availableCoreAppsConfigs.stream()
                .collect(Collectors.toMap(appConfig -> appConfig.getApp().getSimpleName(), UserAppConfig::getName));
        // Each notification maps to exactly one item model, keeping the original order; the
        // collected list is immutable.
        final ImmutableList<NotificationListMailModel.NotificationMailModel> notificationMailModels = notificationMail.getNotifications().stream().map(mailItem -> {
            final String appId = mailItem.getAppId();
            // Items whose app id is not among the receiver's core apps fall back to the default
            // colour and the localized unknown-app name.
            final String appColor = appColors.getOrDefault(appId, DEFAULT_APP_COLOR);
            final String appName = appNames.getOrDefault(appId, notificationCenterMessages.notificationMailUnknownAppName());
            final String timestamp = dateTimeFormatter.format(mailItem.getTimestamp());
            // Uses the entry for the exact locale when it is present and non-empty, so an empty
            // string stored for the locale still falls back to the default title. The lookup
            // relies on Locale equality, so an entry keyed by language plus country does not match
            // a language-only locale.
            final String localizedTitle = mailItem.getLocalizedTitle().get(locale);
            final String title = !Strings.isNullOrEmpty(localizedTitle) ? localizedTitle : mailItem.getDefaultTitle();
            final String text = getText(mailItem, locale);
            final String authorName = mailItem.getMailAuthorName();
            final String containerName =
                    getLocalizedString(locale, mailItem.getDefaultMailContainerName(), mailItem.getLocalizedMailContainerName());
            final String secondaryText =
                    getLocalizedString(locale, mailItem.getDefaultSecondaryText(), mailItem.getLocalizedSecondaryText());
            final String url = getTargetUrl(mailItem);
            // The body text passes through StringUtil.foldText with a limit of 300 before it goes
            // into the model.
            return new NotificationMailModelImpl(appId, appName, appColor, timestamp, title, authorName, containerName,
                    StringUtil.foldText(text, 300), secondaryText, url);
        }).collect(ImmutableList.toImmutableList());

        // The list model fetches header, footer and theme in its constructor, so MailModelService
        // is called once per mail at this point.
        _mailService.sendEmail(new NotificationListMailModelImpl(headline, subject, notificationMail.getAdditionalNotificationCount(),
                buttonText, buttonUrl, notificationMailModels, mailReceiver, receiver.getId()));
    }

    /**
     * Returns the entry for the locale if the map exists and holds a non-empty value for it;
     * otherwise returns the default, which may itself be null. For example, a map holding "" for
     * the locale yields the default.
     */
    @CheckForNull
    private String getLocalizedString(final Locale locale, @Nullable final String defaultString,
            @Nullable final ImmutableMap<Locale, String> localizedMap) {
        if (localizedMap != null) {
            final String localizedString = localizedMap.get(locale);
            return !Strings.isNullOrEmpty(localizedString) ? localizedString : defaultString;
        } else {
            return defaultString;
        }
    }

    /**
     * Uses the replacement text pair whenever a default replacement text exists, and otherwise the
     * regular text pair. Both branches apply the same localized-or-default fallback through
     * getLocalizedString.
     */
    private String getText(final NotificationMailItem mailItem, final Locale locale) {
        String text;
        if (mailItem.getDefaultMailReplacementText() != null) {
            // use the replacement text.
            text = getLocalizedString(locale, mailItem.getDefaultMailReplacementText(), mailItem.getLocalizedMailReplacementText());
        } else {
            text = getLocalizedString(locale, mailItem.getDefaultText(), mailItem.getLocalizedText());
        }
        assert text != null;
        return text;
    }

    /**
     * A person with no entry in the returned settings map counts as enabled, so mails go out
     * unless stored settings turn them off.
     */
    private boolean hasNotificationMailsEnabled(final PersonId personId) {
        @Nullable final EmailNotificationSettingsBean settings =
                _personService.getEmailNotificationSettingsByPersonIds(ImmutableSet.of(personId)).getOrDefault(personId, null);
        if (settings == null) {
            return true;
        } else {
            return settings.isEmailNotificationConcernMe();
        }
    }

    /**
     * The button link and every fallback in getTargetUrl point to this homescreen notification
     * view.
     */
    @Nonnull
    private String getNotificationUrl() {
        return _internalLinkService.makeURL("/homescreen?notification");
    }

    @Nonnull
    @SuppressWarnings("StringSplitter")
    private String getTargetUrl(final NotificationMailItem notification) {
        // A null target id becomes an empty string, so no path ever contains the text "null".
        final String targetId = MoreObjects.firstNonNull(notification.getTargetId(), "");
        final String payload = notification.getPayload();
        switch (notification.getType()) {
            case DRIVE_SHARE_ACCESS_REQUEST:
                return _internalLinkService.makeURL("/drive/share/" + targetId + "/settings");
            case DRIVE_SHARE_ACCESS_GRANT:
                return _internalLinkService.makeURL("/drive/share/" + targetId);
            case REMOVED_FROM_CONVERSATION:
            case CONVERSATION_DELETED:
                return getNotificationUrl();
            // In this case and in the posting and person cases below, only the second
            // comma-separated part of the target id goes into the link: a target id "a,b" gives
            // "b", for example "/people/profile/b".
            case COMMENT_ON_DRIVE_SUBSCRIPTION:
                return _internalLinkService.makeURL("/homescreen?previewDocumentId=" + targetId.split(",")[1] + "&initialOpenTab=comments");
            case POSTING_ON_SUBSCRIPTION:
            case POSTING_WITH_MENTION:
                // Postings link to the news post only when the payload is exactly "news"; any
                // other payload, including null, goes to the notification view.
                if ("news".equals(payload)) {
                    return _internalLinkService.makeURL("/news/posts/" + targetId.split(",")[1]);
                } else {
                    return getNotificationUrl();
                }
            case PERSON_REGISTERED:
            case PERSON_HAS_BIRTHDAY:
                return _internalLinkService.makeURL("/people/profile/" + targetId.split(",")[1]);
            default:
                return getNotificationUrl();
        }
    }

    /**
     * Holds the already localized and formatted values of one notification; it is static because
     * it reads no state of the enclosing service.
     */
    @ParametersAreNonnullByDefault
    private static final class NotificationMailModelImpl implements NotificationListMailModel.NotificationMailModel {
        private final String _appId;
        private final String _appBackgroundColor;
        private final String _appName;
        private final String _timestamp;
        private final String _title;
        private final String _containerName;
        private final String _authorName;
        private final String _text;
        private final String _secondaryText;
        private final String _url;

        public NotificationMailModelImpl(final String appId, final String appName, final String appBackgroundColor, final String timestamp,
                final String title, @Nullable final String authorName, @Nullable final String containerName, final String text,
                @Nullable final String secondaryText, final String url) {
            _appId = appId;
            _appBackgroundColor = appBackgroundColor;
            _appName = appName;
            _timestamp = timestamp;
            _title = title;
            _authorName = authorName;
            _containerName = containerName;
            _text = text;
            _secondaryText = secondaryText;
            _url = url;
        }

        @Override
        @Nonnull
        public String getAppId() {
            return _appId;
        }

        @Nonnull
        @Override
        public String getAppIconPath() {
            // The path is derived from the app id: an app id "Foo" gives
            // "images/emailAppLogos/Foo.png".
            return "images/emailAppLogos/" + _appId + ".png";
        }

        @Nonnull
        @Override
        public String getAppBackgroundColor() {
            return _appBackgroundColor;
        }

        @Nonnull
        @Override
        public String getAppName() {
            return _appName;
        }

        @Override
        @Nonnull
        public String getTimestamp() {
            return _timestamp;
        }

        @Override
        @Nonnull
        public String getTitle() {
            return _title;
        }

        @Override
        @CheckForNull
        public String getContainerName() {
            return _containerName;
        }

        @Override
        @CheckForNull
        public String getAuthorName() {
            return _authorName;
        }

        @Override
        @Nonnull
        public String getText() {
            return _text;
        }

        @Override
        @CheckForNull
        public String getSecondaryText() {
            // Both null and empty secondary texts are reported as null, so callers need only a
            // null check.
            return !Strings.isNullOrEmpty(_secondaryText) ? _secondaryText : null;
        }

        @Override
        @Nonnull
        public String getUrl() {
            return _url;
        }
    }

    /**
     * A non-static inner class, because its constructor reads _mailModelService from the enclosing
     * service. It can therefore only be created through an instance of that service.
     */
    @ParametersAreNonnullByDefault
    private final class NotificationListMailModelImpl implements NotificationListMailModel {

        private final String _headline;
        private final String _subject;
        private final int _additionalNotificationCount;
        private final String _buttonText;
        private final String _notificationsUrl;
        private final ImmutableList<NotificationMailModel> _notificationMailModels;
        private final MailReceiver _receiver;
        private final HeaderMailModel _headerModel;
        private final FooterMailModel _footerModel;
        private final ThemeMailModel _themeModel;

        private NotificationListMailModelImpl(final String headline, final String subject, final int additionalNotificationCount,
                final String buttonText, final String notificationsUrl, final ImmutableList<NotificationMailModel> notificationMailModels,
                final MailReceiver receiver, final PersonId receiverId) {
            _headline = headline;
            _subject = subject;
            _additionalNotificationCount = additionalNotificationCount;
            _buttonText = buttonText;
            _notificationsUrl = notificationsUrl;
            _notificationMailModels = notificationMailModels;
            _receiver = receiver;
            // Header and theme are fetched without arguments, while the footer is fetched for the
            // receiver's person id.
            _headerModel = _mailModelService.getHeaderMailModel();
            _footerModel = _mailModelService.getFooterMailModel(receiverId);
            _themeModel = _mailModelService.getThemeMailModel();
        }

        @Override
        public String getHeadline() {
            return _headline;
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
        public HeaderMailModel getHeader() {
            return _headerModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerModel;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeModel;
        }

        @Override
        public int getAdditionalNotificationCount() {
            return _additionalNotificationCount;
        }

        @Override
        public String getButtonText() {
            return _buttonText;
        }

        @Override
        public String getNotificationsUrl() {
            return _notificationsUrl;
        }

        @Override
        public ImmutableList<NotificationMailModel> getNotificationMailModels() {
            return _notificationMailModels;
        }
    }
}
