/*
 * Serializes a tenant's ScimFieldMapping to JSON and sends it to a Kafka topic keyed by the tenant
 * id. The Kafka producer may be absent, and then publishing does nothing. The send is
 * asynchronous, and publish returns without waiting for it. Send failures surface only through the
 * logging callback, and serialization failures are logged and swallowed, so callers never see an
 * error.
 */
package de.braretix.onx.scim.kafka;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.model.ScimFieldMapping;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ScimFieldMappingProducer {

  private static final Logger LOG = LoggerFactory.getLogger(ScimFieldMappingProducer.class);

  /**
   * This callback is shared by every send. A non-null exception means the record was not
   * published. The failure is only logged and the record is not retried.
   */
  private static final Callback LOG_ERROR_CALLBACK = new Callback() {
    @Override
    public void onCompletion(final RecordMetadata metadata, @Nullable final Exception exception) {
      if (exception != null) {
        LOG.error("Could not publish scim fieldMapping", exception);
      }
    }
  };

  private final ObjectMapper _objectMapper;
  /**
   * The constructor accepts null here, so every use of this field must check for null first.
   */
  @CheckForNull
  private final Producer<String, String> _producer;

  @Autowired
  public ScimFieldMappingProducer(
          @Nullable final Producer<String, String> producer,
          final ObjectMapper objectMapper) {
    _producer = producer;
    _objectMapper = objectMapper;
  }

  public void publish(final TenantId tenantId, final ScimFieldMapping fieldMapping) {
    send(tenantId, fieldMapping);
  }


  private void send(TenantId key, ScimFieldMapping fieldMapping) {
    if (_producer != null) {
      try {
        // The key is the tenant id's string form, so every mapping published for one tenant
        // carries the same record key.
        _producer.send(new ProducerRecord<>(
                "just.import.fieldMapping",
                key.toString(),
                _objectMapper.writeValueAsString(fieldMapping)
        ), LOG_ERROR_CALLBACK);
      } catch (JsonProcessingException ex) {
        // Nothing is sent for this mapping, and the caller is not told.
        LOG.error(ex.getMessage(), ex);
      }
    }
  }
}
