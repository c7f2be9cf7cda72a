package de.braretix.onx;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

/** The program starts against PostgreSQL, migrates its schema and answers HTTP on its port. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JustConnectApplicationTest {
  @LocalServerPort
  int port;

  @Autowired
  DataSource dataSource;

  @Test
  void startsMigratesAndAnswersHttp() throws Exception {
    assertThat(new JdbcTemplate(dataSource).queryForObject("select count(*) from databasechangeloglock", Integer.class))
      .isEqualTo(1);
    HttpResponse<String> response = HttpClient.newHttpClient().send(
      HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/no-such-page")).build(),
      HttpResponse.BodyHandlers.ofString());
    assertThat(response.statusCode()).isBetween(400, 499);
  }
}
