/*
 * Binds the storageserver.response-cache settings to a non-negative TTL and a maximum weight for
 * cached storage server responses.
 */
package de.braretix.onx.storage.business.impl;

import java.time.Duration;

import org.hibernate.validator.constraints.time.DurationMin;
import org.jspecify.annotations.NonNull;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.unit.DataSize;

/**
 * Configuration properties for storage. Configures the cache for storage server responses.
 */
@ConfigurationProperties(prefix = "storageserver.response-cache")
public record StorageCacheProperties(
    @DurationMin(millis = 0) @NonNull Duration ttl, @NonNull DataSize maxWeight) {

  /**
   * An explicit accessor receives no annotations from the record component, so the zero-minimum
   * duration constraint is declared again here.
   */
  @Override
  @DurationMin(millis = 0)
  public @NonNull Duration ttl() {
    return ttl;
  }
}
