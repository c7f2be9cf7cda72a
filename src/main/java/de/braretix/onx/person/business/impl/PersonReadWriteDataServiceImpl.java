/*
 * Reads and writes person records through PersonDAO and keeps several caches in step with the
 * database. Persons are read through two map-loading accessors, one keyed by id and one by uid,
 * which both use the PERSON Ehcache region. Roles go through a one-way accessor, and counts and
 * settings go through CacheHelper. Each write calls the DAO first and then evicts, so later reads
 * reload. The person writes other than settings and roles call deleteFromCache and then block in
 * getResult until the evictions have ended.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.cache.UniDirectionalCacheAccessor;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Manages data writing of persons.
 */
@SuppressWarnings("ClassWithTooManyDependencies")
@Service
@ParametersAreNonnullByDefault
public class PersonReadWriteDataServiceImpl implements PersonReadWriteDataService {

    private static final Logger LOG = LoggerFactory.getLogger(PersonReadWriteDataServiceImpl.class);

    /**
     * Caches keyed by person id that deleteFromCache clears for a changed person; the other
     * PersonServiceCacheName regions are not touched there.
     */
    private static final ImmutableSet<PersonServiceCacheName> PERSON_ID_CACHES = ImmutableSet.of(
            PersonServiceCacheName.IS_SUPER_ADMIN,
            PersonServiceCacheName.EMPLOYMENT,
            PersonServiceCacheName.ACCOUNT_SETTINGS);

    /**
     * One entry for all persons in the GENERIC region, so every per-person eviction also drops it.
     */
    private static final CacheKey USED_USERS_LICENSE_CACHE_KEY = new CacheKey(
            PersonServiceCacheName.GENERIC,
            "USED_USERS_LICENSE_CACHE_KEY");

    /**
     * Also shared by all persons and dropped by every per-person eviction, like the license count.
     */
    private static final CacheKey ACTIVE_PERSONS_CACHE_KEY = new CacheKey(
            PersonServiceCacheName.GENERIC,
            "ACTIVE_PERSONS");

    private final PersonByIdCacheAccessor _personByIdCache;
    private final PersonByUidCacheAccessor _personByUidCache;
    private final PersonDAO _personDAO;
    private final CacheHelper _cacheHelper;
    /**
     * Maps a person id to its set of roles; savePersonRoles drops the entry of the person it
     * changed.
     */
    private final UniDirectionalCacheAccessor<PersonServiceEhCacheName, PersonId, PersonRole> _personRoleCacheAccessor;

    /**
     * Value that pairs an interval with a point in time and takes its identity from its printed
     * form: the day of the time as year-month-day, then "+" and the interval. Two instances on the
     * same day with the same interval are equal even if their hours differ, and hashCode agrees
     * with equals because both use that string.
     */
    static class IntervalAndTime {

        final int _interval;
        final DateTime _time;
        private final String _asString;

        /**
         * create an interval and time object
         *
         * @param interval the interval
         * @param time     the time
         */
        IntervalAndTime(final int interval, @Nonnull final DateTime time) {
            _interval = interval;
            _time = time;

            // Built once here, since toString, equals and hashCode all read it and the fields it
            // comes from are final.
            _asString = DateTimeFormat.forPattern("YYYY-MM-dd").print(_time) + "+" + _interval;
        }

        @Override
        @SuppressWarnings({"StringEquality"})
        public final String toString() {
            return _asString;
        }

        @Override
        public final boolean equals(final Object obj) {
            return obj == this || (obj != null && obj instanceof IntervalAndTime && Objects.equal(
                    _asString,
                    ((IntervalAndTime) obj)._asString));
        }

        @Override
        public final int hashCode() {
            return _asString.hashCode();
        }
    }

