/*
 * Decides at startup whether this host runs a new server version and drives the resulting one-time
 * update processes to completion. Processors are registered by process type. On the application
 * ready event, the version stored for this host is compared with the configured one, and a change
 * inserts a new version record listing every process whose update behaviour applies, each marked
 * REQUIRED. A single-thread scheduler then runs each REQUIRED process whose preconditions hold,
 * marks it COMPLETE and reschedules itself every 30 seconds until none remain, after which the
 * finished flag is set. Processors must be registered before the ready event, because the process
 * list is built from those present at that moment.
 */
package de.braretix.onx.server.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.ClusterPosition;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.integration.persistence.JucoVersionDAO;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersion;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.server.model.JucoVersionId;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;

import jakarta.annotation.PreDestroy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * Implementation of the JucoServerVersionService.
 * 
 */
@Service
@ParametersAreNonnullByDefault
public class JucoServerVersionServiceImpl implements JucoServerVersionService {
  private static final Logger LOG = LoggerFactory.getLogger(JucoServerVersionServiceImpl.class);

  /**
   * Keyed by process type, so registering a second processor for the same type replaces the first.
   * The map is written by registration and read on the scheduler thread.
   */
  private final ConcurrentMap<JucoVersionUpdateProcess, JucoServerVersionUpdateProcessor> _processorsByType = new ConcurrentHashMap<>();
  private final JucoVersionDAO _jucoVersionDAO;
  private final String _currentVersion;
  private final ScheduledExecutorService _executorService;
  private final String _hostname;
  private final ClusterConfiguration _clusterConfiguration;
  /**
   * Set once a pass finds no REQUIRED process left; it is never reset.
   */
  private final AtomicBoolean _updateProcessesFinished = new AtomicBoolean(false);

