/*
 * Reads the license file located by LicenseService and writes its bytes to one fixed persistent
 * ZooKeeper node. It does this after bean construction and again on each license-file change
 * event, but only on the primary cluster node, and only outside the "test" Spring profile. Writing
 * first tries to create the node along with any missing parents. If the node already exists, it
 * overwrites the node's data. Failures are logged and not rethrown, so startup continues without a
 * stored license. The event handler may run concurrently, so two uploads can overlap.
 */
package de.braretix.onx.license.business;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.server.business.ClusterConfiguration;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.net.URL;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 *
 * LicenseZookeeperService. Copies license data into the Zookeeper service and sets a watch to listen
 * to changes of that file.
 */
@Service
@ParametersAreNonnullByDefault
@Profile("!test")
public class LicenseZookeeperService implements ServerEventHandler {

    /**
     * Every instance writes to this one node, so the most recent successful upload wins.
     */
    private static final String ZOOKEEPER_LICENSE_PATH = "/just/config/just/common/license";

    private static final Logger LOG = LoggerFactory.getLogger(LicenseZookeeperService.class);

    private final LicenseService _licenseService;
    private final CuratorFramework _curatorFramework;
    private final ClusterConfiguration _clusterConfiguration;

    @Autowired
    public LicenseZookeeperService(final LicenseService licenseService,
                                   final CuratorFramework curatorFramework,
                                   final ClusterConfiguration clusterConfiguration) {
        this._licenseService = licenseService;
        this._curatorFramework = curatorFramework;
        this._clusterConfiguration = clusterConfiguration;
    }

    /**
     * Copies the configured license into ZooKeeper.
     */
    @PostConstruct
    public void copyLicenseToZookeeper() {
        // Both startup and event-triggered uploads pass through this check, so non-primary nodes
        // never write.
        if (!_clusterConfiguration.isPrimary()) {
            return;
        }

        final URL url = _licenseService.getLicenseFileURL();
        if (url == null) {
            // nothing to do here
            LOG.info("No license file URL found.");
            return;
        }

        try {
            // Reads the whole file into memory. A read failure lands in the IOException branch and
            // skips the ZooKeeper write.
            final byte[] licenseData = IOUtils.toByteArray(url);

            persistLicenseToZookeeper(licenseData);

            LOG.info("Successfully uploaded license to Zookeeper");
        } catch (IOException e) {
            LOG.error("Error loading license", e);
        } catch (Exception e) {
            LOG.error("Error uploading license to Zookeeper", e);
        }
    }


    private void persistLicenseToZookeeper(final byte[] licenseData) throws Exception {
        try {
            // PERSISTENT mode keeps the node after the client session ends, so the license
            // outlives this server's connection.
            _curatorFramework.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT)
                    .forPath(ZOOKEEPER_LICENSE_PATH, licenseData);
        } catch (KeeperException.NodeExistsException e) {
            // Replaces the existing node's contents with the new license bytes.
            _curatorFramework.setData().forPath(ZOOKEEPER_LICENSE_PATH, licenseData);
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onLicenseFileChanged(final FileWatchService.FileChangeEvent event) {
        // Other file-change events are ignored, so only license changes trigger a new upload.
        if (FileWatchService.FileChangeEvent.LICENSE_FILE_CHANGED.equals(event)) {
            copyLicenseToZookeeper();
        }
    }
}
