/*
 * Turns Kafka record bytes into UserGroup objects using one shared Jackson ObjectMapper. The
 * mapper ignores unknown JSON properties and reads TenantId and UserGroupId fields from JSON
 * strings through their parse methods. The mapper and its module are set up once in the static
 * initializer, before any deserialize call. configure and close do nothing. Null data yields null,
 * and malformed JSON surfaces as IllegalArgumentException.
 */
package de.braretix.onx.usergroup.kafka;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.io.IOException;
import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;

/**
 * Deserializer for user groups.
 */
public class UserGroupDeserializer implements Deserializer<UserGroup> {

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
            // disabling the failure of unknown properties to be deserialised to be resilient against new properties
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


    static {
        final SimpleModule module = new SimpleModule();
        module.addDeserializer(TenantId.class, new JsonDeserializer<>() {
            @Override
            public TenantId deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                // A string that TenantId.parse rejects makes orElseThrow fail, so the whole record
                // fails to deserialize.
                return TenantId.parse(p.getValueAsString()).orElseThrow();
            }
        });

        module.addDeserializer(UserGroupId.class, new JsonDeserializer<>() {
            @Override
            public UserGroupId deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                return UserGroupId.parse(p.getValueAsString()).orElseThrow();
            }
        });

        // Static initializers run in textual order, so JSON_MAPPER is already built when the
        // module is registered here.
        JSON_MAPPER.registerModule(module);
    }
    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        // no configuration required.
    }

    @Override
    public UserGroup deserialize(String topic, byte[] data) {
        // Null data, as on a tombstone record, returns null without parsing.
        if (data == null) {
            return null;
        }
        try {
            return JSON_MAPPER.readValue(data, UserGroup.class);
        } catch (IOException e) {
            // Jackson read errors are IOExceptions. They are rethrown unchecked because
            // Deserializer.deserialize declares no checked exceptions.
            throw new IllegalArgumentException("Failed to deserialize data to user group", e);
        }
    }

    @Override
    public void close() {
        // no closing required.
    }
}
