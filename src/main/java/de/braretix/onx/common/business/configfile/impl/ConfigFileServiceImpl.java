/*
 * Loads the configuration files into one checked ConfFile and keeps it and its sources in volatile
 * fields for readers on other threads. Person roles from the new file are synchronized to the
 * database before the file is published, and each successful load is then announced on the event
 * bus. At startup, afterPropertiesSet loads the built-in sources and registers file watches for
 * those marked to reload on change. The resulting change events return through
 * onConfigFileChanged, which reloads and logs failures instead of rethrowing them.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigFileTestService;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.parser.ConfFileSource;
import de.braretix.onx.common.business.configfile.parser.ConfFileUtil;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("configFileService")
public class ConfigFileServiceImpl implements ServerEventHandler, ConfigFileTestService, InitializingBean {

  private static final Logger LOG = LoggerFactory.getLogger(ConfigFileServiceImpl.class);

  private final JCEventBus _eventBus;

  private volatile ConfFile _confFile;

  private volatile ImmutableList<ConfFileSource> _sources;

  /**
   * Passed to checkAndAnalyze on each load; the setter can change it, which affects only later
   * loads.
   */
  private boolean _failOnMissingAuthorities;

  private final FileWatchService _fileWatchService;

  private final PersonDAO _personDAO;

  /**
   * Constructor
   */
  @Autowired
  @ParametersAreNonnullByDefault
  public ConfigFileServiceImpl(final PersonDAO personDAO, final JCEventBus eventBus,
      @Value("${config.loading.failOnMissingAuthorities}") final boolean failOnMissingAuthorities,
      final FileWatchService fileWatchService) {
    super();
    _personDAO = personDAO;
    _eventBus = eventBus;
    _failOnMissingAuthorities = failOnMissingAuthorities;
    _fileWatchService = fileWatchService;
  }

  @Override
  public void loadConfigFile(final String fileName) {
    // Loads only this one file, replacing whatever set of sources was loaded before.
    loadConfigFiles(ConfFileUtil.requiredUnwatchedSourceOf(fileName));
  }

  /**
   * Reload the config files
   * 
   * @throws LoadConfigFileException
   */
  @Override
  public void loadJuCoConfigFiles() throws LoadConfigFileException {
    loadConfigFiles(JuCoConfigFileSource.values());
  }

  @Override
  public void loadConfigFiles(final ConfFileSource... sources) {
    // Parsing and checking happen before any state changes, so a failure here leaves the
    // previously loaded file in place.
    final ConfFile confFile = ConfFileUtil.load(sources).checkAndAnalyze(_failOnMissingAuthorities);
    try {
      // Database roles are synchronized first; if that fails, the exception is rethrown as a load
      // error and the new file is not published.
      _personDAO.synchronizePersonRoles(confFile.getAllPersonRoles());
    } catch (final DAOException e) {
      throw new LoadConfigFileException("Unable to synchronize configuration with Database! " + e.getMessage(), e);
    }
    // The file is published only after the database matches it, and before the event is posted, so
    // listeners calling getConfigFile see the new file.
    _confFile = confFile;
    _sources = ImmutableList.copyOf(sources);
    _eventBus.post(ConfigFileChangeEvent.INSTANCE);
  }

  @Override
  public ConfFile getConfigFile() {
    // Null until the first successful load; afterPropertiesSet performs that load at startup.
    if (_confFile == null) {
      throw new ServiceException("Config file was not loaded");
    }
    return _confFile;
  }

  @Override
  public ImmutableList<ConfFileSource> getConfigSources() {
    return _sources;
  }

  public void setFailOnMissingAuthorities(final boolean failOnMissingAuthorities) {
    _failOnMissingAuthorities = failOnMissingAuthorities;
  }

  /**
   * Reloads the config files when they changed on the filesystem.
   * 
   * @param event
   *          the event that occurred
   */
  @Subscribe
  public void onConfigFileChanged(@Nonnull final FileWatchService.FileChangeEvent event) {
    if (FileWatchService.FileChangeEvent.CONFIG_FILE_CHANGED.equals(event)) {
      LOG.info("Config changed on the filesystem, initiate reloading...");
      try {
        // Failures are only logged, so the watch handler returns normally and the last good
        // configuration stays active.
        loadJuCoConfigFiles();
      } catch (LoadConfigFileException e) {
        LOG.error("ERROR while reloading config file", e);
      }
      LOG.info("reloading done...");
    }
  }

  @Override
  public void afterPropertiesSet() {
    // The load runs before the watches are registered; if it throws, bean initialization fails and
    // no watch is registered.
    loadJuCoConfigFiles();
    final ConfFileSource[] configFilesToWatch = Iterables
        .toArray(Iterables.filter(Arrays.asList(JuCoConfigFileSource.values()), new Predicate<ConfFileSource>() {
          @Override
          public boolean apply(@Nullable final ConfFileSource input) {
            return input != null && input.reloadOnChange();
          }
        }), ConfFileSource.class);
    _fileWatchService.registerWatchesFiles(ConfFileUtil.getConfigFileUrls(configFilesToWatch),
        FileWatchService.FileChangeEvent.CONFIG_FILE_CHANGED);
  }
}
