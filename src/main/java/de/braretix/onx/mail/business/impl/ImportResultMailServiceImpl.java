/*
 * Sends two kinds of import notification mail: a failure notice to one address taken from the
 * settings, and a result summary with counts, timings and translated error groups to a person
 * given by id. Each path resolves the receiver, the tenant subdomain, the language and the time
 * zone. It then builds a private mail model and hands it to the mail service. The mail models are
 * inner classes that fetch header, footer and theme from the mail model service while they are
 * being constructed. The failure path sends nothing when no recipient address is configured.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.impl.ServerDateFormatter;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ImportFailedMailModel;
import de.braretix.onx.mail.business.model.ImportResultMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.joda.time.DateTime;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ImportResultMailServiceImpl implements ImportResultMailService {

    @Autowired
    MailService _mailService;
    @Autowired
    PersonService _personService;
    @Autowired
    TenantService _tenantService;
    @Autowired
    MailModelService _mailModelService;
    @Autowired
    Settings _settings;
    @Autowired
    I18nService _i18nService;
    @Autowired
    Clock _clock;
    /**
     * Supplies the tenant that the one-argument notifyImportFailed reports against; it is read at
     * call time, not at injection.
     */
    @Autowired
    @Qualifier("importTenantIdSupplier")
    Supplier<TenantId> _importTenantIdSupplier;

    /**
     * Delegates with whatever tenant the supplier returns at the moment of the call; the error
     * text may be null.
     */
    @Override
    public void notifyImportFailed(@Nullable final String error) {
        notifyImportFailed(error, _importTenantIdSupplier.get());
    }

    @Override
    public void notifyImportFailed(@Nullable final String error, final TenantId tenantId) {
        // A null recipient means the setting is missing or blank, and the method then returns
        // without sending anything.
        final FailedImportMailRecipient recipient = findMailRecipient(tenantId);
        if (recipient == null) {
            return;
        }

        // The subdomain comes from the tenant passed in, even when the matched person belongs to
        // another tenant.
        final String subdomain = _tenantService.getSubdomain(tenantId);

        // The receiver is built from the bare address rather than from a person record, so locale
        // and time zone come from this factory and the settings.
        final MailReceiver receiver = MailReceivers.forEmail(recipient.email, _settings, subdomain);
        final ServerLocalizedMessages lm = _i18nService.getLocalizedMessages(receiver.getLocale().getLanguage());
        final DateFormatter formatter = new ServerDateFormatter(lm, receiver.getTimeZone());
        final String subject = lm.importMessages().importFailed();

        final ImportFailedMailModel mailModel = new ImportFailedMailModelImpl(
            subject,
            receiver,
            error,
            formatter.formatDateTime(_clock.now().toDate()),
            recipient.personId
        );
        _mailService.sendEmail(mailModel);
    }

    /**
     * Reads the configured failure address and pairs it with the id of the matching person, if
     * there is one; returns null when no address is configured.
     */
    @Nullable
    private FailedImportMailRecipient findMailRecipient(final TenantId tenantId) {
        final String email = _settings.getFailedImportResultRecipient();
        // A missing setting and a blank setting are treated alike: no failure mail.
        if (email == null || StringUtil.isBlank(email)) {
            return null;
        }

        // Looks the address up inside the given tenant first; the lambda passed to or runs only
        // when that lookup yields null, and then searches all tenants. For example, an address
        // that belongs to a person in another tenant is found by the second lookup.
        final Optional<PersonId> personId =
            Optional.ofNullable(_personService.getPersonByEmailAndTenant(email, tenantId))
                .or(() -> Optional.ofNullable(_personService.getPersonByEmail(email)))
                .map(DBPerson::getId);
        return new FailedImportMailRecipient(email, personId.orElse(null));
    }

    /**
     * Pairs the address the mail goes to with the person id used for the footer.
     */
    private record FailedImportMailRecipient(String email, @Nullable PersonId personId) {}

    /**
     * Loads the person or fails through getPersonByIdNotNull; locale, time zone and subdomain all
     * follow from that person and their tenant.
     */
    @Override
    public void sendImportResult(final PersonId recipientId, final ImportStatistics importStatistics) {
        final DBPerson recipient = _personService.getPersonByIdNotNull(recipientId);
        final String subdomain = _tenantService.getSubdomain(recipient.getTenantId());
        final MailReceiver receiver = MailReceivers.forPerson(recipient, _settings, subdomain);
        final ServerLocalizedMessages lm = _i18nService.getLocalizedMessages(receiver.getLocale().getLanguage());
        final ImportResultMailModel mailModel = createMailModel(lm, importStatistics, receiver, recipient.getId());
        _mailService.sendEmail(mailModel);
    }

    /**
     * Turns the statistics into a result model localized for the receiver: dates are formatted in
     * the receiver's time zone and error groups are keyed by translated text.
     */
    private ImportResultMailModel createMailModel(
        final ServerLocalizedMessages localizedMessages,
        final ImportStatistics importStatistics,
        final MailReceiver receiver,
        final PersonId recipientId
    ) {
        final DateFormatter formatter = new ServerDateFormatter(localizedMessages, receiver.getTimeZone());
        final String subject = localizedMessages.importMessages().importFinished();

        final DateTime startDate = importStatistics.getStartTime();
        // A missing end time falls back to now. For example, start 10:00:00 with no end and now
        // 10:02:30 gives a duration of 150000 ms.
        final DateTime endDate = MoreObjects.firstNonNull(importStatistics.getEndTime(), _clock.now());
        // Duration in milliseconds, taken from the two instants rather than from the formatted
        // strings.
        final long duration = endDate.getMillis()-startDate.getMillis();

        // Groups the error entries by type, with each type mapped to its collection of messages.
        final ImmutableMap<ImportStatistics.ImportErrorType, Collection<String>> errors = importStatistics.getErrors().asMap();
        final ImmutableMap.Builder<String,Collection<String>>  errorMessages = ImmutableMap.builder();
        // Each type is replaced by its translated label, and types without a translation are left
        // out. ImmutableMap.Builder.build rejects duplicate keys, so each label must be distinct.
        for (final Map.Entry<ImportStatistics.ImportErrorType, Collection<String>> entry : errors.entrySet()) {
            final String message = translateImportErrorType(entry.getKey(), localizedMessages);
            if (message != null) {
                errorMessages.put(message, entry.getValue());
            }
        }
        // Argument order differs from the getter order: receiver comes after the failed count,
        // followed by errors, successful imports, failed imports and the recipient id.
        return new ImportResultMailModelImpl(subject,
            formatter.formatDateTime(startDate.toDate()),
            formatter.formatDateTime(endDate.toDate()),
            duration,
            importStatistics.getProcessedCount(),
            importStatistics.getInsertCount(),
            importStatistics.getUpdateCount(),
            importStatistics.getSkippedCount(),
            importStatistics.getFailedCount(),
            receiver,
            errorMessages.build(),
            importStatistics.getSuccessfulImports(),
            importStatistics.getFailedImports(),
            recipientId
        );
    }

    /**
     * Maps each known error type to its message in the receiver's language; any other constant
     * yields null, and the caller then leaves that group out of the mail.
     */
    @Nullable
    private String translateImportErrorType(final ImportStatistics.ImportErrorType type, final ServerLocalizedMessages translations) {
        final ImportMessages importMessages = translations.importMessages();
        switch (type) {
            case DELETED_IN_JUST:
                return importMessages.importErrorDeletedInJust();
            case EXCEPTION:
                return importMessages.importErrorException();
            case INVALID_INTERNAL_ID:
                return importMessages.importErrorInvalidInternalId();
            case MISSING_EMAIL:
                return importMessages.importErrorMissingEmail();
            case MISSING_EXTERNAL_ID:
                return importMessages.importErrorMissingExternalId();
            case MISSING_FIRSTNAME:
                return importMessages.importErrorMissingFirstname();
            case MISSING_LASTNAME:
                return importMessages.importErrorMissingLastname();
            case INVALID_TENANT_ID:
                return importMessages.importErrorInvalidTenantId();
            default:
                return null;
        }
    }

    /**
     * Not static, because its constructor calls the enclosing service's _mailModelService;
     * instances are built only inside notifyImportFailed.
     */
    private final class ImportFailedMailModelImpl implements ImportFailedMailModel {

        private final String _subject;
        private final MailReceiver _receiver;
        /**
         * Null when the caller gave no error text; the getter returns it unchanged.
         */
        @Nullable
        private final String _error;
        /**
         * Already formatted in the receiver's language and time zone, so templates print it as is.
         */
        private final String _endDate;

        private final HeaderMailModel _headerModel;
        private final FooterMailModel _footerModel;
        private final ThemeMailModel _themeModel;

        private ImportFailedMailModelImpl(
            final String subject,
            final MailReceiver receiver,
            @Nullable final String error,
            final String endDate,
            @Nullable final PersonId receiverId
        ) {
            _subject = subject;
            _receiver = receiver;
            _error = error;
            _endDate = endDate;

            // Header and theme do not depend on the receiver. The footer gets the person id, which
            // may be null here.
            _headerModel = _mailModelService.getHeaderMailModel();
            _footerModel = _mailModelService.getFooterMailModel(receiverId);
            _themeModel = _mailModelService.getThemeMailModel();
        }

        @Nullable
        @Override
        public String getError() {
            return _error;
        }

        @Override
        public String getEndDate() {
            return _endDate;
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
    }

    /**
     * Holds the values of one finished import, already formatted or counted, for the result mail
     * template; it is built only by createMailModel.
     */
    private final class ImportResultMailModelImpl implements ImportResultMailModel {

        private final String _subject;
        private final MailReceiver _receiver;
        private final String _startDate;
        private final String _endDate;
        /**
         * Milliseconds between start and end, or between start and the clock time when no end was
         * recorded.
         */
        private final long _duration;
        private final int _processed;
        private final int _inserted;
        private final int _updated;
        private final int _skipped;
        private final int _failed;
        /**
         * Copied unchanged from getSuccessfulImports, next to the separate
         * processed/inserted/updated/skipped/failed counters.
         */
        private final int _successfulImports;
        private final int _failedImports;
        /**
         * Keys are translated error labels, not error types, and the map is the immutable map
         * built in createMailModel.
         */
        private final Map<String, Collection<String>> _errors;

        private final HeaderMailModel _headerModel;
        private final FooterMailModel _footerModel;
        private final ThemeMailModel _themeModel;

        private ImportResultMailModelImpl(
            final String subject,
            final String startDate,
            final String endDate,
            final long duration,
            final int processed,
            final int inserted,
            final int updated,
            final int skipped,
            final int failed,
            final MailReceiver receiver,
            final Map<String, Collection<String>> errors,
            final int successfulImports,
            final int failedImports,
            final PersonId receiverId
        ) {
            _subject = subject;
            _receiver = receiver;
            _startDate = startDate;
            _endDate = endDate;
            _duration = duration;
            _processed = processed;
            _inserted = inserted;
            _updated = updated;
            _skipped = skipped;
            _failed = failed;
            _errors = errors;
            _successfulImports = successfulImports;
            _failedImports = failedImports;

            // Fetched during construction, so each mail gets its header, footer and theme as they
            // stand when the model is created; the footer depends on the receiver id.
            _headerModel = _mailModelService.getHeaderMailModel();
            _footerModel = _mailModelService.getFooterMailModel(receiverId);
            _themeModel = _mailModelService.getThemeMailModel();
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
        public String getStartDate() {
            return _startDate;
        }

        @Override
        public String getEndDate() {
            return _endDate;
        }

        /**
         * Raw milliseconds; turning them into a readable form is left to whoever renders the
         * model.
         */
        @Override
        public long getDuration() {
            return _duration;
        }

        @Override
        public int getProcessed() {
            return _processed;
        }

        @Override
        public int getInserted() {
            return _inserted;
        }

        @Override
        public int getUpdated() {
            return _updated;
        }

        @Override
        public int getSkipped() {
            return _skipped;
        }

        @Override
        public int getFailed() {
            return _failed;
        }

        /**
         * Returns the immutable map as stored, so callers cannot change it.
         */
        @Override
        public Map<String, Collection<String>> getErrors() {
            return _errors;
        }

        /**
         * Copied unchanged from getFailedImports.
         */
        @Override
        public int getFailedImports() {
            return _failedImports;
        }

        /**
         * Copied unchanged from getSuccessfulImports.
         */
        @Override
        public int getSuccessfulImports() {
            return _successfulImports;
        }
    }
}
