/*
 * Reads tenant records from the "just.tenants" Kafka topic, keyed by tenant id, and applies them
 * locally. A null value is a tombstone that deletes the tenant, and the deletion's follow-up work
 * waits until the consumer's transaction commits. Any other value is JSON, read into
 * TenantKafkaModel and passed on to the tenant, theme, invitation and tracking services. A record
 * whose key or value cannot be parsed is logged and skipped, and the rest of the batch carries on.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.kafka.model.TenantKafkaModel;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;
import de.braretix.onx.tracking.TrackingService;

import java.util.NoSuchElementException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy( false )
@ParametersAreNonnullByDefault
public class TenantConsumerImpl extends AbstractKafkaConsumer<String, String>
{
    private static final Logger LOG = LoggerFactory.getLogger( TenantConsumerImpl.class );

    private final TenantService _tenantService;
    private final ThemeService _themeService;
    private final TenantInvitationService _tenantInvitationService;
    private final TrackingService _trackingService;
    private final JucoObjectMapper _jucoObjectMapper;

    @Autowired
    public TenantConsumerImpl(
        final KafkaConfigurationProvider configProvider,
        final TransactionHelper transactionHelper,
        final TenantService tenantService,
        final ThemeService themeService,
        final TenantInvitationService tenantInvitationService,
        final TrackingService trackingService,
        final JucoObjectMapper jucoObjectMapper )
    {
        // Passes a consumer name and the topic to the base consumer.
        // TenantImportCleanupConsumerImpl reads the same topic under a different consumer name.
        super( configProvider.stringConsumer( "just.toro.TenantConsumer" ), transactionHelper, "just.tenants" );
        _tenantService = tenantService;
        _themeService = themeService;
        _tenantInvitationService = tenantInvitationService;
        _trackingService = trackingService;
        _jucoObjectMapper = jucoObjectMapper;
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
                // orElseThrow raises NoSuchElementException when parsing yields no id, and parse
                // may throw IdParseException. Both are caught below and skip only this record.
                final TenantId tenantId = TenantId.parse( record.key( ) ).orElseThrow( );
                if ( record.value( ) == null )
                {
                    // delete transaction
                    final AfterCommitCallback<Object> deletionCallback = _tenantService.deleteTenant( tenantId );
                    // The tenant row is deleted now, inside the current transaction. The deletion
                    // callback and the success log are handed to context.afterCommit, so they run
                    // after the commit rather than mid-transaction.
                    context.afterCommit( ( ) -> {
                        deletionCallback.afterCommit( );
                        LOG.info( "Tenant '{}' successfully deleted.", record.key( ) );
                    } );
                    // Skips the upsert path below, which would otherwise try to parse the null
                    // value as JSON.
                    continue;
                }
                final TenantKafkaModel tenantKafkaModel = _jucoObjectMapper.readValue( record.value( ), TenantKafkaModel.class );
                // The logo id comes from the optional theme block; without a theme, the tenant is
                // stored with a null logo id.
                _tenantService.createOrUpdateTenant( tenantId, tenantKafkaModel.getName( ),
                    tenantKafkaModel.getTheme( ) != null ? tenantKafkaModel.getTheme( ).getLogoId( ) : null,
                    tenantKafkaModel.getDeeplKey( ) );
                // Each colour entry is written as its own theme attribute, so a record with three
                // colours makes three upsert calls. Keys not in the map get no call.
                tenantKafkaModel.getTenantColors( ).forEach( ( key, value ) -> _themeService.upsertTenantThemeAttribute( tenantId, key, value ) );

                final String invitationCode = tenantKafkaModel.getInvitationCode( );
                _tenantInvitationService.setTenantInvitationCode( invitationCode, tenantId );

                final TenantKafkaModel.TrackingSettingsKafkaModel trackingSettings = tenantKafkaModel.getTrackingSettings( );
                // Absent tracking settings are written as null, not skipped. A record without them
                // therefore replaces earlier settings with null instead of leaving them in place.
                if ( trackingSettings != null )
                {
                    _trackingService.setTrackingSettingsUnauthorized( tenantId, trackingSettings.toTrackingSettings( ) );
                }
                else
                {
                    _trackingService.setTrackingSettingsUnauthorized( tenantId, null );
                }
            }
            catch ( final JsonProcessingException jsonProcessingException )
            {
                // the record value may hold API keys, so only the key is logged
                LOG.warn( String.format( "Skipping record. Could not parse record value to TenantKafkaModel. %s", record.key( ) ), jsonProcessingException );
            }
            catch ( final NoSuchElementException | IdParseException ex )
            {
                // Exceptions of any other type are not caught here and propagate out of process.
                LOG.warn( String.format( "Skipping record. Could not parse record key to TenantId. %s", record.key( ) ), ex );
            }
        }
    }
}
