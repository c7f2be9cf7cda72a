/*
 * Receives imported SCIM profile attributes from a Kafka topic and stores them on the matching
 * person's profile. Each record's key is the person uid. Before anything is saved, the record must
 * pass a chain of checks: the payload is present, the person exists and has a tenant, the tenant
 * has a field mapping, and the payload names the same tenant and the same mapping version. Any
 * failed check logs a message and drops the record. The JSON is parsed only after the lookups
 * succeed, so a record for an unknown person is never parsed.
 */
package de.braretix.onx.scim.kafka;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.scim.business.ScimFieldMappingService;
import de.braretix.onx.scim.model.ScimFieldMapping;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.KafkaHeaders;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class KafkaScimAttributesConsumer {

  private static final Logger LOG = LoggerFactory.getLogger(KafkaScimAttributesConsumer.class);
  private final PersonReadDataService _personReadDataService;
  private final ScimFieldMappingService _fieldMappingService;
  /**
   * Unknown JSON properties are ignored, so extra fields in the payload do not fail parsing. Only
   * the properties bound by the ScimImportedAttributes constructor are read.
   */
  private final ObjectMapper _objectMapper =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  @Autowired
  public KafkaScimAttributesConsumer(
      final PersonReadDataService personReadDataService,
      final ScimFieldMappingService fieldMappingService) {
    _personReadDataService = personReadDataService;
    _fieldMappingService = fieldMappingService;
  }

  /**
   * The Kafka record key is bound as a UUID and used as the person uid. The payload is optional,
   * so a record with a null value still reaches this method.
   */
  @KafkaListener(
          id = "just.import.scimAttributesConsumer",
          topics = "just.import.user.attributes",
          containerFactory = "scimMappedAttributesListenerContainerFactory")
  public void listen(
          @Header(KafkaHeaders.RECEIVED_KEY) final UUID key,
          @Payload(required = false) @Nullable final String json) throws JsonProcessingException {

    // A null value is only logged. No stored attributes are changed or removed.
    if (json == null) {
      LOG.error("Received an attribute mapping payload of 'null' for key {}. Unhandled case.", key);

      return;
    }

    final DBPerson person = _personReadDataService.getPersonByUid(key);
    if (person == null) {
      LOG.error("Received attribute mappings for profile with uid {}. Profile not found.", key);
      return;
    }

    final TenantId tenantId = person.getTenantId();
    if (tenantId == null) {
      LOG.error("Received attribute mappings for profile {} without tenantId.", key);
      return;
    }

    // The mapping is looked up for the person's own tenant, so the payload's tenant is checked
    // against that tenant further down.
    final ScimFieldMapping fieldMapping = _fieldMappingService.getFieldMapping(tenantId);
    if (fieldMapping == null) {
      LOG.warn("Tried importing profile attributes, but no fieldmapping exists for tenant {}", tenantId);
      return;
    }

    // Malformed JSON throws JsonProcessingException out of this listener instead of being logged
    // and skipped.
    final ScimImportedAttributes attributes = _objectMapper.readValue(json, ScimImportedAttributes.class);

    if (!fieldMapping.getTenantId().equals(attributes.getTenantId())) {
      LOG.error("Tried importing profile attributes for user with uid {}, but tenants did not match. Fieldmapping tenant: {}, " +
                      "mapped attributes tenant: {}", key, fieldMapping.getTenantId(), attributes.getTenantId());
      return;
    }

    // The versions must match exactly. For example, if the current version is 3, a payload mapped
    // with version 2 is dropped, and so is one mapped with version 4.
    if (fieldMapping.getVersion() != attributes.getFieldMappingVersion()) {
      LOG.info(
              "Ignoring imported profile attributes with outdated fieldmapping version. Received attributes mapped with fieldmapping version {} but current version is {}"
              , attributes.getFieldMappingVersion()
              , fieldMapping.getVersion()
      );
      return;
    }

    // The attributes are saved against the profile id derived from the person's id, not against
    // the Kafka key.
    _fieldMappingService.saveUpdatedProfileAttributes(attributes.getAttributes(), person.getId().asProfileId());
  }
}
