/*
 * Extends registration with an import step. The base registration always runs with the German
 * language code, whatever language the caller passes. The person is then imported from the data
 * source by email and tenant, the new account is activated, and the update events collected during
 * import are published. An import failure is only logged, so the registration result is returned
 * in every case.
 */
package de.braretix.onx.extensions.business.impl;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.Strings;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.extensions.business.StudienstiftungRegistrationService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.impl.RegistrationServiceImpl;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.RegistrationResult;

import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Imports the newly registered person from the datasource and activates the account.
 */
@ParametersAreNonnullByDefault
public class StudienstiftungRegistrationServiceImpl extends RegistrationServiceImpl implements StudienstiftungRegistrationService {

    private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

    @Autowired
    private PersonService _personService;
    @Autowired
    private JCEventBus _eventBus;
    @Autowired
    private StudienstiftungImportService _importService;

    @Override
    public RegistrationResult register(final RegistrationModel registrationModel, final String language) throws RegistrationValidationException {
        // The language argument is replaced by Locale.GERMANY's language code, "de".
        final RegistrationResult registrationResult = super.register(registrationModel, Locale.GERMANY.getLanguage());
        try {
            final ImportUpdateEventCollector eventCollector = new ImportUpdateEventCollector();
            // A null email is passed to the import as "".
            importRegisteredPerson(Strings.nullToEmpty(registrationModel.getEmail()), registrationModel.getTenantId(),
                registrationResult.getPersonId(), eventCollector);
            // Events are published only after a successful import; when ImportException is thrown,
            // the collected events are dropped.
            publishUpdateEvents(eventCollector);
        } catch (ImportException e) {
            // After an import failure the person stays registered but is not activated, because
            // activation only happens once the import returns a model.
            IMPORT_LOG.error("Unable to import newly registered account " + registrationResult.getPersonId(), e);
        }
        return registrationResult;
    }

    private void importRegisteredPerson(final String eMail, final TenantId tenantId, final PersonId registeredUserId,
                                        final ImportUpdateEventCollector eventCollector) throws ImportException {
        final DatabasePersonImportModel importModelByMail = _importService.importPerson(eMail, tenantId, eventCollector);

        // A null import model is turned into ImportException, which skips activation.
        if (importModelByMail == null) {
            // since the 1st validation step should do exactly this check, a NPE or a missing account should
            // never happen
            throw new ImportException("Cannot find user with email " + eMail + " in datasource.");
        }

        _personService.activateAccountById(registeredUserId);
        IMPORT_LOG.info("Successfully registered and imported new user with email {}", eMail);
    }

    private void publishUpdateEvents(final ImportUpdateEventCollector eventCollector) {
        _eventBus.post(eventCollector.getServerEvents());
        // Clearing after posting leaves the collector empty.
        eventCollector.clear();
    }

    @Override
    protected DBPerson createDBPerson(final RegistrationModel registrationModel, final TenantId tenantId,
                                      final String languageCode, final boolean activated) {
        final DBPerson result = super.createDBPerson(registrationModel, tenantId, languageCode, activated);
        // Overrides the base person's birthday visibility so new accounts start with the birthday
        // hidden.
        result.setBirthdayVisibility(BirthdayVisibility.NONE);
        return result;
    }
}
