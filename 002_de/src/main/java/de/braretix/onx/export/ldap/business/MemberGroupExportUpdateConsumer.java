/*
 * Consumes member-group update records from a Kafka topic and hands each one to every configured
 * LDAP group exporter. The record key is parsed into an entity id and the value into an update
 * action. The entity and its newest version are then loaded; if either is missing the record is
 * logged and skipped. Updates for archived entities are dropped unless the action is ARCHIVE.
 * Exporters run in list order for each record, and an export failure is logged with the record
 * offset and rethrown, which ends processing of the batch.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.export.ldap.model.MemberGroupExportException;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateKafkaKey;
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
 * Processes member group update from Kafka
 */
@ParametersAreNonnullByDefault
public class MemberGroupExportUpdateConsumer extends AbstractKafkaConsumer<String, String> {

    /**
     * Must match the topic declared by memberGroupUpdatesTopic in KafkaTopicConfiguration; it is
     * handed to the superclass constructor.
     */
    static final String TOPIC = "just.export.memberGroupUpdates";

    private static final Logger LOG = LoggerFactory.getLogger(MemberGroupExportUpdateConsumer.class);
    private final EntityService _entityService;
    private final EntityVersionService _entityVersionService;
    private final ImmutableList<LDAPMemberGroupExporter> _memberGroupExporters;

    public MemberGroupExportUpdateConsumer(TransactionHelper transactionHelper,
            KafkaConfigurationProvider kafkaConfigurationProvider,
            EntityService entityService,
            EntityVersionService entityVersionService,
            List<LDAPMemberGroupExporter> memberGroupExporters) {
        // Obtains a String/String consumer from the provider under this fixed identifier and
        // delegates to the constructor below.
        this(kafkaConfigurationProvider.stringConsumer("just.toro.MemberGroupExportUpdateConsumer"),
                transactionHelper, entityService, entityVersionService, memberGroupExporters);
    }

    /**
     * Lets tests inject their own consumer, which may be null.
     */
    @VisibleForTesting
    MemberGroupExportUpdateConsumer(@Nullable Consumer<String, String> consumer,
            TransactionHelper transactionHelper,
            EntityService entityService,
            EntityVersionService entityVersionService,
            List<LDAPMemberGroupExporter> memberGroupExporters) {
        super(consumer, transactionHelper, TOPIC);
        _entityService = entityService;
        _entityVersionService = entityVersionService;
        // Copying freezes the exporter list, so later changes to the caller's list do not reach
        // this consumer; a null element makes the copy throw.
        _memberGroupExporters = ImmutableList.copyOf(memberGroupExporters);
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected void process(ConsumerRecords<String, String> records, final KafkaConsumerContext context)
            throws MemberGroupExportException {
        records.forEach(record -> {

            final MemberGroupUpdateKafkaKey key = MemberGroupUpdateKafkaKey
                    .parse(record.key());
            final EntityId entityId = key.getEntityId();
            // Enum valueOf throws for a value that names no action, and that exception leaves the
            // lambda outside the try below.
            MemberGroupUpdateAction memberGroupUpdateAction = MemberGroupUpdateAction.valueOf(record.value());

            DBEntity entity = _entityService.getById(entityId);
            EntityVersion newestVersion = _entityVersionService
                    .getNewestVersionWithStatus(entityId, ImmutableSet.of());

            // Both lookups must succeed before anything is exported; a missing one only logs a
            // warning and moves on to the next record.
            if (entity == null || newestVersion == null) {
                LOG.warn("Could not export non existent entity " + entityId);
                return;
            }

            // Example: an archived newest version with action ARCHIVE gives false, so the archive
            // is exported; archived with any other action gives true and the record is skipped; a
            // version that is not archived is exported for every action.
            boolean ignoreUpdateEvent = newestVersion.getStatus().isArchived()
                    && memberGroupUpdateAction != MemberGroupUpdateAction.ARCHIVE;
            if (ignoreUpdateEvent) {
                return;
            }

            try {
                _memberGroupExporters
                        .forEach(exporter -> exporter.processEntityUpdate(entity, memberGroupUpdateAction));
            } catch (MemberGroupExportException e) {
                LOG.error("Processing record with offset " + record.offset()
                        + " failed. Could not process entity update "
                        + memberGroupUpdateAction
                        + " "
                        + key,
                        e);
                throw e;
            }
        });
    }
}
