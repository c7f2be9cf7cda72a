/*
 * Holds Spring startup until the database answers. A DatabaseStartupValidator bean polls the
 * DataSource, and a bean factory post-processor makes every SpringLiquibase bean depend on that
 * validator, so schema migrations start only after a connection succeeds.
 */
package de.braretix.onx.datasource;

import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.support.DatabaseStartupValidator;

@Configuration
@ParametersAreNonnullByDefault
public class AwaitDatabaseConnectionConfiguration {
  /**
   * Polls every intervalInS seconds and fails startup if no connection succeeds within timeoutInS
   * seconds; with the defaults of 1 and 60 that is up to about 60 attempts.
   */
  @Nonnull
  @Bean
  public DatabaseStartupValidator databaseStartupValidator(final DataSource dataSource,
      @Value("${JDBC.ConnectionURL}") final String jdbcUrl,
      @Value("${just.database.awaitTimeoutInS:60}") final int timeoutInS,
      @Value("${just.database.awaitIntervalInS:1}") final int intervalInS) {
    DatabaseStartupValidator dsv = new DatabaseStartupValidator();
    dsv.setDataSource(dataSource);
    dsv.setTimeout(timeoutInS);
    dsv.setInterval(intervalInS);
    return dsv;
  }

  @Nonnull
  @Bean
  public BeanFactoryPostProcessor rewireBeanDependencies() {
    // Runs on bean definitions before beans are created, so the dependency holds when Liquibase
    // beans are instantiated. The name must match this configuration's validator bean method, and
    // setDependsOn replaces any dependencies a definition already listed.
    return beanFactory -> {
      // rewire all SpringLiquibase beans to depend on the databaseStartupValidator
      String[] liquibaseIntegration = beanFactory.getBeanNamesForType(SpringLiquibase.class);
      Stream.of(liquibaseIntegration)
        .map(beanFactory::getBeanDefinition)
        .forEach(it -> it.setDependsOn("databaseStartupValidator"));
    };
  }
}
