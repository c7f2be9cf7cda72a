/*
 * Consumes batches of membership records whose key is "<userGroupId>@<profileId>" and whose value
 * is a boolean string. It folds each batch into one table of group/person flags, splits that table
 * into additions and removals, and hands each set to UserGroupService. Because the table holds one
 * cell per group/person pair, a later record for the same pair overwrites an earlier one in
 * iteration order. Only the last flag seen in the batch is therefore written. Records whose keys
 * cannot be parsed are logged and skipped without stopping the rest of the batch.
 */
package de.braretix.onx.usergroup.kafka;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.usergroup.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

/**
 * Kafka consumer for user group memberships.
 */
@Component
@ParametersAreNonnullByDefault
public class KafkaUserGroupMemberConsumer {
    private static final Logger LOG = LoggerFactory.getLogger(KafkaUserGroupMemberConsumer.class);

    private final UserGroupService _userGroupService;

    @Autowired
    public KafkaUserGroupMemberConsumer(final UserGroupService userGroupService) {
        this._userGroupService = userGroupService;
    }

    /**
     * Each call receives a whole ConsumerRecords batch, so the database writes below happen once
     * per batch rather than once per record.
     */
    @KafkaListener(id = "just.toro.userGroupMemberConsumer", topics = "just.people.userGroupMembers", containerFactory = "userGroupMemberListenerContainerFactory")
    public void listen(final ConsumerRecords<String, String> records) {
        final Table<UserGroupId, PersonId, Boolean> userGroupMemberships = HashBasedTable.create();
        records.forEach(record -> {
            try {
                // Aggregate the membership entries of the whole batch, so they can be written together afterwards.
                // The key has the form "<userGroupId>@<profileId>".
                final String key = record.key();
                // The key is split at the first '@': for "g1@p1" the group part is "g1" and the
                // profile part is "p1". A key without '@' is only warned about, not treated as an
                // error.
                final int indexOfAt = key.indexOf('@');
                if (indexOfAt == -1) {
                    LOG.warn(String.format(
                            "Unable to parse record key '%s'. This might be okay as the key format has been changed. Skip this record.",
                            key));
                    return;
                }
                final Optional<UserGroupId> groupId = UserGroupId.parse(key.substring(0, indexOfAt));
                final ProfileId profileId = ProfileId.parse(key.substring(indexOfAt + 1));
                if (profileId == null || groupId.isEmpty()) {
                    // Throwing here lets the catch below log the record and continue with the next
                    // one.
                    throw new IdParseException(String.format("Unable to parse record key '%s'", key));
                }
                final PersonId personId = profileId.asPersonId();
                // A null value, or any text other than "true" in any letter case, yields false and
                // so becomes a removal.
                userGroupMemberships.put(groupId.get(), personId,
                        record.value() != null && Boolean.parseBoolean(record.value()));
            } catch (final IdParseException exp) {
                LOG.error(String.format(
                        "Failed to update user group membership with key '%s' and value '%s'. Skip this record.",
                        record.key(), record.value()), exp);
            }
        });

        final ImmutableSetMultimap.Builder<UserGroupId, PersonId> membersToAdd = ImmutableSetMultimap.builder();
        final ImmutableSetMultimap.Builder<UserGroupId, PersonId> membersToRemove = ImmutableSetMultimap.builder();
        userGroupMemberships.cellSet().forEach(cell -> {
            final UserGroupId userGroupId = cell.getRowKey();
            final PersonId personId = cell.getColumnKey();
            if (userGroupId == null || personId == null) {
                return;
            }
            if (cell.getValue() != null && cell.getValue()) {
                membersToAdd.put(userGroupId, personId);
            } else {
                membersToRemove.put(userGroupId, personId);
            }
        });
        // Additions are written before removals. Each call does nothing for an empty set and
        // otherwise runs its inserts or deletes inside a separate doInTransactionWithoutResult
        // call.
        _userGroupService.addUserGroupMemberships(membersToAdd.build());
        _userGroupService.removeUserGroupMemberships(membersToRemove.build());
    }
}
