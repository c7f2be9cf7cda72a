package de.braretix.onx.datasource;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
@ParametersAreNonnullByDefault
public class DataSourceConfiguration {
  /**
   * Primary wins when several DataSource beans exist; close shuts the pool down with the context.
   */
  @Primary
  @Bean(name = "dataSource", destroyMethod= "close")
  @Nonnull
  static DataSource dataSource(
    @Value("${JDBC.ConnectionURL}") final String connectionURL,
    @Value("${JDBC.Driver}") final String driverClassName,
    @Value("${JDBC.Username}") final String username,
    @Value("${JDBC.Password}") final String password,
    @Value("${hikariCP.maximumPoolSize:20}") final int maximumPoolSize,
    @Value("${hikariCP.minimumIdle:5}") final int minimumIdle,
    @Value("${hikariCP.connectionTimeout:30000}") final long connectionTimeout,
    @Value("${hikariCP.idleTimeout:600000}") final long idleTimeout,
    @Value("${hikariCP.maxLifetime:1800000}") final long maxLifetime) {
    // Timeouts are milliseconds: defaults are 30 s to wait for a connection, 10 min before an idle
    // one closes, 30 min maximum life.
    final HikariConfig config = new HikariConfig();
    config.setPoolName("defaultHikariCP");
    config.setJdbcUrl(connectionURL);
    config.setUsername(username);
    config.setPassword(password);
    config.setDriverClassName(driverClassName);
    // skip the initial connection check when the pool is created
    config.setInitializationFailTimeout(-1);
    config.setMaximumPoolSize(maximumPoolSize); // max number of connections in the pool
    config.setMinimumIdle(minimumIdle); // # of idle connections to maintain
    config.setConnectionTimeout(connectionTimeout); // timeout for waiting till connection from pool returned
    config.setIdleTimeout(idleTimeout); // time until an idle connection is closed
    config.setMaxLifetime(maxLifetime); // maximum lifetime of a connection in the pool

    return new HikariDataSource(config);
  }
}
