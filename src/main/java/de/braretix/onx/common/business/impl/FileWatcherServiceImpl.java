/*
 * Polls groups of URLs on a fixed delay and posts a group's event on the JCEventBus when one of
 * its files appears, disappears, or reports a newer last-modified time. registerWatchesFiles adds
 * groups to a copy-on-write list, which the scheduled task iterates on every run, so groups can be
 * added while a check is running. Per-file existence and per-group last-modified time live in the
 * nested FileData and FilesToWatch objects, and only the check updates them.
 */
package de.braretix.onx.common.business.impl;

import com.google.common.collect.FluentIterable;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class FileWatcherServiceImpl implements FileWatchService {

  private static final Logger LOG = LoggerFactory.getLogger(FileWatcherServiceImpl.class);

  /**
   * Delay between the end of one check and the start of the next: one minute.
   */
  private static final long CHECK_INTERVALL_IN_MS = 60000;

  private final List<FilesToWatch> _watches;
  private final JCEventBus _eventBus;

  @Autowired
  public FileWatcherServiceImpl(final JCEventBus eventBus,
      @Qualifier("fileWatchScheduler") final TaskScheduler taskScheduler) {
    _eventBus = eventBus;
    // Copy-on-write, so registrations from other threads never disturb the scheduled loop while it
    // iterates.
    _watches = new CopyOnWriteArrayList<>();
    // Polling is scheduled as soon as the bean is constructed, even before any group is
    // registered.
    taskScheduler.scheduleWithFixedDelay(new Runnable() {
      @Override
      public void run() {
        for (FilesToWatch filesToWatch : _watches) {
          checkFilesChanged(filesToWatch);
        }
      }
    }, CHECK_INTERVALL_IN_MS);
  }

  @ParametersAreNonnullByDefault
  private static class FileData {
    private static final NullPermeableFunction<URL, FileData> FROM_URL =
        new NullPermeableFunction<URL, FileData>() {
          @Override
          protected FileData applySafe(final URL input) {
            return new FileData(input);
          }
        };
    private final URL _url;
    /**
     * Null means not yet checked, so the first check records a state without counting it as an
     * addition or removal.
     */
    private Boolean _fileExists;

    public FileData(final URL url) {
      _url = url;
    }

    @Nonnull
    public URL getUrl() {
      return _url;
    }

    @CheckForNull
    public Boolean getFileExists() {
      return _fileExists;
    }

    public void setFileExists(@Nullable final Boolean fileExists) {
      _fileExists = fileExists;
    }
  }

  @ParametersAreNonnullByDefault
  private static class FilesToWatch {
    private final List<FileData> _filesToWatch;
    private long _lastModified;
    private final FileWatchService.FileChangeEvent _eventToRaise;

    public FilesToWatch(final List<URL> filesToWatch, final FileChangeEvent eventToRaise) {
      _filesToWatch = FluentIterable.from(filesToWatch).transform(FileData.FROM_URL).toList();
      _eventToRaise = eventToRaise;
      // Using the registration time as the baseline means files last modified before registration
      // raise no event on the first check.
      _lastModified = System.currentTimeMillis();
    }

    @Nonnull
    public List<FileData> getFilesToWatch() {
      return _filesToWatch;
    }

    @Nonnull
    public FileWatchService.FileChangeEvent getEventToRaise() {
      return _eventToRaise;
    }

    public long getLastModified() {
      return _lastModified;
    }

    public void setLastModified(final long lastModified) {
      _lastModified = lastModified;
    }
  }

  private void checkFilesChanged(final FilesToWatch filesToWatch) {
    // Newest last-modified value among the files that could be opened in this pass; it stays 0 if
    // none could be opened.
    long currentLastModified = 0;
    boolean fileAddedOrRemoved = false;
    for (FileData file : filesToWatch.getFilesToWatch()) {
      InputStream in = null;
      try {
        final URLConnection conn = file.getUrl().openConnection();
        boolean fileExists = false;
        if (conn != null) {
          conn.setUseCaches(false);
          try {
            in = conn.getInputStream();
            // Keeps the maximum, e.g. files reporting 1000 and 2500 leave 2500.
            if (conn.getLastModified() > currentLastModified) {
              currentLastModified = conn.getLastModified();
            }
            fileExists = true;
          } catch (final FileNotFoundException fileNotFound) {
            fileExists = false;
          }
        }
        final Boolean exists = file.getFileExists();
        // Only a change from a known earlier state counts; going from null to either value is just
        // the first observation.
        if (exists != null && exists != fileExists) {
          fileAddedOrRemoved = true;
        }
        file.setFileExists(fileExists);
      } catch (final IOException e) {
        LOG.error("Error while watching files - " + e.getMessage(), e);
      } finally {
        IOUtils.closeQuietly(in);
      }
    }

    // Example: stored time 5000 and a file now reports 7000, so the event is posted and 7000 is
    // stored. If a file disappears while the others are older, the event is still posted and the
    // stored time becomes the current maximum, which may be lower.
    if (fileAddedOrRemoved || currentLastModified > filesToWatch.getLastModified()) {
      filesToWatch.setLastModified(currentLastModified);
      LOG.info("File changed on the filesystem, raise event {}",
          filesToWatch.getEventToRaise().name());
      _eventBus.post(filesToWatch.getEventToRaise());
    }
  }

  @Override
  public void registerWatchesFiles(final List<URL> filesToWatch,
      final FileChangeEvent eventToRaise) {
    // Each call adds a separate group, even when the same URLs are already watched.
    _watches.add(new FilesToWatch(filesToWatch, eventToRaise));
  }
}
