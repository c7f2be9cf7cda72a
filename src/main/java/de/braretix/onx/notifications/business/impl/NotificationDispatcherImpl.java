/*
 * Listens for person-registered events and, on a worker thread, builds a localized notification
 * for the tenant's managers and hands it to the NotificationProducer. Each event submits one task
 * to the injected pool. The task loads the registered person, collects the messages of every
 * available language, and builds per-locale title and text maps. It then resolves the recipients
 * and dispatches the notification, unless there are no recipients. The title and text in the
 * default language are looked up in those maps. onShutdown drains the pool when the bean is
 * destroyed.
 */
package de.braretix.onx.notifications.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.common.clock.Clock;
import de.braretix.notificationclient.NotificationProducer;
import de.braretix.notificationclient.model.Notification;
import de.braretix.notificationclient.model.NotificationType;
import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.business.events.PersonRegisteredEvent;
import de.braretix.onx.notifications.business.NotificationDispatcher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import jakarta.annotation.PreDestroy;

import java.time.Instant;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NotificationDispatcherImpl implements ServerEventHandler, NotificationDispatcher {

    private static final Logger LOG = LoggerFactory.getLogger(NotificationDispatcherImpl.class);

    /**
     * Upper bound for onShutdown's wait before running tasks are interrupted.
     */
    private static final int THREADPOOL_SHUTDOWN_TIMEOUT_SECONDS = 10;

    private final NotificationProducer _notificationProducer;
    private final I18nService _i18nService;
    private final PersonService _personService;
    private final Settings _settings;
    private final Clock _clock;
    private final AdminInternalConnector _adminInternalConnector;

    /**
     * The notificationDispatcherThreadPool bean: a fixed number of threads with an unbounded
     * queue, so tasks wait there rather than being rejected.
     */
    private final ExecutorService _notificationThreadPool;

    @Autowired
    public NotificationDispatcherImpl(
        final NotificationProducer notificationProducer,
        final I18nService i18nService,
        final PersonService personService,
        final AuthorizationContextProvider authorizationContextProvider,
        final Settings settings,
        final Clock clock,
        @Qualifier ("notificationDispatcherThreadPool") final ExecutorService notificationThreadPool,
        final AdminInternalConnector adminInternalConnector) {
        this._notificationProducer = notificationProducer;
        this._i18nService = i18nService;
        this._personService = personService;
        this._settings = settings;
        this._clock = clock;
        this._notificationThreadPool = notificationThreadPool;
        this._adminInternalConnector = adminInternalConnector;
    }

    @Nonnull
    private Map<Locale, ServerLocalizedMessages> getAllServerLocalizedMessages() {
        // The result has one entry per available language tag; toMap throws an
        // IllegalStateException if two tags yield the same Locale, and a NullPointerException if
        // getLocalizedMessages returns null.
        final ImmutableSet<String> languages = _i18nService.getAvailableLanguages();
        return languages.stream().collect(Collectors.toMap(
            Locale::forLanguageTag,
            _i18nService::getLocalizedMessages));
    }

    @Nonnull
    private static Map<Locale, String> getTranslations(
        final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages,
        final Function<ServerLocalizedMessages, String> translationProvider) {

        // Keeps the input's locales as keys; if the provider returns null for any locale, toMap
        // throws a NullPointerException.
        return allServerLocalizedMessages
            .entrySet()
            .stream()
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                entry -> translationProvider.apply(entry.getValue())));
    }

    @Nonnull
    private String getDefaultTranslation(final Map<Locale, String> translations) {
        final String defaultLanguage = _settings.defaultLanguage();
        final Locale defaultLocale = Locale.forLanguageTag(defaultLanguage);
        // A default language missing from the map yields an empty string; for example, a default
        // of "de" with only an "en" entry gives "".
        return MoreObjects.firstNonNull(translations.get(defaultLocale), "");
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void onPersonRegistered(final PersonRegisteredEvent event) {
        // execute returns at once, so the event bus thread is not held up; an exception inside the
        // task is not caught here and ends that task with no notification.
        _notificationThreadPool.execute(() -> {
            // Read when the task starts running, so the timestamp includes any time the task
            // waited in the queue, not just the moment of posting.
            final Instant eventReceivedAt = Instant.ofEpochMilli(_clock.nowMillis());
            final DBPerson registeredPerson = _personService.getPersonByIdNotNull(event.getProfileId().asPersonId());

            // Loaded once and shared by both maps, so the title and text of each locale come from
            // the same message set.
            final Map<Locale, ServerLocalizedMessages> allServerLocalizedMessages = getAllServerLocalizedMessages();

            final Map<Locale, String> localizedText = getTranslations(
                allServerLocalizedMessages,
                msg -> msg.notificationCenterMessages().personRegisteredText(registeredPerson.getFullName()));

            final Map<Locale, String> localizedTitle = getTranslations(
                allServerLocalizedMessages,
                msg -> msg.notificationCenterMessages().personRegisteredTitle());

            // An empty Optional is treated as no managers; the IDs are turned into strings, and
            // the set drops duplicates.
            final Set<String> recipients = _adminInternalConnector.getTenantManagers(event.getTenantId())
                .orElse(Collections.emptySet())
                .stream()
                .map(TenantManagerId::toString)
                .collect(Collectors.toSet());

            // Without recipients nothing is built or sent, and the translations already computed
            // are discarded.
            if (recipients.isEmpty()) {
                return;
            }

            // The default-language title and text go into the builder, while the full per-locale
            // maps are attached alongside; the target is the registered profile.
            final Notification notification = Notification
                .builder(
                    event.getTenantId().getId(),
                    CoreApp.PEOPLE.getAppId().getId(),
                    getDefaultTranslation(localizedTitle),
                    getDefaultTranslation(localizedText),
                    NotificationType.PERSON_REGISTERED
                )
                .withReceivers(recipients)
                .withTimestamp(eventReceivedAt)
                .withLocalizedText(localizedText)
                .withLocalizedTitle(localizedTitle)
                .withTargetId(event.getProfileId().toString())
                .build();

            dispatchNotification(notification);

        });
    }

    private void dispatchNotification(
        @Nullable
        final Notification notification) {

        // A null notification is skipped without logging.
        if (notification == null) {
            return;
        }

        try {
            // Only an AssertionError is caught and logged as a malformed notification; any other
            // exception propagates out of the pool task.
            _notificationProducer.dispatchNotification(notification);
        } catch (final AssertionError e) {
            LOG.warn("Malformed notification '{}'. Notification couldn't be dispatched.", notification);
        }
    }

    @PreDestroy
    public void onShutdown() {
        // Stops accepting new tasks; tasks already queued still run during the wait below.
        _notificationThreadPool.shutdown();
        try {
            // If tasks are still running after 10 seconds, shutdownNow interrupts them and drops
            // queued ones, so their notifications are never sent; an interrupt during the wait
            // does the same.
            if (!_notificationThreadPool.awaitTermination(THREADPOOL_SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                _notificationThreadPool.shutdownNow();
            }
        } catch (final InterruptedException e) {
            _notificationThreadPool.shutdownNow();
        }
    }
}