  @Autowired
  public JucoServerVersionServiceImpl(final JucoVersionDAO jucoVersionDAO,
      final ClusterConfiguration clusterConfiguration,
      @Value("${justconnect.version}") final String currentVersion) throws UnknownHostException {
    // Version records are keyed by the local host name. The single-thread scheduler runs update
    // passes one after another, never in parallel. Throws UnknownHostException when the local name
    // cannot be resolved.
    this(jucoVersionDAO, clusterConfiguration, currentVersion,
        InetAddress.getLocalHost().getHostName(),
        Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setNameFormat("JucoServerVersionServiceImpl-%d").build()));
  }

  @VisibleForTesting
  JucoServerVersionServiceImpl(final JucoVersionDAO jucoVersionDAO,
      final ClusterConfiguration clusterConfiguration,
      final String currentVersion, final String hostname, final ScheduledExecutorService executorService) {
    _clusterConfiguration = clusterConfiguration;
    _currentVersion = currentVersion;
    _jucoVersionDAO = jucoVersionDAO;
    _hostname = hostname;
    _executorService = executorService;
  }

  @PreDestroy
  void onDestroy() {
    // Waits up to one minute for a running pass to finish before the executor is shut down.
    MoreExecutors.shutdownAndAwaitTermination(_executorService, 1, TimeUnit.MINUTES);
  }

  @Override
  public void register(final JucoServerVersionUpdateProcessor jucoVersionUpdateProcessor) {
    _processorsByType.put(jucoVersionUpdateProcessor.getProcessType(), jucoVersionUpdateProcessor);
  }

  @Nonnull
  private ImmutableSet<DBJucoVersionUpdateProcess> getProcesses(final String newVersionString) {
    // Each processor's behaviour is asked whether it applies to the new version string, using a
    // fresh information provider that loads the latest completed process versions from the DAO.
    // Processors that apply become REQUIRED entries carrying their processor version.
    return FluentIterable.from(_processorsByType.values())
        .filter((final JucoServerVersionUpdateProcessor processor) -> processor.getUpdateBehaviour()
            .applyForNewVersion(newVersionString, new UpdateProcessInformationProviderImpl()))
        .transform((final JucoServerVersionUpdateProcessor processor) -> new DBJucoVersionUpdateProcess(
            processor.getProcessType(), JucoVersionUpdateProcessStatus.REQUIRED,
            processor.getProcessorVersion()))
        .toSet();
  }

  @Override
  @EventListener(ApplicationReadyEvent.class)
  public void checkJucoVersionUpdate() {
    // The version record is resolved or inserted on the event thread, so it exists before the
    // background pass reads its processes.
    final JucoVersionId versionToProcess = getVersionToProcess();

    _executorService.execute(new StartUpdateProcessesRunnable(versionToProcess));
  }

  @Nonnull
  @VisibleForTesting
  JucoVersionId getVersionToProcess() {
    final JucoVersion lastJucoVersion = toJucoVersion(_jucoVersionDAO.getJucoVersion(_hostname));
    // When isEqualTo matches, the existing record is reused, so REQUIRED processes left over from
    // an earlier start are retried and no new ones are added. A host with no record yet, as on its
    // first start, falls through to insert one.
    if (lastJucoVersion != null && lastJucoVersion.isEqualTo(_currentVersion)) {
      LOG.info("No juco version change found. Current version is {}", _currentVersion);
      return lastJucoVersion.getId();
    }

    LOG.info("Juco version update found: {} -> {}",
        lastJucoVersion != null ? lastJucoVersion.getVersionString() : "unknown", _currentVersion);

    return createNewVersion(_currentVersion);
  }

  @Nonnull
  private JucoVersionId createNewVersion(final String newVersionString) {
    final DBJucoVersion result = new DBJucoVersion();
    result.setVersion(newVersionString);
    result.setHostname(_hostname);
    result.setCreateAt(new Date());
    result.setProcesses(getProcesses(newVersionString));
    _jucoVersionDAO.insertVersion(result);

    // The id is read back from the record after insertVersion has stored it.
    return result.getId();
  }

  @CheckForNull
  private static JucoVersion toJucoVersion(@Nullable final DBJucoVersion dbVersion) {
    return dbVersion != null
        ? new JucoVersion(dbVersion.getId(), dbVersion.getVersion())
        : null;
  }

  @Override
  public String getCurrentVersion() {
    return _currentVersion;
  }

  @Override
  public boolean isUpdateProcessCompleted(final JucoVersionUpdateProcess process) {
    // A null host queries completed processes across all hosts, the same query the information
    // provider uses for its any-host map.
    return _jucoVersionDAO.getLatestCompletedProcessesVersions(null).containsKey(process);
  }

  @Override
  public boolean hasPreviousVersionBelow(final String version) {
    // Returns true at the first recorded version that compares lower when build numbers are
    // ignored; an empty history gives false.
    for (final String previousVersion : _jucoVersionDAO.getAllJucoVersions()) {
      if (JucoVersion.compareWithoutBuildNumber(previousVersion, version) < 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean getAllUpdateProcessesFinished() {
    return _updateProcessesFinished.get();
  }

  @ParametersAreNonnullByDefault
  private class StartUpdateProcessesRunnable implements Runnable {
    private static final int RETRY_INTERVAL_IN_SECONDS = 30;
    private final JucoVersionId _versionToProcess;

    public StartUpdateProcessesRunnable(final JucoVersionId versionId) {
      _versionToProcess = versionId;
    }

    @Override
    public void run() {
      LOG.info("Start to check update processes.");

      // A runtime failure in one process is logged and the remaining processes still run; the
      // failed process stays REQUIRED and is retried on the next pass.
      for (final JucoVersionUpdateProcess process : loadRequiredProcesses().keySet()) {
        try {
          handleProcess(process);
        } catch (final RuntimeException e) {
          LOG.error("Got Exception during handle juco version update process " + process.name(),
              e);
        }
      }

      // Schedule again if there are still required processes to start
      if (!loadRequiredProcesses().isEmpty()) {
        // Statuses are reloaded after the loop because handled processes are now COMPLETE.
        // Rescheduling this same instance keeps the same version id for the retry.
        _executorService.schedule(
            this,
            RETRY_INTERVAL_IN_SECONDS,
            TimeUnit.SECONDS);
      } else {
        _updateProcessesFinished.getAndSet(true);
        LOG.info("All required update processes triggered.");
      }
    }

    @Nonnull
    private Map<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> loadRequiredProcesses() {
      // Narrows the DAO's status map for this version to the entries still marked REQUIRED.
      return Maps.filterValues(
          _jucoVersionDAO.getProcessesForVersion(_versionToProcess),
          Predicates.equalTo(JucoVersionUpdateProcessStatus.REQUIRED));
    }

    private void handleProcess(final JucoVersionUpdateProcess process) {
      LOG.info("Check preconditions for juco version update process {}", process);
      final JucoServerVersionUpdateProcessor updateProcessor = _processorsByType.get(process);
      // A process with no registered processor is only logged. Its entry stays REQUIRED, so passes
      // keep being rescheduled.
      if (updateProcessor != null) {
        if (updateProcessor.preconditionsMet()) {
          LOG.info("Start juco version update process {}", process);
          // COMPLETE is written only after process returns; if process throws, the exception
          // reaches run and the stored status is left unchanged.
          updateProcessor.process();
          _jucoVersionDAO.updateProcessStatus(_versionToProcess, process,
              JucoVersionUpdateProcessStatus.COMPLETE);
          LOG.info("Juco version update process {} successfully triggered", process);
        }
      } else {
        LOG.error(
            "No update processor registered for juco version update process {}. Update process cannot be processed.",
            process);
      }
    }
  }

  @ParametersAreNonnullByDefault
  private final class UpdateProcessInformationProviderImpl implements
      UpdateBehaviour.UpdateProcessInformationProvider {
    /**
     * Both maps are loaded once, when the provider is constructed, so completions recorded later
     * are not visible through it.
     */
    private final ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> _latestCompletedProcessesVersionsOnAnyHost;
    private final ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> _latestCompletedProcessesVersionsOnCurrentHost;

    private UpdateProcessInformationProviderImpl() {
      this._latestCompletedProcessesVersionsOnAnyHost = _jucoVersionDAO.getLatestCompletedProcessesVersions(null);
      this._latestCompletedProcessesVersionsOnCurrentHost = _jucoVersionDAO.getLatestCompletedProcessesVersions(_hostname);
    }

    @Override
    public ClusterPosition getClusterPosition() {
      return _clusterConfiguration.getClusterPosition();
    }

    @Override
    public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnAnyHost(
        final JucoVersionUpdateProcess process) {
      // Finds the latest version record in which this process completed, then picks that record's
      // entry with the same process type.
      return Optional.fromNullable(_latestCompletedProcessesVersionsOnAnyHost.get(process))
          .transform(
              (final DBJucoVersion v) -> FluentIterable
                  .from(v.getProcesses()).firstMatch((p) -> p.getProcess() == process).orNull());
    }

    @Override
    public Optional<DBJucoVersionUpdateProcess> getLastExecutionOnCurrentHost(
        final JucoVersionUpdateProcess process) {
      return Optional.fromNullable(_latestCompletedProcessesVersionsOnCurrentHost.get(process))
          .transform(
              (final DBJucoVersion v) -> FluentIterable
                  .from(v.getProcesses()).firstMatch((p) -> p.getProcess() == process).orNull());
    }
  }
}