    /**
     * Loads persons by id into the PERSON region; misses are fetched together in one
     * getPersonsByIds call, and copyObject builds copies with the DBPerson copy constructor.
     */
    private static class PersonByIdCacheAccessor
            extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, PersonId, DBPerson> {

        private final PersonDAO _personDAO;

        PersonByIdCacheAccessor(@Nonnull final EhcacheClient cache, @Nonnull final PersonDAO personDAO) {
            super(cache, PersonServiceEhCacheName.PERSON);
            _personDAO = personDAO;
        }

        @Override
        protected Map<PersonId, DBPerson> getFromDatabaseMulti(final Set<? extends PersonId> inputs) {
            return _personDAO.getPersonsByIds(inputs);
        }

        @Override
        protected String keyToString(final PersonId input) {
            return input.toString();
        }

        @Override
        protected DBPerson copyObject(final DBPerson o) {
            return new DBPerson(o);
        }
    }

    /**
     * Works like the id accessor but is keyed by uid; it shares the PERSON region, so its entries
     * differ from the id accessor's only by the key string.
     */
    private static class PersonByUidCacheAccessor
            extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, UUID, DBPerson> {
        private final PersonDAO _personDAO;

        PersonByUidCacheAccessor(@Nonnull final EhcacheClient cache, @Nonnull final PersonDAO personDAO) {
            super(cache, PersonServiceEhCacheName.PERSON);
            _personDAO = personDAO;
        }

        @Override
        protected Map<UUID, DBPerson> getFromDatabaseMulti(final Set<? extends UUID> inputs) {
            return _personDAO.getPersonsByUids(inputs);
        }

        @Override
        protected String keyToString(final UUID input) {
            return input.toString();
        }

        @Override
        protected DBPerson copyObject(final DBPerson o) {
            return new DBPerson(o);
        }
    }

    /**
     * Constructor
     *
     * @param ehCacheClient DCache
     * @param personDAO     DAO
     * @param cacheHelper   Cache
     */
    @Autowired
    @ParametersAreNonnullByDefault
    public PersonReadWriteDataServiceImpl(
            final EhcacheClient ehCacheClient,
            final PersonDAO personDAO,
            final CacheHelper cacheHelper) {
        this._personDAO = personDAO;
        _personByIdCache = new PersonByIdCacheAccessor(ehCacheClient, personDAO);
        _personByUidCache = new PersonByUidCacheAccessor(ehCacheClient, personDAO);
        _cacheHelper = cacheHelper;
        _personRoleCacheAccessor = createPersonRoleCacheAccessor(ehCacheClient, personDAO);
    }

    @Nonnull
    private static UniDirectionalCacheAccessor<PersonServiceEhCacheName, PersonId, PersonRole> createPersonRoleCacheAccessor(
            final EhcacheClient ehCacheClient,
            final PersonDAO personDAO) {
        // A missing person id is loaded with personDAO::getPersonRoles and stored under the id's
        // toString.
        return new UniDirectionalCacheAccessor<>(
                ehCacheClient,
                PersonServiceEhCacheName.PERSON_ROLES,
                personDAO::getPersonRoles,
                LongId::toString);
    }

    @Override
    public PersonId updatePerson(final DBPerson dbPerson, final DateTime updatedModifyDate) {
        // Evicting after the write means a read that follows this method finds no entry older than
        // the update.
        _personDAO.updatePerson(dbPerson, updatedModifyDate);
        final PersonId id = dbPerson.getId();
        // Blocks until each eviction has ended, so the caller's next read of this person does not
        // get the cached data from before the change.
        getResult(deleteFromCache(id));
        return id;
    }

    @Override
    public PersonId insertPerson(final DBPerson dbPerson, final DateTime createDate) {
        final PersonId personId = _personDAO.insertPerson(dbPerson, createDate);
        // The caller's object receives the generated id; the eviction also clears the cached
        // counts, which a new person changes.
        dbPerson.setId(personId);
        getResult(deleteFromCache(personId));
        return personId;
    }

    @Override
    public int getUsedUsersLicense() {
        // The DAO is queried only when the fixed key is absent from the cache; Numbers.intValue
        // turns the cached number into an int.
        return Numbers.intValue(_cacheHelper
                .getFromCache(USED_USERS_LICENSE_CACHE_KEY, () -> _personDAO.getUsedUsersLicense()));
    }

