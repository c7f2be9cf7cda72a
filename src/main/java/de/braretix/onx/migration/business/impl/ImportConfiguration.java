/*
 * Spring configuration for the import: it creates the REST client used for import calls and the
 * supplier telling the import which tenant to work on. Outside integration tests the tenant is
 * looked up once and cached; under the integration-test profile it is looked up on each call. Both
 * suppliers fail when the tenant service does not report a single tenant.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import de.braretix.onx.common.business.RestTemplateConfiguration;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;

import java.time.Duration;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.restclient.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class ImportConfiguration {

    /**
     * Timeouts are in milliseconds; by default reads may take up to 7200000 ms, that is two hours,
     * and connecting up to 10000 ms, that is ten seconds.
     */
    @Bean
    @Nonnull
    public RestTemplate importRestTemplate(
            @Value("${just-import.connection.readtimeoutms:7200000}") final int readTimeout,
            @Value("${just-import.connection.connecttimeoutms:10000}") final int connectTimeout) {
        // The HttpComponents factory takes the connect timeout only through the builder.
        return RestTemplateConfiguration.withJackson2Converter(new RestTemplateBuilder()
                .requestFactory(HttpComponentsClientHttpRequestFactory.class)
                .connectTimeout(Duration.ofMillis(connectTimeout)).readTimeout(Duration.ofMillis(readTimeout)).build());
    }

    @Profile("!integration-test")
    @Bean(name = "importTenantIdSupplier")
    public Supplier<TenantId> importTenantIdSupplier(
            final TenantService tenantService) {
        // Guava's memoize runs the lookup on the first get only and keeps the tenant afterwards; a
        // thrown exception is not cached, so the next get tries again.
        return Suppliers.memoize(() -> tenantService.getOnlyTenant()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Default import config only works with exactly one tenant. "
                                + "Please configure a importTenantIdSupplier in appContext "
                                + "when working with more than one tenant.")));
    }

    @Profile("integration-test")
    @Nonnull
    @Bean(name = "importTenantIdSupplier")
    public Supplier<TenantId> testImportTenantIdSupplier(
            final TenantService tenantService) {
        // Not memoized, so each get asks the tenant service again and sees the tenants present at
        // that moment.
        return () -> tenantService.getOnlyTenant()
                .orElseThrow(() -> new IllegalArgumentException(
                        "Default import config only works with exactly one tenant. "
                                + "Please configure a importTenantIdSupplier in appContext "
                                + "when working with more than one tenant."));
    }

}
