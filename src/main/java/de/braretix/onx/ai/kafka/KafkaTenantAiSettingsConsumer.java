/*
 * Keeps an in-memory record of which tenants have LLM settings, filled from the tenant Kafka
 * topic, and answers whether AI is enabled for a tenant. listen handles each message keyed by
 * tenant id. A payload sets the tenant's flag, and a null payload (tombstone) drops it.
 * tenantAiSettingsEnabled combines that flag with a global setting, so its answer depends on which
 * messages have been consumed so far.
 */
package de.braretix.onx.ai.kafka;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.kafka.model.TenantKafkaModel;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
public class KafkaTenantAiSettingsConsumer {

  private static final Logger LOG = LoggerFactory
      .getLogger(KafkaTenantAiSettingsConsumer.class);
  /**
   * Static and concurrent, so all instances share it while the listener thread writes and callers
   * read. True means the tenant's last record carried LLM settings; a missing entry means no
   * record was seen or a tombstone removed it.
   */
  private static final ConcurrentHashMap<TenantId, Boolean> TENANT_HAS_AI_LOGIN_DETAILS = new ConcurrentHashMap<>();

  private final Settings _settings;
  private final JucoObjectMapper _jucoObjectMapper;


  @Autowired
  public KafkaTenantAiSettingsConsumer(Settings settings, JucoObjectMapper jucoObjectMapper) {
    _settings = settings;
    _jucoObjectMapper = jucoObjectMapper;
  }

  @KafkaListener(id = "just.toro.tenantAiSettingsConsumer", idIsGroup = false, topics = "just.tenants", containerFactory = "tenantAiSettingsListenerContainerFactory")
  public void listen(@Nonnull @Header("kafka_receivedMessageKey") final String key,
      @Payload(required = false) final String json) {
    try {
      // An unparseable key gives an empty Optional, so orElseThrow raises NoSuchElementException.
      // The catch below logs it and the map is left unchanged.
      final TenantId tenantId = TenantId.parse(key).orElseThrow();
      if (json == null) {
        // tombstone case
        TENANT_HAS_AI_LOGIN_DETAILS.remove(tenantId);
      } else {
        final TenantKafkaModel tenantKafkaModel =
            _jucoObjectMapper.readValue(json, TenantKafkaModel.class);
        // Only whether LLM settings are present is kept, not their content; a later record for the
        // same tenant overwrites the flag.
        TENANT_HAS_AI_LOGIN_DETAILS.put(tenantId, tenantKafkaModel.getLlmSettings() != null);
      }

    } catch (IOException | NoSuchElementException e) {
      LOG.error("Failed to deserialize tenant data: {}", e.getLocalizedMessage());
    }
  }

  public boolean tenantAiSettingsEnabled(TenantId tenantId) {
    // Boolean.TRUE.equals returns false for a missing entry instead of failing on unboxing, so
    // unknown tenants count as not enabled.
    return _settings.isAiAssistantAllowed() && Boolean.TRUE
        .equals(TENANT_HAS_AI_LOGIN_DETAILS.get(tenantId));
  }

}
