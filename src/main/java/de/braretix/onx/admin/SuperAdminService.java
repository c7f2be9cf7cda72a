/*
 * Offers admin operations that republish data and permissions to other modules, flush caches,
 * reload configuration and trigger reindex or maintenance jobs, mostly by delegating to injected
 * connectors and publishers. The composite syncs call the single-step methods in a fixed order.
 * They stop at the first exception, since nothing here catches them. All three composite syncs
 * include the person-data step, which refuses to run unless its publishers report ready. The LESS
 * reload goes through the listener held by the parent class, and cache flushing clears both the
 * memcached and the Ehcache client.
 */
package de.braretix.onx.admin;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.server.business.event.FlushCacheEvent;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.authorization.business.JustPermissionPublisher;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.person.business.PersonChangesPublisher;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.impl.PersonServiceCacheName;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.profile.business.ProfileAttributesConfigPublisher;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SuperAdminService extends LessResourceReloadSource {

    private static final Logger LOG = LoggerFactory.getLogger(SuperAdminService.class);

    private final AdminInternalConnector _adminInternalConnector;
    private final MemcachedClientCache _cache;
    private final CacheHelper _cacheHelper;
    private final EhcacheClient _ehcacheClient;
    private final ConfigFileService _configFileService;
    private final JCEventBus _eventBus;
    private final DriveInternalApiConnector _driveInternalApiConnector;
    private final NewsInternalApiConnector _newsInternalApiConnector;
    private final PeopleInternalApiConnector _peopleInternalApiConnector;
    private final WikiInternalApiConnector _wikiInternalApiConnector;
    private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;
    private final PersonChangesPublisher _personChangePublisher;
    private final PersonExternalIdPublisher _personExternalIdPublisher;
    private final ProfileAttributesChangesPublisher _profileAttributesChangesPublisher;
    private final ProfileAttributesConfigPublisher _profileAttributesConfigPublisher;
    private final JustPermissionPublisher _permissionPublisher;
    private final PersonService _personService;

    public SuperAdminService(
        final AdminInternalConnector adminInternalConnector,
        final MemcachedClientCache cache,
        final CacheHelper cacheHelper,
        final EhcacheClient ehcacheClient,
        final ConfigFileService configFileService,
        final JCEventBus eventBus,
        final DriveInternalApiConnector driveInternalApiConnector,
        final NewsInternalApiConnector newsInternalApiConnector,
        final PeopleInternalApiConnector peopleInternalApiConnector,
        final WikiInternalApiConnector wikiInternalApiConnector,
        final ChatServiceInternalApiConnector chatServiceInternalApiConnector,
        final PersonChangesPublisher personChangePublisher,
        final PersonExternalIdPublisher personExternalIdPublisher,
        final ProfileAttributesChangesPublisher profileAttributesChangesPublisher,
        final ProfileAttributesConfigPublisher profileAttributesConfigPublisher,
        final JustPermissionPublisher permissionPublisher,
        final PersonService personService) {
        _adminInternalConnector = adminInternalConnector;
        _cache = cache;
        _cacheHelper = cacheHelper;
        _ehcacheClient = ehcacheClient;
        _configFileService = configFileService;
        _eventBus = eventBus;
        _driveInternalApiConnector = driveInternalApiConnector;
        _newsInternalApiConnector = newsInternalApiConnector;
        _peopleInternalApiConnector = peopleInternalApiConnector;
        _wikiInternalApiConnector = wikiInternalApiConnector;
        _chatServiceInternalApiConnector = chatServiceInternalApiConnector;
        _personChangePublisher = personChangePublisher;
        _personExternalIdPublisher = personExternalIdPublisher;
        _profileAttributesChangesPublisher = profileAttributesChangesPublisher;
        _profileAttributesConfigPublisher = profileAttributesConfigPublisher;
        _permissionPublisher = permissionPublisher;
        _personService = personService;
    }

    /**
     * Republishes tenants, then person data, then each module's permissions in turn. If
     * syncPersonData throws because a publisher is not ready, tenants have already been
     * republished but no permission sync runs.
     */
    public void syncAllPermissions() {
        LOG.info("syncAllPermissions");

        _adminInternalConnector.republishAllTenants();
        syncPersonData();
        syncToroPermissions();
        syncDrivePermissions();
        syncWikiPermissions();
        syncPeopleUserGroups();
        syncChatPermissions();
        syncNewsPermissions();

        LOG.info("done");
    }

    /**
     * Reindexes people user groups between republishing person data and publishing the groups, so
     * the groups are published only after the reindex call returns.
     */
    public void syncJustPeople() {
        LOG.info("syncJustPeople");

        syncPersonData();
        reindexPeopleUserGroups();
        syncPeopleUserGroups();

        LOG.info("done");
    }

    /**
     * Runs only the person-data step, so it fails with the same ServiceException when a publisher
     * is not ready.
     */
    public void syncProfiles() {
        LOG.info("syncProfiles");

        syncPersonData();

        LOG.info("done");
    }

    /**
     * Clears both cache layers held here, then posts the shared FlushCacheEvent so that event bus
     * subscribers can drop their own caches. The event is posted only if both flushes return
     * normally.
     */
    public void flushCache() {
        _cache.flush();
        _ehcacheClient.flush();
        _eventBus.post(FlushCacheEvent.INSTANCE);
    }

    /**
     * Removes one person's entries: the ACCOUNT_SETTINGS key through the cache helper, then the
     * PERSON entry in Ehcache, keyed by the id's string form.
     */
    public void flushPersonCache(final PersonId personId) {
        final CacheKey cacheKey = new CacheKey(PersonServiceCacheName.ACCOUNT_SETTINGS, personId);
        _cacheHelper.delete(cacheKey);
        // An IllegalStateException from the Ehcache delete is swallowed, so the call still
        // completes after the first entry has been removed.
        try {
            _ehcacheClient.delete(PersonServiceEhCacheName.PERSON, personId.toString());
        } catch (final IllegalStateException ignored) {}
    }

    /**
     * Clears cached LESS resources through the listener set on the parent class; does nothing if
     * no listener was set.
     */
    public void reloadOverrideLess() {
        reloadLessResources();
    }

    /**
     * A LoadConfigFileException is rethrown as a ServiceException that carries only its message.
     */
    public void reloadConfigFile() {
        try {
            _configFileService.loadJuCoConfigFiles();
        } catch (final LoadConfigFileException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    public void clearAndSyncChatNodes() {
        _chatServiceInternalApiConnector.clearAndSyncChatNodes();
    }

    public void reindexChatCore() {
        _chatServiceInternalApiConnector.reindexChatCore();
    }

    public void reindexDriveMetadata() {
        _driveInternalApiConnector.reindexDriveMetadata();
    }

    /**
     * Shared by all three composite syncs. The readiness check runs before any publish call, so
     * when any of the three checked publishers is not ready, nothing is republished and the caller
     * gets a ServiceException.
     */
    public void syncPersonData() {
        if (!_personChangePublisher.ready()
            || !_personExternalIdPublisher.ready()
            || !_profileAttributesChangesPublisher.ready()) {
            throw new ServiceException("publishers are not ready");
        }

        // Publishing order is person tenants, all persons, external id mappings, the dynamic
        // attribute configuration, then the profile attribute values; a failing step stops the
        // steps after it.
        _personService.republishAllPersonTenants();
        _personChangePublisher.publishAllPersons();
        _personExternalIdPublisher.publishAllMappings();
        _profileAttributesConfigPublisher.publishDynamicAttributeConfiguration();
        _profileAttributesChangesPublisher.publishAllForProfiles();
    }

    public void syncDrivePermissions() {
        _driveInternalApiConnector.publishDrivePermissions();
    }

    /**
     * Like the other single-module syncs, this only forwards to the module's connector, and any
     * ServiceException raised there reaches the caller unchanged.
     */
    public void syncPeopleUserGroups() throws ServiceException {
        _peopleInternalApiConnector.publishAllUserGroups();
    }

    public void syncWikiPermissions() throws ServiceException {
        _wikiInternalApiConnector.publishAllWikiPermissions();
    }

    public void syncChatPermissions() throws ServiceException {
        _chatServiceInternalApiConnector.publishAllPermissions();
    }

    public void syncNewsPermissions() throws ServiceException {
        _newsInternalApiConnector.republishAllPermissions();
    }

    public void syncToroPermissions() {
        _permissionPublisher.publishAllPermissions();
    }

    public void runDriveHistoryCompactionJob() {
        _driveInternalApiConnector.runDriveHistoryCompactionJob();
    }

    /**
     * Also called by syncJustPeople, before the user groups are published.
     */
    public void reindexPeopleUserGroups() throws ServiceException {
        _peopleInternalApiConnector.reindexAllUserGroups();
    }
}
