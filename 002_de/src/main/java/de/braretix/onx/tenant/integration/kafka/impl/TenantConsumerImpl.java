/*
 * Keeps local tenant data in step with a Kafka topic of tenant records, one record at a time. Each
 * record key is parsed into a TenantId. A record with no value deletes that tenant. Otherwise the
 * JSON value is read into a TenantKafkaModel and then applied in order: the tenant name, logo and
 * DeepL key, then the theme colours, the invitation code and the tracking settings. Records whose
 * key or value cannot be parsed are logged and skipped, and the loop goes on with the next record
 * in the batch.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.braretix.onx.common.rest.JucoObjectMapper;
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
@Lazy(false)
@ParametersAreNonnullByDefault
public class TenantConsumerImpl extends AbstractKafkaConsumer<String, String> {

    private static final String TENANTS_TOPIC = "just.tenants";
    private static final Logger LOG = LoggerFactory.getLogger(TenantConsumerImpl.class);
    private final TenantService _tenantService;
    private final ThemeService _themeService;
    private final TenantInvitationService _tenantInvitationService;
    private final TrackingService _trackingService;
    private final JucoObjectMapper _jucoObjectMapper;

    @Autowired
    public TenantConsumerImpl(final KafkaConfigurationProvider configProvider,
                              final TransactionHelper transactionHelper,
                              final TenantService tenantService,
                              final ThemeService themeService,
                              final TenantInvitationService tenantInvitationService,
                              final TrackingService trackingService,
                              final JucoObjectMapper jucoObjectMapper) {
        // The consumer from the configuration provider, the transaction helper and the topic name
        // go to the base class, which hands batches to process below.
        super(configProvider.stringConsumer("just.toro.TenantConsumer"), transactionHelper, TENANTS_TOPIC);

        _tenantService = tenantService;
        _themeService = themeService;
        _tenantInvitationService = tenantInvitationService;
        _trackingService = trackingService;
        _jucoObjectMapper = jucoObjectMapper;
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext context) {
        // Each record is handled in its own try block, so one bad record does not stop the rest of
        // the batch. Exceptions other than the three caught types leave process and end the loop.
        for (final ConsumerRecord<String, String> record : records) {
            try {
                // When parse returns empty, orElseThrow throws NoSuchElementException, and the
                // last catch handles it as an unparsable key.
                final TenantId tenantId = TenantId.parse(record.key()).orElseThrow();

                // a record without value deletes the tenant
                if (record.value() == null) {
                    _tenantService.deleteTenant(tenantId);
                } else {
                    // A value that cannot be mapped throws JsonProcessingException. The tenant id
                    // used from here on comes from the record key, not from the model's own id
                    // field.
                    final TenantKafkaModel tenantKafkaModel = _jucoObjectMapper.readValue(record.value(), TenantKafkaModel.class);

                    // When the record has no theme, the logo id passed on is null.
                    _tenantService.createOrUpdateTenant(tenantId, tenantKafkaModel.getName(),
                            tenantKafkaModel.getTheme() != null ? tenantKafkaModel.getTheme().getLogoId() : null,
                            tenantKafkaModel.getDeeplKey());
                    // Only colours present in the theme are written, one attribute per key, for
                    // example APP_COLOR_ADMIN. With no theme the map is empty and nothing is
                    // written.
                    tenantKafkaModel.getTenantColors()
                            .forEach((key, value) -> _themeService.upsertTenantThemeAttribute(tenantId, key, value));

                    final String invitationCode = tenantKafkaModel.getInvitationCode();
                    // The invitation code is passed on even when it is null.
                    _tenantInvitationService.setTenantInvitationCode(invitationCode, tenantId);

                    final TenantKafkaModel.TrackingSettingsKafkaModel trackingSettings = tenantKafkaModel.getTrackingSettings();
                    // Missing tracking settings are passed on as null rather than skipped, so
                    // every upsert record sets the tracking settings.
                    if (trackingSettings != null) {
                        _trackingService.setTrackingSettingsUnauthorized(tenantId, trackingSettings.toTrackingSettings());
                    } else {
                        _trackingService.setTrackingSettingsUnauthorized(tenantId, null);
                    }
                }

            } catch (final IllegalArgumentException e) {
                LOG.warn(String.format("Skipping record. You are trying to delete a tenant through kafka. This is not yet implemented. key=%s, partition=%d, offset=%d", record.key(), record.partition(), record.offset()), e);
            } catch (final JsonProcessingException e) {
                LOG.warn(String.format("Skipping record. Could not parse record value to TenantKafkaModel. key=%s, partition=%d, offset=%d: %s", record.key(), record.partition(), record.offset(), e.getOriginalMessage()));
            } catch (final NoSuchElementException | IdParseException e) {
                LOG.warn(String.format("Skipping record. Could not parse record key to TenantId. key=%s, partition=%d, offset=%d", record.key(), record.partition(), record.offset()), e);
            }
        }
    }
}
