/*
 * Gathers everything a client needs about the current session into one JustContext: user and
 * locale, server version, tenant, translation and AI flags, upload limit and several global
 * settings. Tenant-dependent values are only looked up when the authorization context carries a
 * tenant. Otherwise they become null or false.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.ai.kafka.KafkaTenantAiSettingsConsumer;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.unit.DataSize;

@Service
@ParametersAreNonnullByDefault
public class JustContextServiceImpl implements JustContextService {

  private final Settings _settings;
  private final JucoServerVersionService _jucoServerVersionService;
  private final TenantService _tenantService;
  private final TranslationService _translationService;
  /**
   * Set from the microsoftTeamsEnabled property and passed through unchanged to every context.
   */
  private final Boolean _microsoftTeamsEnabled;
  private final PersonSettingService _personSettingService;
  private final KafkaTenantAiSettingsConsumer _kafkaTenantAiSettingsConsumer;

  @Autowired
  public JustContextServiceImpl(final Settings settings, final JucoServerVersionService jucoServerVersionService,
                                final TenantService tenantService, final TranslationService translationService,
                                final PersonSettingService personSettingService,
                                @Value("${microsoftTeamsEnabled}") final Boolean microsoftTeamsEnabled,
                                final KafkaTenantAiSettingsConsumer kafkaTenantAiSettingsConsumer) {
    _settings = settings;
    _jucoServerVersionService = jucoServerVersionService;
    _tenantService = tenantService;
    _translationService = translationService;
    _microsoftTeamsEnabled = microsoftTeamsEnabled;
    _personSettingService = personSettingService;
    _kafkaTenantAiSettingsConsumer = kafkaTenantAiSettingsConsumer;
  }

  @Override
  public JustContext getContext(final AuthorizationContext authContext) {
    final Optional<TenantId> tenantId = authContext.getOptionalTenantId();
    // With no tenant id, or an id that does not resolve to a tenant, the tenant name becomes null.
    final Optional<Tenant> tenant = tenantId.flatMap(_tenantService::getTenantById);
    final String tenantName = tenant.map(Tenant::getName).orElse(null);

    final boolean translationEnabled;
    final TranslationLanguage translationLanguage;
    // filter on the Optional yields false both when no tenant is present and when the tenant has
    // translation switched off.
    translationEnabled = tenantId.filter(_translationService::isTranslationEnabled).isPresent();
    // The person's language is only read when translation is enabled. Otherwise null is sent even
    // if a language is stored.
    translationLanguage = translationEnabled
        ? _personSettingService.getTranslationLanguage(authContext.getUserId()).orElse(null)
        : null;
    // The setting is a size string parsed by Spring's DataSize, where a bare number means bytes.
    // For example, "10MB" becomes 10 × 1024 × 1024 = 10485760 bytes. A string DataSize cannot
    // parse makes the whole call fail.
    final long maxUploadFileSize = DataSize.parse(_settings.driveUploadMaxFileSize().getStringValue()).toBytes();
    final boolean tenantHasAiSettingsEnabled = tenantId.filter(_kafkaTenantAiSettingsConsumer::tenantAiSettingsEnabled)
        .isPresent();

    // The JustContext constructor is positional, so the argument order here must match its
    // parameter order. Several arguments are booleans, and swapping two of them would still
    // compile.
    return new JustContext(
        authContext.getLocale(),
        authContext.getUserId(),
        _jucoServerVersionService.getCurrentVersion(),
        tenantId.orElse(null),
        tenantName,
        getFeatureToggles(),
        _microsoftTeamsEnabled,
        _settings.isNewNotificationCenterEnabled(),
        translationEnabled,
        translationLanguage,
        _settings.getDefaultSiteTitle(),
        maxUploadFileSize,
        _settings.isAiAssistantAllowed(),
        tenantHasAiSettingsEnabled,
        _settings.isBrowserHistoryEnabled()
    );
  }

  @Nonnull
  private ImmutableMap<String, Boolean> getFeatureToggles() {
    // The builder is empty, so clients always receive an empty toggle map. Entries added here
    // appear in every context.
    return ImmutableMap.<String, Boolean>builder()
        .build();
  }
}
