/*
 * Writes a fixed set of settings properties into ZooKeeper at startup and keeps them current. Each
 * property's current string value is stored under its path, and a change listener rewrites the
 * node whenever the value changes. Writes create persistent nodes along with any missing parents,
 * and fall back to overwriting when the node already exists. After all properties are published, a
 * list of paths that are no longer used is deleted recursively. ZooKeeper failures in the write
 * and delete helpers are logged as warnings and not rethrown, so one failed write or delete does
 * not stop the remaining ones.
 */
package de.braretix.onx.administration.business.impl;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Charsets;

import jakarta.annotation.PostConstruct;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.api.BackgroundVersionable;
import org.apache.curator.framework.api.SetDataBuilder;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Only created under the production Spring profile, so under any other profile this class writes
 * nothing.
 */
@Service
@Profile("production")
@ParametersAreNonnullByDefault
public class HostPropertiesToZookeeperCloner {
    private static final Logger LOG = LoggerFactory.getLogger(HostPropertiesToZookeeperCloner.class);

    private final CuratorFramework _zookeeperClient;
    private final Settings _settings;

    @Autowired
    public HostPropertiesToZookeeperCloner(final CuratorFramework zookeeperClient, final Settings settings) {
        _zookeeperClient = zookeeperClient;
        _settings = settings;
    }

    /**
     * Tries create first. A NodeExistsException means the node is already there, so the same bytes
     * are written with setData instead. Without a version, setData overwrites the node whatever
     * its current version is.
     */
    private void storeInZookeeper(final String path, final String data) {
        final ACLBackgroundPathAndBytesable<String> createBuilder = _zookeeperClient
            .create()
            .creatingParentsIfNeeded()
            .withMode(CreateMode.PERSISTENT);

        final SetDataBuilder updateBuilder = _zookeeperClient.setData();

        try {
            // Both create and setData store the UTF-8 bytes of the value, so readers must decode
            // the node as UTF-8.
            createBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
        } catch (final KeeperException.NodeExistsException unused) {
            try {
                updateBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
            } catch (final Exception e) {
                LOG.warn("Can not update " + path + " in zookeeper", e);
            }
        } catch (final Exception e) {
            LOG.warn("Can not create " + path + " in zookeeper", e);
        }
    }

    /**
     * Removes the node and its whole subtree; guaranteed() makes Curator keep retrying in the
     * background if the delete fails for connection reasons.
     */
    private void deleteFromZookeeper(final String path) {
        final BackgroundVersionable deleteBuilder = _zookeeperClient
            .delete()
            .guaranteed()
            .deletingChildrenIfNeeded();

        try {
            deleteBuilder.forPath(path);
        } catch (final KeeperException.NoNodeException ignored) {
        } catch (final Exception e) {
            LOG.warn("Can not delete " + path + " in zookeeper", e);
        }
    }

    /**
     * Registers the listener before the first write. Every later change of the property replaces
     * the node with the event's new string value, while the initial write stores the value held at
     * startup.
     */
    private void publishPropertyChanges(final String path, final Property property) {
        // The lambda captures the path, so each property keeps writing to its own node for as long
        // as the Property object keeps the listener.
        property.addSuperopertyChangeListener(event -> storeInZookeeper(path, event.getNewStringValue()));
        storeInZookeeper(path, property.getStringValue());
    }

