package de.braretix.onx.datasource;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

/**
 * The iBatis 2 client of the DAOs, one client under the three names the DAOs ask for, so the sqlMap
 * files are read once. It reads every sqlMap file under ibatis/ with the settings of
 * ibatis-config/sql-map-config.xml and runs its statements in Spring's transactions on the primary
 * data source.
 */
@Configuration
@DependsOn("liquibase")
@ParametersAreNonnullByDefault
public class SqlMapClientConfiguration {

  static final String SQL_MAP_CONFIG = "ibatis-config/sql-map-config.xml";

  static final String SQL_MAP_FILES = "classpath*:ibatis/*.xml";

  @Nonnull
  @Bean(name = {"sqlMapClient", "sqlMapClientMigration", "sqlMapClientImport"})
  public SqlMapClientFactoryBean sqlMapClient(final DataSource dataSource) throws IOException {
    final SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
    factory.setConfigLocation(new ClassPathResource(SQL_MAP_CONFIG));
    factory.setMappingLocations(new PathMatchingResourcePatternResolver().getResources(SQL_MAP_FILES));
    factory.setDataSource(dataSource);
    return factory;
  }
}
