package de.braretix.onx;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpRequest;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** The program starts against its hosts, migrates its schema and answers HTTP on its port. */
class JustConnectApplicationTest extends ServerTestBase {
  @Autowired
  DataSource dataSource;

  @Test
  void startsMigratesAndAnswersHttp() throws Exception {
    assertThat(new JdbcTemplate(dataSource).queryForObject("select count(*) from databasechangeloglock", Integer.class))
      .isEqualTo(1);
    assertThat(http(HttpRequest.newBuilder(url("/no-such-page"))).statusCode()).isBetween(400, 499);
  }
}
