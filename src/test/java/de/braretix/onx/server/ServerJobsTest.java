package de.braretix.onx.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import javax.sql.DataSource;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.administration.business.impl.HostPropertiesToZookeeperCloner;
import de.braretix.onx.monitoring.business.ImportQueueStatusFlag;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.zookeeper.ConfigFileToZookeeperCloner;

import org.apache.curator.framework.CuratorFramework;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Version updates, super-admin operations, settings to ZooKeeper, the import-queue status and the app version gate. */
class ServerJobsTest extends ServerTestBase {
  @Autowired
  ApplicationContext context;
  @Autowired
  DataSource dataSource;
  @Autowired
  JucoServerVersionService versionService;
  @Autowired
  SuperAdminService superAdminService;
  @Autowired
  ImportQueueStatusFlag importQueueStatusFlag;
  @Autowired
  CuratorFramework curator;

  /**
   * True if any recorded request matches both the service and the path; the HTTP method is not
   * compared.
   */
  private boolean received(final String service, final String path) {
    return STAND_IN.getReceived().stream().anyMatch(r -> r.service().equals(service) && r.path().equals(path));
  }

  @Test
  void updateProcessorsRunOnceOnThePrimaryAgainstTheServices() {
    // the services report the program's own version (the stand-in's default), which the processors wait for
    final String version = versionService.getCurrentVersion();
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // Counts the processes of this version that are still REQUIRED, joined to the version row
    // through juco_version_id.
    final String open = "select count(*) from juco_version_process p join juco_version v on v.id = p.juco_version_id"
      + " where v.version = ? and p.status = 'REQUIRED'";
    // The processors run in the background after startup, so the test polls for up to 90 seconds
    // until none are REQUIRED.
    await().atMost(Duration.ofSeconds(90)).until(() -> jdbc.queryForObject(open, Integer.class, version) == 0);
    // More than ten processes must have reached COMPLETE, and each service below must have
    // received its publish or reindex call.
    assertThat(jdbc.queryForObject("select count(*) from juco_version_process p join juco_version v on v.id = p.juco_version_id"
      + " where v.version = ? and p.status = 'COMPLETE'", Integer.class, version)).isGreaterThan(10);
    assertThat(versionService.getAllUpdateProcessesFinished()).isTrue();
    assertThat(received("just-admin", "/republish-tenants")).isTrue();
    assertThat(received("just-search", "/internal/reindexAll")).isTrue();
    assertThat(received("just-wiki", "/publish/permissions")).isTrue();
    assertThat(received("just-drive", "/publishAllChanges")).isTrue();
  }

  @Test
  void superAdminOperationsCallTheServices() throws Exception {
    // The permission sync answers 204 and calls each service and path listed in the loop.
    assertThat(http(HttpRequest.newBuilder(url("/internal/admin/sync/permissions")).POST(HttpRequest.BodyPublishers.noBody()))
      .statusCode()).isEqualTo(204);
    for (final String[] call : new String[][] {{"just-admin", "/republish-tenants"}, {"just-drive", "/publishDrivePermissions"},
      {"just-wiki", "/publish/permissions"}, {"just-people", "/publish/groups"}, {"just-chat", "/publish/permissions"},
      {"just-news", "/republish/permissions"}}) {
      assertThat(received(call[0], call[1])).as(call[0] + call[1]).isTrue();
    }
    assertThat(http(HttpRequest.newBuilder(url("/internal/admin/flushCache")).POST(HttpRequest.BodyPublishers.noBody()))
      .statusCode()).isEqualTo(204);
    // An unknown cache name gives an error status anywhere in the 4xx or 5xx range.
    assertThat(http(HttpRequest.newBuilder(url("/internal/admin/flushCache/nonsense")).POST(HttpRequest.BodyPublishers.noBody()))
      .statusCode()).isBetween(400, 599);
    superAdminService.reloadConfigFile();
    superAdminService.reindexChatCore();
    superAdminService.reindexDriveMetadata();
    assertThat(received("just-chat", "/search/reindexChatCore")).isTrue();
    assertThat(received("just-drive", "/reindexMetadata")).isTrue();
  }

  @Test
  void settingsAreClonedToZookeeper() throws Exception {
    // createBean builds and wires a fresh instance, running its initialisation, so the settings
    // are copied to ZooKeeper at this moment.
    context.getAutowireCapableBeanFactory().createBean(HostPropertiesToZookeeperCloner.class);
    context.getAutowireCapableBeanFactory().createBean(ConfigFileToZookeeperCloner.class);
    assertThat(new String(curator.getData().forPath("/just/config/just/common/aiAssistantAllowed"), StandardCharsets.UTF_8))
      .isEqualTo("false");
    assertThat(curator.checkExists().forPath("/just/config/just/chat/defaultEmailNotificationEnabled")).isNotNull();
    // The licence node is not written by either cloner.
    assertThat(curator.checkExists().forPath("/just/license")).isNull();
  }

  @Test
  void importQueueStatusAndAppVersionGate() throws Exception {
    final String path = "/monitoring/importQueue/lastImportStatus";
    // 204 means the last import did not fail. setFailed(true) turns the answer into 503, and
    // finally resets the flag so other tests see it cleared.
    assertThat(http(HttpRequest.newBuilder(url(path))).statusCode()).isEqualTo(204);
    importQueueStatusFlag.setFailed(true);
    try {
      assertThat(http(HttpRequest.newBuilder(url(path))).statusCode()).isEqualTo(503);
    } finally {
      importQueueStatusFlag.setFailed(false);
    }
    // Each row holds a User-Agent and its expected status as text. Android build 50299 gets 412
    // and 50300 gets 204; iOS 3.9 gets 412 and 4.0.0 gets 204; an agent that is not the app passes
    // with 204.
    for (final String[] agent : List.of(new String[] {"JustSocial/50299 (Android/14)", "412"},
      new String[] {"JustSocial/50300 (Android/14)", "204"}, new String[] {"JustSocial/3.9 Build/7 iOS/17", "412"},
      new String[] {"JustSocial/4.0.0 Build/7 iOS/17", "204"}, new String[] {"curl/8", "204"})) {
      assertThat(http(HttpRequest.newBuilder(url(path)).header("User-Agent", agent[0])).statusCode()).as(agent[0])
        .isEqualTo(Integer.parseInt(agent[1]));
    }
  }
}
