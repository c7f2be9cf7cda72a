/*
 * Runs a supplier while holding a ZooKeeper inter-process mutex through Curator, so only one
 * holder per lock path runs the work at a time. Acquisition waits up to the configured timeout; if
 * the lock is not obtained an ImportException is thrown. If acquiring itself throws, the supplier
 * runs without any lock. The lock is released in a finally block, and release failures are only
 * logged.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service("importProcessLockService")
public class ZookeeperImportProcessLockService implements ImportProcessLockService {

    private static final Logger LOG = LoggerFactory.getLogger(ZookeeperImportProcessLockService.class);
    private static final String ZOOKEEPER_PATH_PREFIX = "/just/import/locks/";
    private final CuratorFramework _zookeeperClient;
    private final int _timeOutSeconds;

    @Autowired
    public ZookeeperImportProcessLockService(
            final CuratorFramework zookeeperClient,
            @Value("${just.import.processLock.timeout:1}") final int timeOutSeconds) {
        _zookeeperClient = zookeeperClient;
        // Zero or negative settings are raised to 1, so acquire always waits at least one second.
        _timeOutSeconds = Math.max(timeOutSeconds, 1);
    }

    @Override
    public <R> R acquireAndExecute(final Supplier<R> f) throws ImportException {
        // The public entry always uses the id "import", giving the path /just/import/locks/import.
        return acquireAndExecute("import", f);
    }

    private <R> R acquireAndExecute(@Nullable final String lockId, final Supplier<R> f) throws ImportException {
        // A new mutex per call; the lock path combines the prefix with lockId.
        final InterProcessMutex mutex = new InterProcessMutex(_zookeeperClient, ZOOKEEPER_PATH_PREFIX + lockId);
        final boolean lockAquired;
        try {
            lockAquired = mutex.acquire(_timeOutSeconds, TimeUnit.SECONDS);
        } catch (final Exception e) {
            LOG.warn("Catched exception while aquiring lock for import process " + lockId + ", ignoring the lock, but expect " +
                    "errors!", e);
            // The supplier runs unguarded here, so two processes may overlap in this case.
            return f.get();
        }
        // A timeout yields false, not an exception; the supplier is then not run at all.
        if (!lockAquired) {
            throw new ImportException(
                    "Could not acquire lock for import process " + lockId + ", probably an import process is already running.");
        }
        try {
            return f.get();
        } finally {
            try {
                // Reached only after a successful acquire, so release never runs for a lock that
                // was not taken.
                mutex.release();
            } catch (final Exception e) {
                LOG.warn("Catched Exception during release of lock for import process " + lockId + ", expect further errors!", e);
            }
        }
    }

}
