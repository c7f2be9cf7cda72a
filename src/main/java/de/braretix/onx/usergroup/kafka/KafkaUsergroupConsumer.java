/*
 * Applies user group messages. A message with a payload upserts that group through
 * UserGroupService. A message with no payload deletes the group whose id is the message key.
 */
package de.braretix.onx.usergroup.kafka;

import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.usergroup.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

/**
 * Kafka consumer implementation for user groups.
 */
@Component
public class KafkaUsergroupConsumer {
    private static final Logger LOG = LoggerFactory.getLogger(KafkaUsergroupConsumer.class);

    private final UserGroupService _userGroupService;

    /**
     * Package-private constructor used for injection of the single UserGroupService dependency.
     */
    KafkaUsergroupConsumer(final UserGroupService userGroupService) {
        this._userGroupService = userGroupService;
    }

    @KafkaListener(id = "just.toro.userGroupConsumer", topics = "just.people.userGroup", containerFactory = "userGroupListenerContainerFactory")
    public void listen(@Nonnull @Header("kafka_receivedMessageKey") final String key,
                       @Payload(required = false) final UserGroup json) {
        try {
            // Only the delete path parses the key. The upsert path relies on the group id inside
            // the payload and ignores the key.
            if (json == null) {
                // delete case
                final UserGroupId groupId = UserGroupId.parse(key).orElseThrow(() -> new IdParseException(key));
                _userGroupService.removeUserGroup(groupId);
            } else {
                _userGroupService.addOrUpdateUserGroup(json);
            }
        } catch (final IdParseException e) {
            // An invalid key on a delete is logged and the message is dropped. The exception is
            // not rethrown to the listener container.
            LOG.error("Skipping message because key: {} is not a valid UserGroupId.", key);
        }
    }
}
