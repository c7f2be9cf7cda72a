package de.braretix.onx.common.business;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Where the storage server keeps its files: a base URL (or a local directory).
 */
@Component
public class StorageServerConfig {

  private final String _storageServerUrl;

  public StorageServerConfig(@Value("${storageServerUrl}") final String storageServerUrl) {
    _storageServerUrl = StringUtils.removeEnd(storageServerUrl, "/");
  }

  /**
   * The base URL joined with the relative path by one slash.
   */
  @Nonnull
  public String getUrlWithPath(@Nonnull final String relPath) {
    return _storageServerUrl + "/" + StringUtils.removeStart(relPath, "/");
  }
}