    /**
     * Runs once after construction. Paths follow /just/config/just/<module>/<key>; for example,
     * the drive deletion delay lands at /just/config/just/drive/deletionDelay.
     */
    @PostConstruct
    public void copyProperties() {
        // Without a client, nothing is published and the old paths are not deleted either.
        if (_zookeeperClient == null) {
            LOG.warn("No zookeeper configured. Can not clone host properties and Superoperty into zookeeper.");
            return;
        }

        publishPropertyChanges("/just/config/just/ada/ssoConfigEnabled", _settings.getAdaSSOConfigEnabled());
        publishPropertyChanges("/just/config/just/drive/historyCompactorCron", _settings.getHistoryCompactorCron());
        publishPropertyChanges("/just/config/just/drive/deletionDelay", _settings.getDriveDeletionDelay());
        publishPropertyChanges("/just/config/just/drive/upload/uploadMaxFileSize", _settings.driveUploadMaxFileSize());
        publishPropertyChanges("/just/config/just/drive/upload/allowedMimeTypes", _settings.driveUploadAllowedMimeTypes());
        publishPropertyChanges("/just/config/just/news/deletionDelay", _settings.getNewsDeletionDelay());
        publishPropertyChanges("/just/config/just/notification/mailCron", _settings.getNotificationMailCronProperty());
        publishPropertyChanges("/just/config/just/chat/mailCron", _settings.getNewChatMessagesEmailSenderCronExpr());
        publishPropertyChanges("/just/config/just/chat/cleanupAfter", _settings.getCleanupChatsAfter());
        publishPropertyChanges("/just/config/just/wiki/cleanupAfter", _settings.getCleanupWikiAfter());
        publishPropertyChanges("/just/config/just/common/importPersonsEnabled", _settings.getImportPersonsEnabledProperty());
        publishPropertyChanges("/just/config/just/common/scimEnabled", _settings.isScimEnabled());
        publishPropertyChanges("/just/config/just/common/aiAssistantAllowed", _settings.getAiAssistantAllowedProperty());
        publishPropertyChanges("/just/config/just/ada/publicApiMenuEnabled", _settings.getIsPublicApiMenuEnabled());
        publishPropertyChanges("/just/config/just/common/antivirusEnabled", _settings.isAntivirusEnabled());
        publishPropertyChanges("/just/config/just/news/eventPartyFeatureEnabled", _settings.isEventPartyFeatureEnabled());
        publishPropertyChanges("/just/config/just/common/importUserGroupsEnabled", _settings.getImportUserGroupsEnabled());
        publishPropertyChanges("/just/config/just/common/browserHistoryEnabled", _settings.isBrowserHistoryEnabledProperty());

        // Deleting after publishing cannot remove fresh data, because none of the old paths below
        // is a prefix of a path written above.
        deleteOldPaths();
    }

    /**
     * None of these paths is written by copyProperties. Deletion is recursive, so entries such as
     * /just/saml or /just/config/common/features lose their whole subtree.
     */
    private void deleteOldPaths() {
        deleteFromZookeeper("/just/chat/mailCron");
        deleteFromZookeeper("/just/chat/cleanupAfter");

        deleteFromZookeeper("/just/config/common/drive/upload");

        deleteFromZookeeper("/just/config/just/ada/tenantTrackingEnabled");
        deleteFromZookeeper("/just/config/just/piwik");

        deleteFromZookeeper("/just/license");
        deleteFromZookeeper("/just/notification/mailCron");
        deleteFromZookeeper("/just/wiki/cleanupAfter");

        deleteFromZookeeper("/just/browser-push/browserPushServiceEnabled");

        deleteFromZookeeper("/just/config/common/ada");
        deleteFromZookeeper("/just/config/common/importPersonsEnabled");
        deleteFromZookeeper("/just/config/common/piwik");
        deleteFromZookeeper("/just/config/common/system/domainprefix");
        deleteFromZookeeper("/just/config/common/just_login");
        deleteFromZookeeper("/just/drive/publicLinksEnabled");
        deleteFromZookeeper("/just/drive/historyCompactorCron");
        deleteFromZookeeper("/just/config/common/drive/deletionDelay");
        deleteFromZookeeper("/just/config/common/news/deletionDelay");
        deleteFromZookeeper("/just/config/common/reIndexSearchOnUpdate");
        deleteFromZookeeper("/just/config/common/adfsEnabled");
        deleteFromZookeeper("/just/config/common/adfsLoginEnabled");
        deleteFromZookeeper("/just/saml");
        deleteFromZookeeper("/just/config/common/features");
        deleteFromZookeeper("/just/config/common/jwt");
        deleteFromZookeeper("/just/config/just/ada/appConfigEnabled");
        deleteFromZookeeper("/just/config/just/news/eventsInNewsEnabled");
        deleteFromZookeeper("/just/config/just/drive/publicLinksEnabled");
        deleteFromZookeeper("/just/config/just/ada/listAppEnabled");
        deleteFromZookeeper("/just/config/just/drive/reIndexSearchOnUpdate");
        deleteFromZookeeper("/just/config/just/ada/pageAppEnabled");
        deleteFromZookeeper("/just/config/just/common/nextSearchEnabled");
        deleteFromZookeeper("/just/config/just/common/authorizationServerEnabled");
        deleteFromZookeeper("/just/config/just/search/ltr/upcomingFeaturesStoreName");
        deleteFromZookeeper("/just/config/just/search/ltr/modelName");
        deleteFromZookeeper("/just/config/just/common/MFAEnabled");
        deleteFromZookeeper("/just/config/just/common/saml");
        deleteFromZookeeper("/just/config/just/common/adfsLoginEnabled");
        deleteFromZookeeper("/just/config/just/common/ssl");

        deleteFromZookeeper("/just/config/just/common/publicAPIEnabled");
        deleteFromZookeeper("/just/config/just/common/backendTranslationEnabled");
    }
}
