/*
 * Extends the base person validator with checks against an import data source. It first runs the
 * inherited registration checks. It then looks up the imported person by email and tenant and
 * reports an unknown or inactive account. Otherwise it compares first name, last name, birthday
 * and email with the registration. Errors are collected in a multimap keyed by field id, with
 * localized messages whose field labels come from _i18nMap. The import service must be set through
 * its setter, or afterPropertiesSet fails.
 */
package de.braretix.onx.extensions.business.impl;

import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.onx.common.shared.i18n.StudienstiftungMessages;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.person.business.impl.PersonValidatorImpl;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * benötigt die Datenbank zur Validierung gegen den Datenbank-Import
 */
@ParametersAreNonnullByDefault
public class StudienstiftungPersonValidatorImpl extends PersonValidatorImpl {

    private static final Logger LOG = LoggerFactory.getLogger(StudienstiftungPersonValidatorImpl.class);
    /**
     * Field initializers run in textual order, so the factory exists before the message proxies
     * below are created from it.
     */
    private final I18nMessagesFactory _messageFactory = new I18nMessagesFactory();
    private final ExceptionMessages _exceptionMsgs = _messageFactory.createProxy(ExceptionMessages.class);
    private final StudienstiftungMessages _sdvMessages = _messageFactory.createProxy(StudienstiftungMessages.class);
    private final Map<String, I18nMessage> _i18nMap = createI18nMap();
    private StudienstiftungImportService _importService;

    public void setStudienstiftungImportService(final StudienstiftungImportService importService) {
        _importService = importService;
    }

    @Override
    public void afterPropertiesSet() {
        // Spring's Assert throws IllegalArgumentException here, stopping initialization when the
        // import service was never injected.
        Assert.notNull(_importService, "Property 'studienstiftungImportService' is required.");
        super.afterPropertiesSet();
    }

    @Override
    public ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields(final RegistrationModel registration) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting the validation for new user " + registration.getFirstname() + " " + registration.getLastname());
        }
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
        // The base class's errors come first; the import checks only add to them.
        result.putAll(super.validateStaticRegistrationFields(registration));

        // validate against database
        try {
            final String email = registration.getEmail();
            // A blank email gets an invalid-email error and skips the data source lookup entirely.
            if (StringUtil.isBlank(email)) {
                addError("person.email", _messageFactory.getMessage(_exceptionMsgs.isInvalid(_messageFactory.messageAsArgument(_i18nMap.get("person.email")))), result);
            } else {
            final DatabasePersonImportModel importModel = _importService.getAndMapPersonImportModel(email, registration.getTenantId());
            if (importModel == null) {
                addError("person.email", _messageFactory.getMessage(_sdvMessages.unknownAccount()), result);
            } else if (Boolean.FALSE.equals(importModel.isActive())) {
                    LOG.warn("Registration of deactivated account is not possible: {}", importModel.getPerson().getEmail());
                addError("person.email", _messageFactory.getMessage(_sdvMessages.accountInactive()), result);
            } else {
                final DBPerson importedPerson = importModel.getPerson();
                // The comparison is exact, so differences in case or surrounding whitespace count
                // as mismatches, while two nulls match.
                validateImportedField("person.firstname", importedPerson.getFirstName(), registration.getFirstname(), result);
                validateImportedField("person.lastname", importedPerson.getLastName(), registration.getLastname(), result);
                validateBirthday(importedPerson, registration, result);
                    validateImportedField("person.email", importedPerson.getEmail(), registration.getEmail(), result);
            }
        }
        } catch (ImportException e) {
            LOG.error("Exception during registration: ", e);
            // Any ImportException during lookup becomes a single error under the wildcard key
            // "person.*" instead of propagating.
            addError("person.*", _messageFactory.getMessage(_exceptionMsgs.unableToLoadPerson(registration.getEmail())), result);
        }

        final ImmutableListMultimap<String, ValidationError> fullresult = result.build();
        if (!fullresult.isEmpty()) {
            LOG.debug("Validation had errors, see stack trace.");
        }

        return fullresult;
    }

    private void validateBirthday(final DBPerson importedPerson, final RegistrationModel registration,
                                  final ImmutableListMultimap.Builder<String, ValidationError> result) {
        final DateWithoutTimezone personBirthday = importedPerson.getBirthday();
        final DateWithoutTimezone registrationBirthday = registration.getBirthday();
        // An error is reported when exactly one birthday is null, or when both are present but on
        // different days; two null birthdays pass.
        if (personBirthday == null && registrationBirthday != null
                || personBirthday != null && registrationBirthday == null
                || personBirthday != null && !Dates.areOnTheSameDay(personBirthday, registrationBirthday)) {
            addError("person.birthday",
                _messageFactory.getMessage(_exceptionMsgs.isInvalid(_messageFactory.messageAsArgument(_i18nMap.get("person.birthday")))), result);
        }
    }

    private void validateImportedField(final String fieldId, @Nullable final Object importedValue,
                                       @Nullable final Object registrationValue, final ImmutableListMultimap.Builder<String, ValidationError> result) {
        // Objects.equal compares without throwing on null, so a missing value on one side alone is
        // reported as invalid.
        if (!Objects.equal(importedValue, registrationValue)) {
            String message = _exceptionMsgs.isInvalid(_messageFactory.messageAsArgument(_i18nMap.get(fieldId)));
            addError(fieldId, _messageFactory.getMessage(message), result);
        }
    }

    /**
     * An account only counts as existing if the person found by e-mail or new e-mail is active.
     */
    @Override
    public boolean accountExists(final String email, final TenantId tenantId) {
        // The tenant is ignored: the person is looked up by email or new email alone. The result
        // is false for a null email or when no person is found, and otherwise the person's active
        // flag.
        if (email != null) {
            final DBPerson dbPerson = getPersonService().getPersonByEmailOrNewmail(email);
            if (dbPerson != null) {
                return dbPerson.isActive();
            }
        }
        return false;
    }
}
