/*
 * Spring configuration, active outside the test profile, that builds one Curator client and
 * exposes ZooKeeper nodes as live configuration objects. Spring starts and closes the client; node
 * caches for the JWT public, private and signing keys are built on it and wrapped in anonymous
 * implementations that read the cache on each call, so node changes show up without a restart. Key
 * nodes hold Base64 text, decoded by getBase64BytesFromNodeCache, while the OAuth client settings
 * come from a TreeCache over one subtree. The signing-key bean generates and stores a random key
 * when none exists, and the key-pair bean notifies listeners only when both keys are present.
 */
package de.braretix.onx.zookeeper.impl;

import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;

import de.braretix.onx.util.server.SecureRandomUtil;
import de.braretix.onx.zookeeper.JwtKeyConfiguration;
import de.braretix.onx.zookeeper.JwtSigningKeyConfiguration;
import de.braretix.onx.zookeeper.OpenIdLoginConfiguration;

import java.util.Base64;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("!test")
@ParametersAreNonnullByDefault
public class ZookeeperConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZookeeperConfiguration.class);

    //we wait at least for 1 seconds until we reconnect
    private static final int ZOOKEEPER_BASE_SLEEP_TIME_MS = 1000;

    //in total we try 10 times to connect
    private static final int ZOOKEEPER_MAX_RETRIES = 10;

    /**
     * The signing-key cache reads this node, and jwtSigningKeyConfiguration writes a generated key
     * to the same path, so both uses must keep the same value.
     */
    private static final String ZOOKEEPER_PATH_FOR_PLAINTEXT_JWT_SIGNING_KEY = "/just/config/just/common/jwt/jwtSigningKey";

    // the white space a Base64 node value may hold, as Spring Security's former Base64 codec skipped it
    private static final CharMatcher BASE64_WHITESPACE = CharMatcher.anyOf(" \t\r\n");

    /**
     * ExponentialBackoffRetry sleeps for a random multiple of 1000 ms between attempts, and the
     * upper bound of that multiple doubles with each retry, until 10 retries are used up. Spring
     * calls start before injecting the client, so dependent cache beans get a started client; the
     * connect string defaults to a local server on port 2181.
     */
    @Nonnull
    @Bean(initMethod = "start", destroyMethod = "close")
    public CuratorFramework curatorFramework(@Value("${zookeeper.connectString:127.0.0.1:2181}") final String connectString) {
        return CuratorFrameworkFactory.newClient(connectString,
                new ExponentialBackoffRetry(ZOOKEEPER_BASE_SLEEP_TIME_MS, ZOOKEEPER_MAX_RETRIES));
    }

    /**
     * These node caches load their node when they are made (see startedNodeCache) and are closed
     * by Spring. While the node does not exist, getCurrentData returns null.
     */
    @Nonnull
    @Bean(destroyMethod = "close", name = "jwtPublicKeyNodeCache")
    public NodeCache jwtPublicKeyNodeCache(final CuratorFramework curator) throws Exception {
        return startedNodeCache(curator, "/just/config/just/common/jwt/publicKey");
    }

    @Nonnull
    @Bean(destroyMethod = "close", name = "jwtPrivateKeyNodeCache")
    public NodeCache jwtPrivateKeyNodeCache(final CuratorFramework curator) throws Exception {
        return startedNodeCache(curator, "/just/config/just/common/jwt/privateKey");
    }

    @Nonnull
    @Bean(destroyMethod = "close", name = "jwtSigningKeyNodeCache")
    public NodeCache jwtSigningKeyNodeCache(final CuratorFramework curator) throws Exception {
        // This is the path the signing-key bean creates when no key exists, so the cache sees that
        // node once it has been created.
        return startedNodeCache(curator, ZOOKEEPER_PATH_FOR_PLAINTEXT_JWT_SIGNING_KEY);
    }

    /**
     * Both getters decode on every call and return null while their node is missing, so callers
     * must handle an absent key.
     */
    @Nonnull
    @Bean(name = "jwtKeyConfiguration")
    public JwtKeyConfiguration jwtConfiguration(@Qualifier("jwtPublicKeyNodeCache") final NodeCache jwtPublicKeyNodeCache,
                                                @Qualifier("jwtPrivateKeyNodeCache") final NodeCache jwtPrivateKeyNodeCache) {
        return new JwtKeyConfiguration() {

            @Override
            public byte[] getPublicKey() {
                return getBase64BytesFromNodeCache(jwtPublicKeyNodeCache);
            }

            @Override
            public byte[] getPrivateKey() {
                return getBase64BytesFromNodeCache(jwtPrivateKeyNodeCache);
            }

            @Override
            public void addChangeListener(final JwtConfigurationListener listener) {
                // One runnable serves both caches: whichever key changes, it reads both current
                // keys and calls onChange only when both are non-empty, so a listener never gets
                // half a pair. Example: with the public key present and the private node missing,
                // only a debug line is written.
                Runnable collectingListener = () -> {
                    byte[] privateKey = getPrivateKey();
                    byte[] publicKey = getPublicKey();
                    if (privateKey == null || privateKey.length == 0) {
                        LOGGER.debug("no private key configured... ignoring jwt config changes");
                    } else if (publicKey == null || publicKey.length == 0) {
                        LOGGER.debug("no public key configured... ignoring jwt config changes");
                    } else {
                        listener.onChange(publicKey, privateKey);
                    }
                };

                // Each addListener call also runs the runnable once at once, so when both keys
                // already exist a new listener is notified twice right away, once per
                // registration.
                addListener(jwtPublicKeyNodeCache, collectingListener);
                addListener(jwtPrivateKeyNodeCache, collectingListener);
            }

        };
    }

    @Nonnull
    @Bean(name = "jwtSigningKeyConfiguration")
    public JwtSigningKeyConfiguration jwtSigningKeyConfiguration(@Qualifier("jwtSigningKeyNodeCache") final NodeCache jwtSigningKeyNodeCache,
                                                                 CuratorFramework curator) {
        // Each call reads the cache first, and only when the node is absent does it generate and
        // persist a new key.
        return () -> {
            //we always read first from zookeeper, just in case setting changed
            byte[] keyBytes = getBase64BytesFromNodeCache(jwtSigningKeyNodeCache);
            // A present node counts as a key even if it decodes to zero bytes, in which case an
            // empty array is returned.
            if (keyBytes != null) {
                LOGGER.debug("Loaded signing jwt key from zookeeper");
                return Optional.of(keyBytes);
            }

            // 32 random bytes, which is 256 bits, are stored Base64-encoded so that
            // getBase64BytesFromNodeCache can read them back on later calls.
            keyBytes = SecureRandomUtil.randomBytes(32);
            ACLBackgroundPathAndBytesable<String> createBuilder = curator.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT);
            try {
                createBuilder.forPath(ZOOKEEPER_PATH_FOR_PLAINTEXT_JWT_SIGNING_KEY, Base64.getEncoder().encode(keyBytes));
            } catch (Exception e) {
                LOGGER.error("Error storing signing JWT key in zookeeper", e);
                //we could not store the key is zookeeper. Either the key was stored in the meantime by somebody else or there is no zookeeper at all. Hence, we end with no signing key
                return Optional.empty();
            }
            LOGGER.debug("Stored signing jwt key into zookeeper");

            // keyBytes cannot be null at this point, so the result is always a present Optional
            // holding the freshly stored key.
            return Optional.ofNullable(keyBytes);
        };
    }

    /**
     * The TreeCache mirrors the whole oauth subtree; closing the returned configuration closes it,
     * and Spring does that through destroyMethod close.
     */
    @Bean(destroyMethod = "close")
    public OpenIdLoginConfiguration openIdLoginConfig(CuratorFramework curator) throws Exception {
        TreeCache justLoginCache = new TreeCache(curator, "/just/config/just/toro/oauth");
        // Unlike startedNodeCache, this start does not wait for an initial load, so a getter
        // called soon after startup may return null until the cache has filled.
        justLoginCache.start();
        return new OpenIdLoginConfiguration() {

            @CheckForNull
            @Override
            public String getOpenIdLoginMobileClientId() {
                // Each getter looks up its full node path on every call, and a missing node or a
                // value that is blank after trimming yields null.
                return Optional.ofNullable(justLoginCache.getCurrentData("/just/config/just/toro/oauth/clientIdMobile")).map(ZookeeperConfiguration::getStringValue).orElse(null);
            }

            @Override
            public String getOpenIdLoginClientId() {
                return Optional.ofNullable(justLoginCache.getCurrentData("/just/config/just/toro/oauth/clientId")).map(ZookeeperConfiguration::getStringValue).orElse(null);
            }

            @Override
            public String getOpenIdLoginClientSecret() {
                return Optional.ofNullable(justLoginCache.getCurrentData("/just/config/just/toro/oauth/clientSecret")).map(ZookeeperConfiguration::getStringValue).orElse(null);
            }

            @Override
            public void close() throws Exception {
                justLoginCache.close();
            }

        };
    }


    //HELPER

    @Nonnull
    private static NodeCache startedNodeCache(final CuratorFramework curator, final String path) throws Exception {
        final NodeCache cache = new NodeCache(curator, path);
        cache.start(true); // loads the node before the first read
        return cache;
    }

    /**
     * Decodes the node as UTF-8, trims it, and maps an empty result to null; a node holding "
     * abc\n" yields "abc", while one holding only spaces yields null.
     */
    @CheckForNull
    private static String getStringValue(ChildData childData) { // NOSONAR: it is never null
        return Strings.emptyToNull(new String(childData.getData(), Charsets.UTF_8).trim());
    }

    @CheckForNull
    private static String getStringFromNodeCache(final NodeCache cache) {
        byte[] bytes = getBytesFromNodeCache(cache);
        return bytes != null ? Strings.emptyToNull(new String(bytes, Charsets.UTF_8).trim()) : null;
    }

    @CheckForNull
    private static byte[] getBytesFromNodeCache(final NodeCache cache) {
        // getCurrentData is null while the node does not exist; otherwise the raw bytes are
        // returned undecoded.
        ChildData currentData = cache.getCurrentData();
        return currentData != null ? currentData.getData() : null;
    }

    /**
     * ISO-8859-1 maps each byte to one char, so any byte value becomes text the decoder can check.
     * Example: node text "AQID\n" becomes "AQID" and decodes to the bytes 1, 2, 3, while text that
     * is not valid Base64 makes the decoder throw IllegalArgumentException.
     */
    @CheckForNull
    private static byte[] getBase64BytesFromNodeCache(final NodeCache cache) {
        byte[] bytes = getBytesFromNodeCache(cache);
        // Node data is Base64 text and is decoded here, without its blanks, tabs and line breaks.
        // A missing node yields null, not an empty array.
        return bytes != null
                ? Base64.getDecoder().decode(BASE64_WHITESPACE.removeFrom(new String(bytes, Charsets.ISO_8859_1)))
                : null;
    }

    /**
     * Used only in log messages, and it gives null if the node is missing when the message is
     * built.
     */
    @CheckForNull
    private static String getPathOfNodeCache(final NodeCache cache) {
        ChildData currentData = cache.getCurrentData();
        return currentData != null ? currentData.getPath() : null;
    }

    private static void addListener(final NodeCache cache, final Runnable listener) {
        // A RuntimeException from the runnable is logged with the node path rather than escaping
        // into the cache's listener dispatch.
        NodeCacheListener ncl = () -> {
            try {
                listener.run();
            } catch (RuntimeException re) {
                LOGGER.error("processing change on " + getPathOfNodeCache(cache) + " raised exception: ", re);
                //this is not allowed to propagate
            }
        };
        // The listener is registered before the initial call, so a change arriving in between is
        // still delivered, and the runnable may then run twice.
        cache.getListenable().addListener(ncl);
        // Calling the listener directly processes the value already loaded, because the cache
        // fires no event for data that was present before registration.
        try {
            // trigger initial data processing.
            //noinspection deprecation
            ncl.nodeChanged();
        } catch (Exception e) {
            LOGGER.error("processing initial value on path " + getPathOfNodeCache(cache) + " raised exception: ", e);
            // whatever, move on, we'll react on events later.
        }
    }

}
