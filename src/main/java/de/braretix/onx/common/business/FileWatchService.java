package de.braretix.onx.common.business;

import de.braretix.onx.common.business.events.ServerEvent;

import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Watches files and posts the given event when one of them changes.
 */
public interface FileWatchService {

  enum FileChangeEvent implements ServerEvent {
    CONFIG_FILE_CHANGED, LICENSE_FILE_CHANGED
  }

  void registerWatchesFiles(@Nonnull List<URL> filesToWatch, @Nonnull FileChangeEvent eventToRaise);
}
