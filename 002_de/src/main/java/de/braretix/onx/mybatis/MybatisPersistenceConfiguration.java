/*
 * Spring configuration for MyBatis persistence. @MapperScan registers the mapper interfaces found
 * in the packages of six marker classes and binds them to the bean named sqlSessionFactoryBean.
 * daoSupport provides the DAOSupport, which picks its JDBC driver from the configured connection
 * URL.
 */
package de.braretix.onx.mybatis;

import com.ellebex.toro.mybatis.toolbox.DAOSupport;
import com.ellebex.toro.mybatis.toolbox.SupportedJdbcDriver;
import com.ellebex.toro.mybatis.toolbox.result.DAOSupportImpl;

import de.braretix.onx.ada.integration.persistence.AdaAppConfigPersistenceScanMarker;
import de.braretix.onx.security.trusteddevice.integration.persistence.mapper.TrustedDevicePersistenceScanMarker;
import de.braretix.onx.tenantdesign.persistence.TenantThemePersistenceScanMarker;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationPersistenceScanMarker;
import de.braretix.onx.tracking.persistence.TrackingSettingsPersistenceScanMarker;
import de.braretix.onx.usergroup.integration.persistence.UserGroupPersistenceScanMarker;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@MapperScan(
    basePackageClasses = {AdaAppConfigPersistenceScanMarker.class, TrustedDevicePersistenceScanMarker.class,
                          TenantThemePersistenceScanMarker.class, TenantInvitationPersistenceScanMarker.class,
                          UserGroupPersistenceScanMarker.class, TrackingSettingsPersistenceScanMarker.class},
    sqlSessionFactoryRef = "sqlSessionFactoryBean")
@ParametersAreNonnullByDefault
public class MybatisPersistenceConfiguration {

  @Bean
  @Nonnull
  public DAOSupport daoSupport(@Value("${JDBC.ConnectionURL}") String connectionUrl) {
    final SupportedJdbcDriver supportedJdbcDriver = SupportedJdbcDriver.driverFromUrl(connectionUrl);
    return new DAOSupportImpl(() -> supportedJdbcDriver);
  }
}
