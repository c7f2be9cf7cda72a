/*
 * Builds the context snapshot returned to a signed-in client from the caller's authorization
 * context, the injected settings and three lookup services. getContext reads the user id and
 * optional tenant id from the authorization context. It resolves the tenant's name, then gathers
 * the server version, feature toggles, the user's power bar setting and a derived polling interval
 * into one JustContext. The four injected collaborators are only read after construction, and the
 * class keeps no per-request state.
 */
package de.braretix.context.api.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;

import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation for JustContextService.
 */
@Service
@ParametersAreNonnullByDefault
public class JustContextServiceImpl implements JustContextService {

    private final Settings _settings;
    private final JucoServerVersionService _jucoServerVersionService;
    private final PersonSettingService _personSettingService;
    private final TenantService _tenantService;

    @Autowired
    public JustContextServiceImpl(
        final Settings settings,
        final JucoServerVersionService jucoServerVersionService,
        final PersonSettingService personSettingService,
        final TenantService tenantService
    ) {
        _settings = settings;
        _jucoServerVersionService = jucoServerVersionService;
        _personSettingService = personSettingService;
        _tenantService = tenantService;
    }

    @Override
    public JustContext getContext(final AuthorizationContext authContext) {
        final PersonId userId = authContext.getUserId();
        final Optional<TenantId> tenantId = authContext.getOptionalTenantId();
        // The tenant name stays null in two cases: the caller has no tenant id, or the tenant
        // lookup finds nothing for that id.
        final String tenantName = tenantId.map(this::getTenantName).orElse(null);

        // The arguments are positional, so their order must match the JustContext constructor. A
        // missing tenant is passed as null, not as an empty Optional.
        return new JustContext(
            authContext.getLocale(),
            userId,
            _jucoServerVersionService.getCurrentVersion(),
            tenantId.orElse(null),
            tenantName,
            getFeatureToggles(),
            _personSettingService.getPowerBarSetting(userId),
            getPollingIntervalInSeconds());
    }

    @CheckForNull
    private String getTenantName(final TenantId tenantId) {
        // Turns an empty lookup result into null so that getContext can pass it straight into the
        // context.
        return _tenantService.getTenantById(tenantId)
            .map(Tenant::getName)
            .orElse(null);
    }

    private int getPollingIntervalInSeconds() {
        final int pollingInterval = _settings.getClientPollingInterval();
        final int pollingRatio = _settings.getWorkstreamReadPollRatio();
        // The interval is the client polling interval times the read-poll ratio, so an interval of
        // 5 and a ratio of 3 give 15.
        return pollingInterval * pollingRatio;
    }

    @Nonnull
    private ImmutableMap<String, Boolean> getFeatureToggles() {
        // The map has two fixed keys, each taken straight from a settings flag. It is immutable,
        // so callers cannot change the toggles they receive.
        return ImmutableMap.<String, Boolean>builder()
            .put("newProfilesEnabled", _settings.newProfilesEnabled())
            .put("newAccountSettingsEnabled", _settings.newAccountSettingsEnabled())
            .build();
    }
}
