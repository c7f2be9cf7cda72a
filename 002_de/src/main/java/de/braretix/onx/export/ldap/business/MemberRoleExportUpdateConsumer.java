/*
 * Consumes member-role update records from Kafka and forwards each to every configured exporter as
 * a member update for one person, entity and role. The record key carries entity id, person id and
 * role, and the value names the action. The entity and its newest version are loaded first, and if
 * either is missing the record is logged and skipped. Role updates for an entity whose newest
 * version is archived are dropped whatever the action. An export failure is logged with the offset
 * and rethrown, ending the batch.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.export.ldap.model.MemberGroupExportException;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateKafkaKey;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes member role update from Kafka
 */
@ParametersAreNonnullByDefault
public class MemberRoleExportUpdateConsumer extends AbstractKafkaConsumer<String, String> {

    /**
     * Must match the topic declared by memberRoleUpdatesTopic in KafkaTopicConfiguration.
     */
    static final String TOPIC = "just.export.memberRoleUpdates";

    private static final Logger LOG = LoggerFactory.getLogger(MemberRoleExportUpdateConsumer.class);
    private final EntityService _entityService;
    private final EntityVersionService _entityVersionService;
    /**
     * The same exporter type as the group consumer uses, called here through processMemberUpdate
     * instead of processEntityUpdate.
     */
    private final ImmutableList<LDAPMemberGroupExporter> _memberRoleExporters;

    public MemberRoleExportUpdateConsumer(TransactionHelper transactionHelper,
            KafkaConfigurationProvider kafkaConfigurationProvider,
            EntityService entityService,
            EntityVersionService entityVersionService,
            List<LDAPMemberGroupExporter> memberGroupExporters) {
        // Obtains the consumer from the provider under this identifier and delegates to the
        // test-visible constructor.
        this(kafkaConfigurationProvider.stringConsumer("just.toro.MemberRoleExportUpdateConsumer"),
                transactionHelper,
                entityService,
                entityVersionService,
                memberGroupExporters);
    }

    @VisibleForTesting
    MemberRoleExportUpdateConsumer(@Nullable Consumer<String, String> consumer,
            TransactionHelper transactionHelper,
            EntityService entityService,
            EntityVersionService entityVersionService,
            List<LDAPMemberGroupExporter> memberGroupExporters) {
        super(consumer, transactionHelper, TOPIC);
        _entityService = entityService;
        _entityVersionService = entityVersionService;
        // Copied into an immutable list so the caller's list cannot change it later.
        _memberRoleExporters = ImmutableList.copyOf(memberGroupExporters);
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected void process(ConsumerRecords<String, String> records, final KafkaConsumerContext context)
            throws MemberGroupExportException {
        records.forEach(record -> {

            final MemberRoleUpdateKafkaKey key = MemberRoleUpdateKafkaKey
                    .parse(record.key());
            final EntityId entityId = key.getEntityId();
            final PersonId personId = key.getPersonId();
            final EntityMemberRole entityMemberRole = key.getEntityMemberRole();
            // An unknown or null value makes valueOf throw before any lookup, outside the try
            // below.
            MemberRoleUpdateAction memberRoleUpdateAction = MemberRoleUpdateAction.valueOf(record.value());

            DBEntity entity = _entityService.getById(entityId);
            EntityVersion newestVersion = _entityVersionService.getNewestVersionWithStatus(entityId,
                    ImmutableSet.of());

            if (entity == null || newestVersion == null) {
                LOG.warn("Could not export non existent entity " + entityId);
                return;
            }

            try {
                // The filter ignores the exporter and tests only the entity's status, so either
                // every exporter runs or none does; unlike the group consumer there is no
                // exception for an archive action.
                _memberRoleExporters.stream()
                        .filter(exporter -> !newestVersion.getStatus().isArchived())
                        .forEach(exporter -> exporter.processMemberUpdate(entity, personId, entityMemberRole,
                                memberRoleUpdateAction));
            } catch (MemberGroupExportException e) {
                // Rethrowing from within the stream stops the remaining exporters for this record
                // and the remaining records of the batch.
                LOG.error("Processing record with offset " + record.offset()
                        + " failed. Could not process member update "
                        + memberRoleUpdateAction
                        + " "
                        + key,
                        e);
                throw e;
            }
        });
    }
}
