/*
 * Immutable holder for the attributes payload that the Kafka consumer parses. Jackson builds it
 * through the annotated constructor, which wraps the raw tenant UUID in a TenantId. The consumer
 * compares that TenantId and the version against the tenant's current field mapping.
 */
package de.braretix.onx.scim.kafka;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ScimImportedAttributes {
    private final int _fieldMappingVersion;
    private final TenantId _tenantId;
    private final Map<String, String> _attributes;

    @JsonCreator
    public ScimImportedAttributes(@JsonProperty("fieldMappingVersion") final int fieldMappingVersion,
                                  @JsonProperty("tenantId") final UUID tenantId,
                                  @JsonProperty("attribute") final Map<String, String> attributes) {
        _fieldMappingVersion = fieldMappingVersion;
        _tenantId = new TenantId(tenantId);
        _attributes = attributes;
    }

    public int getFieldMappingVersion() {
        return _fieldMappingVersion;
    }

    @Nonnull
    public Map<String, String> getAttributes() {
        // The stored map is returned directly, so callers see the same instance Jackson created.
        return _attributes;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }
}
