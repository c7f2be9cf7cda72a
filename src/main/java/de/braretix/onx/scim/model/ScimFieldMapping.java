/*
 * Immutable, versioned field mapping for one tenant. Jackson writes it through the annotated
 * fields, which is how the producer turns it into JSON. The consumer compares the version and
 * tenant with incoming attribute payloads.
 */
package de.braretix.onx.scim.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Multimap;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Instant;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ScimFieldMapping {

  /**
   * The consumer accepts imported attributes only when their mapping version equals this value
   * exactly.
   */
  @JsonProperty("version")
  private final int _version;
  @JsonProperty("tenantId")
  private final TenantId _tenantId;
  @JsonProperty("mapping")
  private final Multimap<String, String> _mapping;
  @JsonProperty("createdAt")
  private final Instant _createdAt;
  @JsonProperty("createdBy")
  private final ProfileId _createdBy;

  /**
   * The tenant comes before the version here, which is the reverse of the field declaration order.
   */
  public ScimFieldMapping(final TenantId tenantId,
                          final int version,
                          final Multimap<String, String> mapping,
                          final Instant createdAt,
                          final ProfileId createdBy) {
    _tenantId = tenantId;
    _version = version;
    _mapping = mapping;
    _createdAt = createdAt;
    _createdBy = createdBy;
  }

  public int getVersion() {
    return _version;
  }

  @Nonnull
  public TenantId getTenantId() {
    return _tenantId;
  }

  @Nonnull
  public Multimap<String, String> getMapping() {
    return _mapping;
  }

  @Nonnull
  public Instant getCreatedAt() {
    return _createdAt;
  }

  @Nonnull
  public ProfileId getCreatedBy() {
    return _createdBy;
  }
}
