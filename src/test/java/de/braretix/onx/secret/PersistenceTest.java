/*
 * Integration tests of the persistence layer against the server's PostgreSQL database, with beans
 * and property values taken from the Spring context that ServerTestBase starts. One test runs the
 * three iBatis clients, MyBatis and plain JDBC inside a single Spring transaction and then rolls
 * it back. Others check that a failed iBatis batch does not leave the builder batching, that
 * secrets are stored encrypted and refused under another master key file, and that the heartbeat
 * clock and version rows are present. Rows are keyed by random hostnames or names, so runs and
 * tests do not see each other's data.
 */
package de.braretix.onx.secret;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HexFormat;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.heartbeat.integration.persistence.HeartbeatDAO;
import de.braretix.onx.secret.business.SecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.secret.business.impl.FilesystemMasterKeyProvider;
import de.braretix.onx.secret.business.impl.ReadSecret;
import de.braretix.onx.secret.business.impl.SecretServiceImpl;
import de.braretix.onx.secret.business.integration.persistence.SecretDAO;
import de.braretix.onx.server.integration.persistence.JucoVersionDAO;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersion;
import de.braretix.onx.util.server.JucoSecurityException;

/** Persistence: the iBatis and MyBatis clients in Spring's transactions, secrets, heartbeat, version rows. */
class PersistenceTest extends ServerTestBase {
  @Autowired
  DataSource dataSource;
  @Autowired
  TransactionTemplate transactionTemplate;
  @Autowired
  @Qualifier("sqlMapClient")
  SqlMapClient sqlMapClient;
  @Autowired
  @Qualifier("sqlMapClientMigration")
  SqlMapClient sqlMapClientMigration;
  @Autowired
  @Qualifier("sqlMapClientImport")
  SqlMapClient sqlMapClientImport;
  @Autowired
  SqlSessionFactory sqlSessionFactory;
  @Autowired
  StatementBuilderFactory statementBuilderFactory;
  @Autowired
  SecretService secretService;
  @Autowired
  SecretDAO secretDAO;
  @Autowired
  HeartbeatDAO heartbeatDAO;
  @Autowired
  JucoVersionDAO jucoVersionDAO;
  /**
   * Path of the server's own master key file; ReadSecret.main gets it so that it can decrypt a
   * stored secret with the key the server used.
   */
  @Value("${master.key.location}")
  String masterKeyLocation;
  /**
   * The program's version, which must be among the stored version rows.
   */
  @Value("${justconnect.version}")
  String version;

  @Test
  void allClientsWorkInOneSpringTransactionThatRollsBack() throws Exception {
    // A random hostname makes every count below match only the row of this test, and lets the
    // check after rollback ignore rows from other runs.
    final String hostname = "host-" + UUID.randomUUID();
    transactionTemplate.executeWithoutResult(status -> {
      try {
        final DBJucoVersion row = new DBJucoVersion();
        row.setVersion("9.9.9");
        row.setHostname(hostname);
        row.setCreateAt(new Date());
        // The default client inserts the row and fills the generated id into the row object, so
        // the id can be compared with what the other clients read.
        sqlMapClient.insert("JucoVersion.insertJucoVersion", row);
        assertThat(row.getId()).isNotNull();
        // the other clients, MyBatis and plain JDBC see the row not yet committed: one transaction
        for (final SqlMapClient client : new SqlMapClient[] {sqlMapClientMigration, sqlMapClientImport}) {
          assertThat(((DBJucoVersion) client.queryForObject("JucoVersion.getJucoVersion", hostname)).getId())
            .isEqualTo(row.getId());
        }
        // SqlSessionUtils hands out the session bound to the running Spring transaction, so its
        // connection is the transaction's connection. closeSqlSession in finally releases that
        // binding instead of ending the transaction.
        final SqlSession session = SqlSessionUtils.getSqlSession(sqlSessionFactory);
        try (Statement statement = session.getConnection().createStatement();
            ResultSet result = statement.executeQuery("select count(*) from juco_version where hostname = '" + hostname + "'")) {
          result.next();
          assertThat(result.getInt(1)).isEqualTo(1);
        } finally {
          SqlSessionUtils.closeSqlSession(session, sqlSessionFactory);
        }
        assertThat(new JdbcTemplate(dataSource).queryForObject("select count(*) from juco_version where hostname = ?",
          Integer.class, hostname)).isEqualTo(1);
      } catch (final Exception e) {
        // executeWithoutResult takes a lambda that cannot throw checked exceptions, so they are
        // wrapped; an exception escaping the lambda also makes the template roll back.
        throw new IllegalStateException(e);
      }
      // Marking rollback-only makes the template roll back instead of commit. The null result on
      // the next line then proves that all four reads above saw uncommitted data of the same
      // transaction.
      status.setRollbackOnly();
    });
    assertThat(jucoVersionDAO.getJucoVersion(hostname)).isNull();
    try (Connection connection = dataSource.getConnection()) {
      // Pins the database product that the shared transaction was checked against.
      assertThat(connection.getMetaData().getDatabaseProductName()).isEqualTo("PostgreSQL");
    }
  }

