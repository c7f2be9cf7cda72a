/*
 * Finds the internal person for an external LDAP username through the import mapping. It first
 * looks the name up as given, then retries with the domain part replaced by the name the domain
 * resolver returns for it. getPersonByUsername builds on getPersonIdByExternalId and loads the
 * full person only when an id was found; otherwise it returns null.
 */
package de.braretix.onx.security.ldap.userdetails;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.ExternalPersonAccessor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Class for mapping of LDAP person data onto JuCo persons
 */
@Service ("ldapExternalPersonAccessor")
public class JustConnectLdapPersonAccessor implements ExternalPersonAccessor {

    private static final Logger LOG = LoggerFactory.getLogger(JustConnectUserDetailsContextMapper.class);

    private static final String SEPARATOR = "@";

    @Autowired
    private DomainResolver _domainResolver;

    @Autowired
    private PersonService _personService;

    @Autowired
    private PersonImportMappingDAO _importDAO;

    @Override
    public DBPerson getPersonByUsername(final String externalId) {
        PersonId personId = getPersonIdByExternalId(externalId);

        // A missing mapping and a failed domain-qualified retry both end here with null rather
        // than an exception.
        if (personId == null) {
            LOG.warn("User with LDAP username \"{}\" not known in DB", externalId);
            return null;
        }
        return _personService.getPersonById(personId);
    }

    @Override
    public PersonId getPersonIdByExternalId(final String externalId) {
        PersonId directMapping = getInternalId(externalId);
        if (directMapping != null) {
            return directMapping;
        }
        LOG.info("First check failed to find a JuCo person by its original username {}! Checking now domain component.", externalId);

        // Unlike the user details adapter, no trimming or split limit is applied, so "a@b@c"
        // yields three parts and ends the lookup.
        ImmutableList<String> values = ImmutableList.copyOf(Splitter.on(SEPARATOR).omitEmptyStrings().split(externalId));

        if (values.size() != 2) {
            LOG.info("No domain component is specified! Exiting user mapping.", externalId);
            return null;
        }

        String externalIdWithDomain = values.get(0) + SEPARATOR + _domainResolver.getDomain(values.get(1)).getName();

        // When the resolved name equals the given domain ignoring case, the second lookup would
        // repeat the first, so it is skipped.
        if (externalId.equalsIgnoreCase(externalIdWithDomain)) {
            LOG.info("Original username and username with domain component are the same. No JuCo person found for {}", externalId);
            return null;
        }

        PersonId byExternalIdWithDomain = getInternalId(externalIdWithDomain);

        if (byExternalIdWithDomain == null) {
            LOG.info("Could not find JuCo person for user with domain {}!", externalIdWithDomain);
        }
        return byExternalIdWithDomain;
    }

    @CheckForNull
    private PersonId getInternalId(@Nullable final String externalId) {
        // A null id short-circuits to null without querying the mapping.
        return externalId != null
                ? _importDAO.getInternalId(externalId)
                : null;
    }
}
