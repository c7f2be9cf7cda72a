package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.SuperopertyContainer;

import de.braretix.superoperty.IbatisConfigurator;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The platform settings: a container of superoperties whose values IbatisConfigurator loads from
 * the database (and writes back on change, telling its peers over simplegroup), and the Settings
 * over it. The configurator is set up before the Settings define their properties, so stored
 * values win over the defaults.
 */
@Configuration
@ParametersAreNonnullByDefault
public class SuperopertySettingsConfiguration {

	@Bean
	@Nonnull
	public SuperopertyContainer superopertyContainer() {
		return new SuperopertyContainer();
	}

	@Bean(initMethod = "init", destroyMethod = "detach")
	@DependsOnDatabaseInitialization
	@Nonnull
	public IbatisConfigurator superopertyConfigurator(final SuperopertyContainer container, final DataSource dataSource,
			@Value("${superoperty.containerName:toro}") final String containerName,
			@Value("${superoperty.version:unknown}") final String version,
			@Value("${superoperty.peers:}") final String peers,
			@Value("${superoperty.groupPort:4711}") final int groupPort) {
		final IbatisConfigurator configurator = new IbatisConfigurator();
		configurator.setDataSource(dataSource);
		configurator.setContainerName(containerName);
		configurator.setVersion(version);
		configurator.setPeerGroupConfiguration(peers);
		configurator.setGroupPort(groupPort);
		configurator.setConfigurationTarget(container);
		return configurator;
	}

	@Bean
	@Nonnull
	public Settings settings(final SuperopertyContainer container, final IbatisConfigurator superopertyConfigurator) {
		return new SuperopertySettings(container);
	}
}