    @Override
    public int getActiveUserCount() {
        return Numbers.intValue(_cacheHelper.getFromCache(ACTIVE_PERSONS_CACHE_KEY, () -> _personDAO.getActiveUserCount()));
    }

    @Override
    public int getTotalUserCount() {
        // Not cached, so each call queries the database.
        return _personDAO.getTotalUserCount();
    }

    @Override
    public DBPerson getPersonById(final PersonId personId) {
        return _personByIdCache.getSingle(personId);
    }

    @Override
    public DBPerson getPersonByUid(final UUID uid) {
        return _personByUidCache.getSingle(uid);
    }

    @Override
    public ImmutableMap<PersonId, DBPerson> getPersonsByIds(final Set<PersonId> personIds) {
        // Ids already cached are served from the cache and the rest are loaded together through
        // getPersonsByIds.
        return _personByIdCache.getMap(personIds);
    }

    @Override
    public List<PersonId> getPersonIdsByRole(final List<String> roleName) {
        return _personDAO.getPersonIdsByRole(roleName);
    }

    @Override
    public void updatePersonActivated(final PersonId personId, final boolean activated) {
        _personDAO.updatePersonActivated(personId, activated);
        getResult(deleteFromCache(personId));
    }

    @Override
    public void updatePersonBlocked(final PersonId personId, final boolean blocked) {
        _personDAO.updatePersonBlocked(personId, blocked);
        getResult(deleteFromCache(personId));
    }

    @Override
    public void saveEmailNotificationSettings(final DBEmailNotificationSettings settings) {
        _personDAO.saveEmailNotificationSettings(settings);
        // Only the settings entry is dropped; the person entries and counts stay, since
        // deleteFromCache is not called here.
        _cacheHelper.delete(new CacheKey(PersonServiceCacheName.EMAIL_NOTIFICATION_SETTINGS, settings.getPersonId()));
    }

    /**
     * Starts the evictions and returns their futures without waiting. Callers needing them
     * finished pass the result to getResult. A null id gives an empty list and no eviction.
     * Besides the per-person entries (by id and by uid), the two global counts are dropped too.
     */
    @Override
    public Collection<Future<Boolean>> deleteFromCache(final PersonId id) {
        if (id == null) {
            return Collections.emptyList();
        }
        // Capacity is the count of all cache names plus three, which is more than the at most
        // seven futures added below (three id caches, uid, id, two counts).
        final Collection<Future<Boolean>> futures = Lists.newArrayListWithCapacity(PersonServiceCacheName.values().length + 3);
        for (final PersonServiceCacheName cacheKey : PERSON_ID_CACHES) {
            futures.add(_cacheHelper.asyncDelete(new CacheKey(cacheKey, id)));
        }
        // The person is read through the id cache before its id entry is invalidated, because its
        // uid is needed to find the uid entry; a missing person or one without uid skips that
        // eviction.
        final DBPerson person = _personByIdCache.getSingle(id);
        if (person != null && person.getUid() != null) {
            futures.add(_personByUidCache.invalidateKey(person.getUid()));
        }
        futures.add(_personByIdCache.invalidateKey(id));
        futures.add(_cacheHelper.asyncDelete(ACTIVE_PERSONS_CACHE_KEY));
        futures.add(_cacheHelper.asyncDelete(USED_USERS_LICENSE_CACHE_KEY));
        return futures;
    }

    /**
     * Waits for the futures in order and collects their results. An interruption restores the
     * thread's interrupt flag and stops waiting for the rest. A failed eviction is logged and
     * skipped, so the list can be shorter than the input. The callers here ignore the list.
     */
    @Nonnull
    private ImmutableList<Boolean> getResult(final Collection<Future<Boolean>> futures) {
        final ImmutableList.Builder<Boolean> builder = ImmutableList.builder();
        for (final Future<Boolean> future : futures) {
            try {
                builder.add(future.get());
            } catch (InterruptedException e) {
                LOG.info("Interrupted while waiting for cache key to be deleted", e);
                Thread.currentThread().interrupt();
                break;
            } catch (ExecutionException e) {
                LOG.info("Exception while waiting for cache key to be deleted", e);
            }
        }
        return builder.build();
    }

