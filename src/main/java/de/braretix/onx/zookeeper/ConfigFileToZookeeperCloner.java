package de.braretix.onx.zookeeper;

import com.google.common.base.Charsets;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ProfileConfigService;

import jakarta.annotation.PostConstruct;

import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.api.SetDataBuilder;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * This service copies some of the values of the config file to zookeeper.
 */
@Service
@Profile("production")
@ParametersAreNonnullByDefault
public class ConfigFileToZookeeperCloner implements ServerEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigFileToZookeeperCloner.class);

    private final CuratorFramework _zookeeperClient;
    private final ProfileConfigService _profileConfigService;

    /**
     * Last value written to zookeeper. It is null until the first publish, so the first run always
     * writes.
     */
    private Boolean _defaultChatEmailNotificationEnabled;

    @Autowired
    public ConfigFileToZookeeperCloner(final CuratorFramework zookeeperClient, final ProfileConfigService profileConfigService) {
        this._zookeeperClient = zookeeperClient;
        this._profileConfigService = profileConfigService;
    }

    private void storeInZookeeper(final String path, final String data) {
        ACLBackgroundPathAndBytesable<String> createBuilder = this._zookeeperClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT);
        SetDataBuilder updateBuilder = this._zookeeperClient.setData();

        try {
            // Create first. If the node already exists, overwrite it with setData. Failures are
            // only logged, never thrown; they clear the cached value so the next run writes again.
            createBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
        } catch (KeeperException.NodeExistsException e) {
            //object was already existing, but we might need to update it
            try {
                updateBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
            } catch (Exception e1) {
                this._defaultChatEmailNotificationEnabled = null;
                LOG.warn("Can not update " + path + " in zookeeper", e1);
            }

        } catch (Exception e) {
            this._defaultChatEmailNotificationEnabled = null;
            LOG.warn("Can not create " + path + " in zookeeper", e);
        }
    }

    @Subscribe
    public void onConfigFileChanged(@Nonnull final ConfigFileChangeEvent event) {
        //we really don't care which setting changed, we simply copy everything always
        copySettings();
    }

    /**
     * Runs once at startup and again on every config file change event.
     */
    @PostConstruct
    public void copySettings() {
        if (this._zookeeperClient == null) {
            LOG.warn("No zookeeper configured. Can not clone config file settings into zookeeper.");
            return;
        }
        publishDefaultChatEmailNotificationSetting();
    }

    private void publishDefaultChatEmailNotificationSetting() {
        // The PROFILE role must exist; requireNonNull throws otherwise.
        boolean newValue = this._profileConfigService.emailNotificationConcernMeDefault(Set.of(Objects.requireNonNull(PersonRole.getPersonRoleByName("PROFILE"))));

        // Writes only when the value differs from this instance's last publish. The cached value
        // is set before storing and cleared if the store fails, so the next run retries it.
        if (this._defaultChatEmailNotificationEnabled == null || newValue != this._defaultChatEmailNotificationEnabled) {
            this._defaultChatEmailNotificationEnabled = newValue;
            storeInZookeeper("/just/config/just/chat/defaultEmailNotificationEnabled", String.valueOf(newValue));
        }
    }

}
