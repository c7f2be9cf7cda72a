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
 * The iBatis 2 clients of the DAOs. All three read every sqlMap file under ibatis/ with the settings
 * of ibatis-config/sql-map-config.xml and run their statements in Spring's transactions on the
 * primary data source.
 */
@Configuration
@DependsOn("liquibase")
@ParametersAreNonnullByDefault
public class SqlMapClientConfiguration {

  static final String SQL_MAP_CONFIG = "ibatis-config/sql-map-config.xml";

  static final String SQL_MAP_FILES = "classpath*:ibatis/*.xml";

  @Nonnull
  @Bean(name = "sqlMapClient")
  public SqlMapClientFactoryBean sqlMapClient(final DataSource dataSource) throws IOException {
    return createFactory(dataSource);
  }

  @Nonnull
  @Bean(name = "sqlMapClientMigration")
  public SqlMapClientFactoryBean sqlMapClientMigration(final DataSource dataSource) throws IOException {
    return createFactory(dataSource);
  }

  @Nonnull
  @Bean(name = "sqlMapClientImport")
  public SqlMapClientFactoryBean sqlMapClientImport(final DataSource dataSource) throws IOException {
    return createFactory(dataSource);
  }

  @Nonnull
  private static SqlMapClientFactoryBean createFactory(final DataSource dataSource) throws IOException {
    final SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
    factory.setConfigLocation(new ClassPathResource(SQL_MAP_CONFIG));
    factory.setMappingLocations(new PathMatchingResourcePatternResolver().getResources(SQL_MAP_FILES));
    factory.setDataSource(dataSource);
    return factory;
  }
}
