/*
 * Maps persons to their identifiers in external systems, reading and writing through
 * ExternalIdentificationDAO. Only the person-to-external-id lookup goes through an Ehcache-backed
 * loading cache, keyed by a string built from the person id and the system id. The reverse lookup
 * and the bulk lookup go straight to the DAO. Inserts and removals write to the DAO first and then
 * invalidate the matching cache key and wait, so a following getExternalPersonId reloads from the
 * database.
 */
package de.braretix.onx.integration.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.business.PersonExternalIdReadWriteDataService;
import de.braretix.onx.integration.integration.persistence.ExternalIdentificationDAO;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonExternalIdReadWriteDataServiceImpl implements PersonExternalIdReadWriteDataService {

    private final ExternalIdentificationDAO _externalIdentificationDAO;
    private final ExternalIdentificationCacheAccessor _cacheAccessor;

    /**
     * Composite cache key of person and external system. It defines no equals or hashCode, so its
     * identity in the cache comes only from toString through keyToString.
     */
    private final static class PersonIdWithExternalSystem {

        private final PersonId _personId;
        private final ExternalSystemId _externalSystemId;

        private PersonIdWithExternalSystem(@Nonnull final PersonId personId, @Nonnull final ExternalSystemId externalSystemId) {
            _externalSystemId = externalSystemId;
            _personId = personId;
        }

        // used as cache key, so it must depend on the values only
        @Override
        public String toString() {
            // For example, a person id printing as 42 and a system id printing as S1 give the key
            // 42:S1; this requires both ids to print their values.
            return _personId + ":" + _externalSystemId;
        }
    }

    /**
     * Names the Ehcache region that the accessor below reads from and invalidates.
     */
    public enum PersonExternalIdServiceEhCacheName implements EhCacheName {
        EXTERNAL_ID("PersonExternalIdService.externalId");

        private final String _cacheName;

        PersonExternalIdServiceEhCacheName(@Nonnull final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    /**
     * Loading cache: on a miss, getFromDatabaseSingle fetches the one external id for the key's
     * person and system from the DAO.
     */
    private static class ExternalIdentificationCacheAccessor
        extends AbstractSingleLoadingCacheAccessor<PersonExternalIdServiceEhCacheName, PersonIdWithExternalSystem, ExternalPersonId> {

        private final ExternalIdentificationDAO _externalIdentificationDAO;

        ExternalIdentificationCacheAccessor(@Nonnull final EhcacheClient cache, @Nonnull final ExternalIdentificationDAO externalIdentificationDAO) {
            super(cache, PersonExternalIdServiceEhCacheName.EXTERNAL_ID);
            _externalIdentificationDAO = externalIdentificationDAO;
        }

        @Override
        protected String keyToString(final PersonIdWithExternalSystem input) {
            return input.toString();
        }

        @Override
        protected ExternalPersonId getFromDatabaseSingle(final PersonIdWithExternalSystem input) {
            return _externalIdentificationDAO.getExternalPersonId(input._personId, input._externalSystemId);
        }
    }

    @Autowired
    @ParametersAreNonnullByDefault
    public PersonExternalIdReadWriteDataServiceImpl(final ExternalIdentificationDAO externalIdentificationDAO, final EhcacheClient ehcacheClient) {
        _externalIdentificationDAO = externalIdentificationDAO;
        // The accessor uses the same DAO instance as the direct calls, so cached and uncached
        // reads go to the same store.
        _cacheAccessor = new ExternalIdentificationCacheAccessor(ehcacheClient, externalIdentificationDAO);
    }

    @Override
    public PersonId getPersonId(final ExternalPersonId externalPersonId, final ExternalSystemId systemId) {
        // The reverse lookup is not cached, so the invalidations below do not concern it.
        return _externalIdentificationDAO.getPersonId(externalPersonId, systemId);
    }

    @Override
    public ExternalPersonId getExternalPersonId(final PersonId personId, final ExternalSystemId systemId) {
        return _cacheAccessor.getSingle(new PersonIdWithExternalSystem(personId, systemId));
    }

    @Override
    public Map<PersonId, ExternalPersonId> getExternalPersonIds(final List<PersonId> personIds, final ExternalSystemId systemId) {
        // The bulk lookup bypasses the cache entirely, neither reading from it nor filling it.
        return _externalIdentificationDAO.getExternalPersonIds(personIds, systemId);
    }

    @Override
    public void insertExternalIdentification(final PersonId personId, final ExternalPersonId externalPersonId, final ExternalSystemId systemId) {
        _externalIdentificationDAO.insertExternalIdentification(personId, externalPersonId, systemId);
        // The cache entry is invalidated after the DAO write, so the next lookup reloads the new
        // row instead of returning a previously cached value.
        _cacheAccessor.invalidateKeyAndWait(new PersonIdWithExternalSystem(personId, systemId));
    }

    @Override
    public void removeExternalIdentification(final PersonId personId, final ExternalSystemId systemId) {
        _externalIdentificationDAO.removeExternalIdentification(personId, systemId);
        // The same ordering applies here: remove in the DAO, then drop the cached id so that a
        // stale mapping is not served.
        _cacheAccessor.invalidateKeyAndWait(new PersonIdWithExternalSystem(personId, systemId));
    }
}