    @Override
    public void savePersonRoles(
            final PersonId personToChangeRolesFor,
            final Set<PersonRole> roles,
            final boolean override) {
        // With override the stored roles are replaced by the given set; without it the given roles
        // are added to the stored ones.
        if (override) {
            _personDAO.setPersonRoles(personToChangeRolesFor, roles);
        } else {
            _personDAO.addPersonRoles(personToChangeRolesFor, roles);
        }
        // Drops only this person's role entry, so the next lookup for this person goes back to
        // personDAO::getPersonRoles.
        _personRoleCacheAccessor.invalidateKey(personToChangeRolesFor);
    }

    @Override
    public Map<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(
            final Set<PersonId> personIds) {
        // The anonymous class tells CacheHelper how to build each id's EMAIL_NOTIFICATION_SETTINGS
        // key and how to load a set of ids in one DAO call.
        return _cacheHelper.getByIdsMap(personIds, new CacheHelper.GetByIdsInterface<PersonId, DBEmailNotificationSettings>() {
            @Override
            public CacheKey cacheKey(final PersonId pid) {
                return new CacheKey(PersonServiceCacheName.EMAIL_NOTIFICATION_SETTINGS, pid);
            }

            @Override
            public ImmutableMap<PersonId, DBEmailNotificationSettings> ibatisGetByIds(final Set<PersonId> pids) {
                return _personDAO.getEmailNotificationSettingsByPersonIds(pids);
            }
        });
    }

    @Override
    public DBAccountSettings getAccountSettingsByPersonId(final PersonId personId) {
        // Cached under ACCOUNT_SETTINGS and the person id, which is the same key that
        // deleteFromCache evicts for this person.
        return _cacheHelper.getFromCache(
                createAccountSettingsCacheKey(personId),
                () -> _personDAO.getAccountSettingsByPersonId(personId));
    }

    @Nonnull
    private static CacheKey createAccountSettingsCacheKey(final PersonId personId) {
        return new CacheKey(PersonServiceCacheName.ACCOUNT_SETTINGS, personId);
    }

    @Override
    public PersonId getPersonIdByEmail(final String email) {
        // The address is wrapped in a one-element set for the bulk lookup; an address with no
        // match is absent from the map, so get returns null.
        return _personDAO.getPersonIdsByEmails(ImmutableSet.of(email)).get(email);
    }

    @Override
    public PersonId getPersonIdByEmailAndTenant(final String email, final TenantId tenantId) {
        // Not cached; each call goes to the DAO.
        return _personDAO.getPersonIdByEmailAndTenant(email, tenantId);
    }

    @Override
    public void updatePersonModifyDate(final PersonId id, final Date modifyDate) {
        _personDAO.updatePersonModifyDate(id, modifyDate);
        getResult(deleteFromCache(id));
    }

    @Override
    public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(final Set<PersonId> personIds) {
        // Each id's role set comes from the role cache or, when missing, from
        // personDAO::getPersonRoles.
        return _personRoleCacheAccessor.getMultiMap(personIds);
    }

    @Override
    public void updatePassword(final PersonId id, final String oldHashedPassword, final String hashedPassword) {
        // Both password overloads pass the hashes to the DAO unchanged and then evict all cached
        // data for this person.
        _personDAO.updatePassword(id, oldHashedPassword, hashedPassword);
        getResult(deleteFromCache(id));
    }

    @Override
    public void updatePassword(final PersonId id, final String hashedPassword) {
        _personDAO.updatePassword(id, hashedPassword);
        getResult(deleteFromCache(id));
    }
}
