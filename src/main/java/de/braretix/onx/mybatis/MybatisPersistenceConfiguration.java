/*
 * Tells MyBatis which mapper interfaces to register and publishes a DAOSupport bean. Mappers are
 * found by scanning the packages of the six listed marker classes. Each mapper is bound to the
 * session factory bean named sqlSessionFactoryBean, which SqlSessionFactoryBean declares.
 */
package de.braretix.onx.mybatis;

import com.ellebex.toro.mybatis.toolbox.DAOSupport;
import com.ellebex.toro.mybatis.toolbox.result.DAOSupportImpl;

import de.braretix.onx.ada.integration.persistence.AdaAppConfigPersistenceScanMarker;
import de.braretix.onx.scim.persistence.ScimFieldMappingMapper;
import de.braretix.onx.tenantdesign.persistence.TenantThemePersistenceScanMarker;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationPersistenceScanMarker;
import de.braretix.onx.tracking.persistence.TrackingSettingsPersistenceScanMarker;
import de.braretix.onx.usergroup.integration.persistence.UserGroupPersistenceScanMarker;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@MapperScan(basePackageClasses = { 
		AdaAppConfigPersistenceScanMarker.class, 
		TenantThemePersistenceScanMarker.class,
		TenantInvitationPersistenceScanMarker.class,
		UserGroupPersistenceScanMarker.class,
		TrackingSettingsPersistenceScanMarker.class, 
		ScimFieldMappingMapper.class},
		sqlSessionFactoryRef="sqlSessionFactoryBean")
@ParametersAreNonnullByDefault
public class MybatisPersistenceConfiguration {
	
	
	// Spring calls this once to create the singleton DAOSupportImpl that other beans receive by
	// injection.
	@Bean
	@Nonnull
	public DAOSupport daoSupport() {
		return new DAOSupportImpl();
	}
	
}
