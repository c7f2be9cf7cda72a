/*
 * Listens to the same "just.tenants" topic as TenantConsumerImpl but acts only on tombstone
 * records, removing the deleted tenant's import files through ImportCleanupService. Non-null
 * values are ignored. A tombstone whose key cannot be parsed is logged and skipped.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.migration.business.ImportCleanupService;

import java.util.NoSuchElementException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Spring registers this component only when the property justconnect.cluster.position equals
 * PRIMARY, so instances at any other cluster position never run this cleanup.
 */
@Component
@ConditionalOnProperty(name = "justconnect.cluster.position", havingValue = "PRIMARY")
@ParametersAreNonnullByDefault
public class TenantImportCleanupConsumerImpl extends AbstractKafkaConsumer<String, String>
{
    private static final Logger LOG = LoggerFactory.getLogger( TenantImportCleanupConsumerImpl.class );

    private final ImportCleanupService _importCleanupService;

    @Autowired
    public TenantImportCleanupConsumerImpl(
        final KafkaConfigurationProvider configProvider,
        final TransactionHelper transactionHelper,
        final ImportCleanupService importCleanupService )
    {
        // Uses a consumer name distinct from TenantConsumerImpl's, on the same topic.
        super( configProvider.stringConsumer("just.toro.TenantImportCleanupConsumer"), transactionHelper, "just.tenants" );
        _importCleanupService = importCleanupService;
    }

    @Override
    protected Logger getLog( )
    {
        return LOG;
    }

    @Override
    protected void process( final ConsumerRecords<String, String> records, final KafkaConsumerContext context )
    {
        for ( final ConsumerRecord<String, String> record : records )
        {
            try
            {
                // The key is parsed only for tombstones, so a malformed key on a non-null record
                // passes without a warning.
                if ( record.value( ) == null )
                {
                    // delete transaction
                    final TenantId tenantId = TenantId.parse( record.key( ) ).orElseThrow( );
                    _importCleanupService.removeImportFiles( tenantId );
                }
            }
            catch ( final NoSuchElementException | IdParseException ex )
            {
                // Unlike TenantConsumerImpl, this logs the whole record rather than just its key.
                // A failed key parse skips only this record.
                LOG.warn( String.format( "Skipping record. Could not parse record key to TenantId. %s", record ), ex );
            }
        }
    }
}