  @Test
  void aFailedBatchLeavesLaterStatementsOfTheThreadUnbatched() {
    final IbatisStatementBuilder statements = statementBuilderFactory.ibatistStatementBuilder("MigrationMapping");
    // The batch callback fails at once; the builder must report it as DAOException. The delete
    // below then has to run immediately and return its row count, which it could not do if the
    // thread were still collecting statements into a leftover batch.
    assertThatThrownBy(() -> statements.batch(client -> {
      throw new SQLException("failed");
    })).isInstanceOf(DAOException.class);
    final String name = "batch-" + UUID.randomUUID();
    // The row is inserted straight through JDBC so that the delete has exactly one matching row,
    // hence the expected 1.
    new JdbcTemplate(dataSource).update(
      "insert into migration_mapping (migration_name, migration_key, migration_value) values (?, 'key', 'value')", name);
    // the delete runs at once and answers the rows it deleted
    assertThat(statements.delete("deleteByName").param(name)).isEqualTo(1);
  }

  @Test
  void secretsAreStoredEncryptedAndReadSecretPrintsOne() throws Exception {
    // getSecretKey yields the decrypted key, while loadAll returns the stored strings by name; the
    // two are compared below.
    final SecretKey secret = secretService.getSecretKey(SecretKeyName.RESET_PASSWORD_SECRET);
    final String stored = secretDAO.loadAll().get(SecretKeyName.RESET_PASSWORD_SECRET);
    // There is one stored row for every SecretKeyName and no others.
    assertThat(secretDAO.loadAll().keySet()).containsExactlyInAnyOrder(SecretKeyName.values());
    // The stored form must not contain the plain key as hex, so the secret is not kept in the
    // clear.
    assertThat(stored).isNotEmpty().doesNotContain(HexFormat.of().formatHex(secret.asByteArray()));

    // ReadSecret prints to System.out, so output is captured in a buffer and the original stream
    // is restored in finally for the tests that follow.
    final PrintStream out = System.out;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ReadSecret.main(new String[] {SecretKeyName.RESET_PASSWORD_SECRET.name(), stored, masterKeyLocation});
    } finally {
      System.setOut(out);
    }
    // Given the name, the stored value and the master key location, ReadSecret decrypts the value
    // and prints it as hex; that hex must equal the key the service holds.
    assertThat(printed.toString()).contains("Hex.encodeHex: " + HexFormat.of().formatHex(secret.asByteArray()));
  }

  @Test
  void aNewMasterKeyFileIsRefusedForSecretsStoredUnderAnother() throws Exception {
    // createTempFile supplies a unique path, and deleting the file leaves that path pointing at
    // nothing.
    final File keyFile = Files.createTempFile("juco", ".master.key").toFile();
    keyFile.delete();
    // the file is missing: a new key would be generated, but the database holds secrets of another key
    final SecretServiceImpl service = new SecretServiceImpl(secretDAO, new FilesystemMasterKeyProvider(keyFile.getPath()));
    // afterPropertiesSet is the initialisation step that loads the secrets. With no key file and
    // secrets already in the database it must throw JucoSecurityException and must not write a new
    // key file.
    assertThatThrownBy(service::afterPropertiesSet).isInstanceOf(JucoSecurityException.class);
    assertThat(keyFile).doesNotExist();

    // a key file of another master key cannot decrypt them
    new FilesystemMasterKeyProvider(keyFile.getPath()).generateKey();
    // After generateKey has written a fresh key to that path, initialisation fails while
    // decrypting the existing secrets; any RuntimeException is accepted.
    assertThatThrownBy(new SecretServiceImpl(secretDAO, new FilesystemMasterKeyProvider(keyFile.getPath()))::afterPropertiesSet)
      .isInstanceOf(RuntimeException.class);
    // generateKey refuses to overwrite a key file that already exists.
    assertThatThrownBy(() -> new FilesystemMasterKeyProvider(keyFile.getPath()).generateKey())
      .isInstanceOf(JucoSecurityException.class);
  }

  @Test
  void heartbeatAndVersionRowOfThisHost() throws Exception {
    // selectNow reads the database clock, which must be within a minute of the JVM's clock.
    final Date now = heartbeatDAO.selectNow();
    assertThat(Math.abs(now.getTime() - System.currentTimeMillis())).isLessThan(60_000);
    // getAllJucoVersions returns version strings, and this server's startup has recorded its own
    // version.
    assertThat(jucoVersionDAO.getAllJucoVersions()).contains(version);
  }
}
