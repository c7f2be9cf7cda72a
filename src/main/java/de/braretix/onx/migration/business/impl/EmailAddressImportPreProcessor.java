/*
 * Fills in a missing person.email value on each imported person model before the import is
 * applied. For a model without an imported email it takes an external id from the model through a
 * visitor, reuses the email of the person already mapped to that id, and otherwise builds prefix +
 * id + @ + domain and keeps it only if it passes email verification. The chosen value is written
 * back into the model's imported values and the field is marked as pre-processed. Models that
 * already carry an email, or that have no external id, are left unchanged.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.util.Verification;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportPreProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class EmailAddressImportPreProcessor
        implements ImportPreProcessor<PersonImportModel<?>>,
        InitializingBean {
    /**
     * Prefix and domain used to build generated addresses; both must be set before the bean is
     * used.
     */
    private String _emailPrefix;

    private String _emailDomain;

    private final PersonService _personService;

    private final PersonImportMappingDAO _importDAO;

    @Autowired
    public EmailAddressImportPreProcessor(
            final PersonService personService,
            final PersonImportMappingDAO importDao) {
        _personService = personService;
        _importDAO = importDao;
    }

    public void setEmailPrefix(final String emailPrefix) {
        _emailPrefix = emailPrefix;
    }

    public void setEmailDomain(final String emailDomain) {
        _emailDomain = emailDomain;
    }

    /**
     * Called by Spring after the setters run; without this check a missing property would put the
     * text null into generated addresses.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_emailPrefix, "Property 'emailPrefix' is required.");
        Assert.notNull(_emailDomain, "Property 'emailDomain' is required.");
    }

    @Override
    public void process(final List<? extends PersonImportModel<?>> importResult) {
        for (final PersonImportModel<?> personImportModel : importResult) {
            processSingleModel(personImportModel);
        }
    }

    private void processSingleModel(
            final PersonImportModel<?> importResult) {
        // May be null when the model has no such key; only the first value is looked at, and an
        // empty list counts as no email.
        final List<Object> importedEmails =
                importResult.getImportedValues().get("person.email");

        String importedEmail = importedEmails != null
                ? (String) Iterables.getFirst(importedEmails, null)
                : null;

        if (importedEmail == null) {
            final String externalId = importResult
                    .accept(GetIdForEmailGenerationVisitor.INSTANCE);

            // Null and empty ids both skip assignment, since a generated address would otherwise
            // be just prefix@domain.
            if (!Strings.isNullOrEmpty(externalId)) {
                // An already known person keeps the email stored for it; generation only happens
                // when that lookup yields null.
                String email = getSavedEmailAddress(externalId);

                if (email == null) {
                    // we only set a generated email address if we don't know
                    // the user yet
                    final String generatedEmail =
                            generateEmailAddress(externalId);
                    // If verification fails, email stays null and that null is still written and
                    // logged below.
                    if (Verification.verifyEmail(generatedEmail)) {
                        email = generatedEmail;
                    } else {
                        PersonImportService.IMPORT_LOG.warn("Generated email {} for user {} is not valid. "
                                + "Skipping email assignment.", generatedEmail, externalId);
                    }
                }

                // Replaces any earlier values with a single-element list, so the field holds
                // exactly one entry after this step.
                importResult.getImportedValues().replaceValues("person.email",
                        Lists.newArrayList(email));
                importResult.addPreProcessedFieldName("person.email");

                PersonImportService.IMPORT_LOG.info(
                        "Assigning email address {} for user {}",
                        email, externalId);
            } else {
                PersonImportService.IMPORT_LOG.warn(
                        "The imported profile {} does not have an external id. "
                                + "Skipping email assignment.",
                        importResult.getPerson().getFullName());
            }
        }
    }

    /**
     * Maps the external id to an internal PersonId through the import mapping table, then loads
     * that person; null if either step finds nothing or the person has no email.
     */
    @CheckForNull
    private String getSavedEmailAddress(final String externalId) {
        final PersonId personId =
                _importDAO.getInternalId(externalId);

        if (personId != null) {
            final DBPerson dbPerson =
                    _personService.getPersonById(personId);

            return dbPerson != null ? dbPerson.getEmail() : null;
        }

        return null;
    }

    @Nonnull
    private String generateEmailAddress(final String externalId) {
        return _emailPrefix + externalId + '@' + _emailDomain;
    }

    /**
     * Stateless visitor that picks the id used for generation; only LDAP models differ, using
     * their external id without the domain part.
     */
    private enum GetIdForEmailGenerationVisitor
            implements PersonImportModelVisitor<String> {
        INSTANCE;

        @Override
        public String visitCSVPersonImportModel(
                final CSVPersonImportModel importModel) {
            return importModel.getExternalId();
        }

        @Override
        public String visitLDAPPersonImportModel(
                final LDAPPersonImportModel importModel) {
            return importModel.getExternalIdWithoutDomain();
        }

        @Override
        public String visitDatabasePersonImportModel(
                final DatabasePersonImportModel importModel) {
            return importModel.getExternalId();
        }

        @Override
        public String visitGenericPersonImportModel(
                final GenericPersonImportModel importModel) {
            return importModel.getExternalId();
        }

    }
}
