/*
 * Receives keyed app-config messages from a Kafka topic and sends each one to AdaAppConfigService
 * according to the message key. Keys for external apps and for other apps either delete a config,
 * when the payload is null, or save one, after the JSON is mapped to the matching DTO. The
 * position-update key always parses its payload and saves the positions. A single static
 * ObjectMapper is shared by all calls. Unknown keys and JSON that cannot be read are logged, and
 * the message is then dropped.
 */
package de.braretix.onx.ada.kafka;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.ada.model.AdaExternalAppConfigDto;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

@Component
public class KafkaAdaAppConfigKafkaConsumer {
    public static final String EXTERNAL_APP_PREFIX = "APP,EXTERNAL_";
    public static final String APP_PREFIX = "APP,";
    public static final String APP_POSITION_UPDATE_KEY = "APP_POSITION_UPDATE";

    /**
     * Built once and reused for every message. JSON fields that the DTO classes do not declare are
     * ignored rather than rejected, so extra fields in a message do not stop deserialization.
     */
    private static final ObjectMapper JSON_MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Logger LOG = LoggerFactory.getLogger(KafkaAdaAppConfigKafkaConsumer.class);

    private final AdaAppConfigService _adaAppConfigService;

    /**
     * Package-private constructor taking the single collaborator. Spring supplies the service when
     * it creates this component.
     */
    KafkaAdaAppConfigKafkaConsumer(final AdaAppConfigService adaAppConfigService) {
        _adaAppConfigService = adaAppConfigService;
    }

    /**
     * Listens to the {@code just.appConfig} topic and passes received app configs to the service.
     *
     * @param key        The key contains the app ID, to which configuration the json belongs.
     *                   The key can be of the form <code>APP,&lt;appId&gt;</code>,
     *                   <code>APP,EXTERNAL_&lt;uuid&gt;</code> or <code>APP_POSITION_UPDATE</code>.
     * @param json       The data in a json string format.
     *                   When value is null for an app key, the app config is deleted.
     */
    @SuppressWarnings("unused")
    @KafkaListener(id = "just.toro.appConfigConsumer",
            topics = "just.appConfig",
            containerFactory = "adaAppConfigListenerContainerFactory")
    public void listen(
            @Nonnull @Header("kafka_receivedMessageKey") final String key,
            @Payload(required = false) final String json) {
        try {
            // This check must come before the APP_PREFIX check, because a key such as
            // "APP,EXTERNAL_x" also starts with "APP,". If the order were swapped, external-app
            // messages would be deserialized as core-app configs.
            if (key.startsWith(EXTERNAL_APP_PREFIX)) {
                if (json == null) {
                    // A null payload acts as a tombstone. The whole key, prefix included, becomes
                    // the id of the config to delete.
                    _adaAppConfigService.deleteExternalAppConfig(AdaAppId.fromString(key));
                } else {
                    _adaAppConfigService.saveAppConfig(JSON_MAPPER.readValue(json, AdaExternalAppConfigDto.class));
                }
            } else if (key.startsWith(APP_PREFIX)) {
                if (json == null) {
                    // Any key starting with "APP," that is not external is treated as a core app.
                    // The key string itself is not validated beyond its prefix.
                    _adaAppConfigService.deleteCoreAppConfig(AdaAppId.fromString(key));
                } else {
                    _adaAppConfigService.saveAppConfig(JSON_MAPPER.readValue(json, AdaCoreAppConfigDto.class));
                }
            } else if (key.equals(APP_POSITION_UPDATE_KEY)) {
                // There is no delete branch here: the payload is always parsed as a positions list
                // for one tenant.
                _adaAppConfigService.saveAppsPositions(JSON_MAPPER.readValue(json, AdaAppConfigPositionsDto.class));
            } else {
                LOG.error("Skipping message because key: {} is not a valid AppId.", key);
            }
        } catch (IOException e) {
            // Only IOException is caught. The method then returns normally, so the failure is
            // logged with its message but does not reach the listener container.
            LOG.error("Failed to deserialize data to app config: {}", e.getLocalizedMessage());
        }
    }

}
