/*
 * Integration tests against the running server. They cover the stored settings and how they sync
 * with a second configurator node, the Quartz rescheduling of the shadow-table delete job, loading
 * and reloading config files, rule and configuration matching, event-bus delivery, translations,
 * both cache layers, delete-action bookkeeping and link building. Every test uses the Spring
 * context and database of ServerTestBase. Rows and keys a test creates carry random UUID-based ids
 * so they don't collide with other tests or runs. The file-reload test restores the customer
 * config file in a finally block.
 */
package de.braretix.onx.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

import com.ellebex.superoperty.InheritanceType;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.converter.SimpleStringConverter;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.eventbus.Subscribe;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.parser.ConfFileUtil;
import de.braretix.onx.common.business.configfile.boolexpr.BoolContexts;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatchElement;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.impl.PersonServiceCacheName;
import de.braretix.onx.person.business.impl.PersonServiceEhCacheName;
import de.braretix.superoperty.IbatisConfigurator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Settings, config files, translations, the event bus, caches, deletion and link building.
 */
class CommonPlatformTest extends ServerTestBase {
  /**
   * Full path of the cron setting for the shadow-table delete job. It is used as the meta property
   * name in containers, as the property_name column of superoperty_base_property, and as the key
   * given to setting(...).
   */
  private static final String CRON = "Settings/Data Retention/Delete task cron expression";
  private static final String RETENTION = "Settings/Data Retention/minimum time";
  private static final String BROWSER_HISTORY = "Settings/Feature Toggle/browser history enabled";

  @Autowired Settings settings;
  @Autowired @Qualifier("superopertyConfigurator") IbatisConfigurator configurator;
  @Autowired DataSource dataSource;
  @Autowired Environment environment;
  @Autowired @Qualifier("defaultScheduler") Scheduler scheduler;
  @Autowired ConfigFileService configFileService;
  @Autowired JCEventBus eventBus;
  @Autowired CacheHelper cacheHelper;
  @Autowired EhcacheClient ehcacheClient;
  @Autowired SuperAdminService superAdminService;
  @Autowired DeletionService deletionService;
  @Autowired InternalLinkService internalLinkService;
  @Autowired ServerUrlUtil serverUrlUtil;
  @Autowired I18nService i18nService;

  /**
   * Returns the current cron expression of the shadowTablesDeleteJobTrigger trigger. The cast
   * requires that trigger to be a CronTrigger, and Quartz getTrigger returns null for an unknown
   * key, which would end in a NullPointerException here.
   */
  private String shadowCron() throws Exception {
    return ((CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("shadowTablesDeleteJobTrigger")))
      .getCronExpression();
  }

  @Test
  void settingChangeIsStoredReschedulesItsJobAndReachesPeers() throws Exception {
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // a second node of the program: its own container and configurator over the same database
    final String peerPort = ((String) ReflectionTestUtils.getField(configurator, "_peerGroupConfiguration")).split(":")[1];
    // The peer listens on the port part of this node's _peerGroupConfiguration ("host:port" split
    // on ':', index 1) and points its own peer configuration back at this node's
    // superoperty.groupPort, so the two configurators address each other over the same database.
    final SuperopertyContainer peerContainer = new SuperopertyContainer();
    final IbatisConfigurator peer = new IbatisConfigurator();
    peer.setDataSource(dataSource);
    peer.setContainerName("toro");
    peer.setVersion(environment.getProperty("superoperty.version", "unknown"));
    peer.setGroupPort(Integer.parseInt(peerPort));
    peer.setPeerGroupConfiguration("127.0.0.1:" + environment.getProperty("superoperty.groupPort"));
    peer.setConfigurationTarget(peerContainer);
    // init loads the stored rows into peerContainer; the first assertion below relies on that
    // load, because the peer defines no defaults itself.
    peer.init();
    // The finally block detaches the peer even when an assertion or await fails, so the extra node
    // does not outlive this test.
    try {
      // the peer has no defaults of its own: it loaded the stored values
      assertThat(peerContainer.getBaseProperty(peerContainer.getMetaProperty(RETENTION)).getStringValue())
        .isEqualTo(String.valueOf(settings.getDataRetentionMinimumTime()));
      // The write goes through this node's Settings bean. The next three checks show the row's
      // default_value was updated, the trigger was rescheduled before the call returned (no
      // await), and the peer picked it up within ten seconds.
      settings.getDataRetentionDeleteTaskCronExpr().setStringValue("0 0 5 * * ?");

      assertThat(jdbc.queryForObject("select default_value from superoperty_base_property where property_name = ?",
        String.class, CRON)).isEqualTo("0 0 5 * * ?");
      assertThat(shadowCron()).isEqualTo("0 0 5 * * ?");
      await().atMost(Duration.ofSeconds(10)).until(
        () -> "0 0 5 * * ?".equals(peerContainer.getBaseProperty(peerContainer.getMetaProperty(CRON)).getStringValue()));

      // and back: the peer changes it, this node takes it over and reschedules
      peerContainer.getBaseProperty(peerContainer.getMetaProperty(CRON)).setStringValue("0 0 6 * * ?");
      // In the reverse direction both steps are awaited: the value first reaches this node's
      // Settings, then the trigger, allowing five more seconds for the reschedule.
      await().atMost(Duration.ofSeconds(10)).until(
        () -> "0 0 6 * * ?".equals(settings.getDataRetentionDeleteTaskCronExpr().getStringValue()));
      await().atMost(Duration.ofSeconds(5)).until(() -> "0 0 6 * * ?".equals(shadowCron()));
    } finally {
      peer.detach();
    }
  }

  @Test
  void aPropertyMadeWithoutValueByTheConfiguratorGetsTheDefaultOfItsDefinition() {
    // the configurator makes the meta property of a stored row before the program defines the property
    final SuperopertyContainer container = new SuperopertyContainer();
    // The meta property is created with a null default first. The later defineFinalProperty must
    // still hand back the definition's default "0 0 5 * * ?" instead of that null.
    container.getOrCreateMetaProperty(CRON, SimpleStringConverter.class, null, null, InheritanceType.FINAL);
    assertThat(container.defineFinalProperty(CRON, SimpleStringConverter.class, null, null, "0 0 5 * * ?").getStringValue())
      .isEqualTo("0 0 5 * * ?");
  }

  @Test
  void blankCronSettingParksTheJobAndAnInvalidOneKeepsTheSchedule() throws Exception {
    // The order matters: the blank value puts the trigger on the parked expression, and the
    // invalid value is then checked against that schedule, so it must leave the trigger untouched.
    // Only the valid expression replaces it.
    setting(CRON, "");
    assertThat(shadowCron()).isEqualTo("59 59 23 31 12 ? 2099");
    setting(CRON, "not a cron expression");
    assertThat(shadowCron()).isEqualTo("59 59 23 31 12 ? 2099");
    setting(CRON, "0 0 6 * * ?");
    assertThat(shadowCron()).isEqualTo("0 0 6 * * ?");
  }

  @Test
  @ExtendWith(OutputCaptureExtension.class)
  void shadowTablePurgeRunsOnItsCronAndKeepsRecentRows(final CapturedOutput output) throws Exception {
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // The remainder lies in -999999999..999999999, so its absolute value is below one billion. For
    // example, bits whose remainder is -123 give oldId 123 and newId 124.
    final long oldId = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000L);
    final long newId = oldId + 1;
    // A finished delete_action that is 100 days old; its item_id embeds oldId so the row can be
    // found again after the purge.
    jdbc.update("insert into delete_action (id, item_id, descriptor, archive_data, deleted_at, finished)"
      + " values (nextval('delete_action_id_seq'), ?, 'DEFAULT', true, now() - interval '100 days', true)",
      "purge-test-" + oldId);
    // One sh_person row backdated 100 days and one created now; only the old one should fall
    // outside the retention time.
    jdbc.update("insert into sh_person (delete_action_id, sh_create_date, id) values (0, now() - interval '100 days', ?)", oldId);
    jdbc.update("insert into sh_person (delete_action_id, sh_create_date, id) values (0, now(), ?)", newId);
    // An every-second expression makes the purge job fire almost at once instead of on its normal
    // schedule.
    setting(CRON, "* * * * * ?");
    await().atMost(Duration.ofSeconds(30))
      .until(() -> jdbc.queryForObject("select count(*) from sh_person where id = ?", Integer.class, oldId) == 0);
    assertThat(jdbc.queryForObject("select count(*) from sh_person where id = ?", Integer.class, newId)).isEqualTo(1);
    // The purge also removes the old finished delete_action, not only the shadow rows.
    assertThat(jdbc.queryForObject("select count(*) from delete_action where item_id = ?", Integer.class,
      "purge-test-" + oldId)).isZero();
    // the run that deleted the row counts it
    await().atMost(Duration.ofSeconds(5)).until(() -> output.getOut().matches("(?s).*Deleted [1-9]\\d* records in total.*"));
  }

  @Test
  void configFilesLoadAtStartAndReloadWhenTheCustomerFileChanges() throws Exception {
    // The config loaded at startup must already know the roles; TECHNICAL is hidden while USER is
    // not.
    final ConfFile atStart = configFileService.getConfigFile();
    assertThat(atStart.getAllPersonRoles().toString()).contains("USER", "ADMINISTRATOR", "TECHNICAL");
    assertThat(atStart.getHiddenPersonRoles().toString()).contains("TECHNICAL").doesNotContain("USER");

    // Resolves configuration.cfg on the test classpath to a real file so the test can rewrite the
    // file the watcher observes.
    final File customer = new File(getClass().getClassLoader().getResource("configuration.cfg").toURI());
    final String original = Files.readString(customer.toPath());
    // The value changes from run to run so it cannot already be present from an earlier run.
    // Because System.nanoTime() % 1000 lies in -999..999, length lies in 1..1999.
    final long length = 1000 + (System.nanoTime() % 1000);
    try {
      Files.writeString(customer.toPath(), original
        + "configuration for GLOBAL_SETTINGS {\n  \"WORKSTREAM_MESSAGE_DISPLAYED_LENGTH\": " + length + "\n}\n");
      // the file watcher polls once a minute
      await().atMost(Duration.ofSeconds(90)).pollInterval(Duration.ofSeconds(1)).until(() -> configFileService
        .getConfigFile().getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.WORKSTREAM_MESSAGE_DISPLAYED_LENGTH) == length);
    } finally {
      // Puts the original text back even when the wait times out.
      Files.writeString(customer.toPath(), original);
    }
  }

  @Test
  void brokenOrMissingConfigFileIsRefusedAndTheLoadedOneStays() {
    final ConfFile loaded = configFileService.getConfigFile();
    // The syntax error and the missing file must both surface as LoadConfigFileException rather
    // than replacing the active config.
    assertThatThrownBy(() -> configFileService.loadConfigFiles(ConfFileUtil.fileSourceFromSourceCode("person roles = ,")))
      .isInstanceOf(LoadConfigFileException.class);
    assertThatThrownBy(() -> configFileService.loadConfigFile("no-such-config-" + UUID.randomUUID() + ".cfg"))
      .isInstanceOf(LoadConfigFileException.class);
    // isSameAs checks identity: the service must still hold the very object loaded before, not an
    // equal copy.
    assertThat(configFileService.getConfigFile()).isSameAs(loaded);
  }

  /**
   * Builds a path with one element per word, each under the empty boolean context. For example,
   * path("PRIVATE", "SEE") matches rules written as PRIVATE/SEE.
   */
  private static Path path(final String... words) {
    final Path.Builder builder = Path.builder();
    for (final String word : words) {
      builder.add(new PathMatchElement<>(word, BoolContexts.EMPTY_CONTEXT));
    }
    return builder.build();
  }

  @Test
  void theLastMatchingRuleAndConfigurationWin() {
    // checkAndAnalyze(false) turns the source into a ConfFile that can be queried. The two rules
    // for SEE and the two configuration blocks overlap on purpose.
    final ConfFile conf = ConfFileUtil.loadSourceCode("person roles USER, ADMINISTRATOR\n"
      + "**/SEE = USER\n"
      + "PRIVATE/SEE = ADMINISTRATOR\n"
      + "configuration for GLOBAL_SETTINGS { \"WORKSTREAM_MESSAGE_DISPLAYED_LENGTH\": 1, \"COMMENTS_DISPLAYED_LENGTH\": 5 }\n"
      + "configuration for * { \"WORKSTREAM_MESSAGE_DISPLAYED_LENGTH\": 2 }\n").checkAndAnalyze(false);
    // Both blocks set this option for GLOBAL_SETTINGS; the later `*` block wins, and the value
    // comes back as a Long.
    assertThat(conf.getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.WORKSTREAM_MESSAGE_DISPLAYED_LENGTH)).isEqualTo(2L);
    // Only the first block sets COMMENTS_DISPLAYED_LENGTH. The later block does not erase it, so
    // options are merged per key, not per block.
    assertThat(conf.getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.COMMENTS_DISPLAYED_LENGTH)).isEqualTo(5);
    // OTHER matches only the `*` block, which does not set this option, so the value 370 is
    // returned.
    assertThat(conf.getConfigurationFor(path("OTHER"), OptionName.COMMENTS_DISPLAYED_LENGTH)).isEqualTo(370);
    assertThat(conf.getAction(path("PRIVATE", "SEE")).toString()).isEqualTo("ADMINISTRATOR");
    assertThat(conf.getAction(path("PUBLIC", "SEE")).toString()).isEqualTo("USER");
    // No rule ends in OTHER, so the path counts as undefined.
    assertThat(conf.isActionPathDefined(path("PUBLIC", "OTHER"))).isFalse();
  }

  /** A handler registered on the bus, as the bean post processor registers the program's handlers. */
  static final class ConfigChanges {
    /**
     * CopyOnWriteArrayList lets the bus's delivering thread add events while the test thread reads
     * the list inside await.
     */
    final List<ConfigFileChangeEvent> _received = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onChange(final ConfigFileChangeEvent event) {
      _received.add(event);
    }
  }

  @Test
  void eventBusDeliversPostedEventsToHandlers() {
    // Snapshot of the current config, used to detect the reload by identity.
    final ConfFile before = configFileService.getConfigFile();
    final ConfigChanges changes = new ConfigChanges();
    eventBus.register(changes);
    // the config file service (a handler the post processor registered) reloads and posts its own event
    eventBus.post(FileWatchService.FileChangeEvent.CONFIG_FILE_CHANGED);
    // The reload and the follow-up event are awaited because they arrive after post returns.
    await().atMost(Duration.ofSeconds(20)).until(() -> configFileService.getConfigFile() != before);
    await().atMost(Duration.ofSeconds(5)).until(() -> changes._received.contains(ConfigFileChangeEvent.INSTANCE));
    // events go only to handlers of their type: the config file service doesn't reload on this one
    final ConfFile after = configFileService.getConfigFile();
    // A List is posted this time. The waits below show the handler still receives its event (at
    // least two entries), while the config stays the identical object.
    eventBus.post(List.of(ConfigFileChangeEvent.INSTANCE));
    await().atMost(Duration.ofSeconds(5)).until(() -> changes._received.size() >= 2);
    assertThat(configFileService.getConfigFile()).isSameAs(after);
  }

  @Test
  void translationsMergeServiceWordingWithLocaleFiles() throws Exception {
    // The request asks for de-DE, but the body is keyed by "de", then by the namespace
    // "translation".
    final HttpResponse<String> de = http(HttpRequest.newBuilder(url("/api/v1/i18n/translation?lng=de-DE&ns=translation")));
    assertThat(de.statusCode()).isEqualTo(200);
    final JsonNode translation = new ObjectMapper().readTree(de.body()).path("de").path("translation");
    assertThat(translation.path("footerPages").path("terms").asText()).isEqualTo("Nutzungsbedingungen");
    // a locale file overrides one key of the service wording and keeps the others
    assertThat(translation.path("footerPages").path("help").asText()).isEqualTo("Hilfe (Test)");
    assertThat(translation.path("footerPages").path("privacy").asText()).isEqualTo("Datenschutz");
    assertThat(translation.path("common").path("cancel").asText()).isEqualTo("Abbrechen");

    // The JS variant wraps the English wording in a var i18nTexts assignment ending in "};".
    final HttpResponse<String> js = http(HttpRequest.newBuilder(url("/api/v1/i18n/translation/i18nTexts.js?lng=en&ns=translation")));
    assertThat(js.statusCode()).isEqualTo(200);
    assertThat(js.body()).startsWith("var i18nTexts = {").endsWith("};").contains("\"Terms of use\"", "\"Cancel\"");

  }

  @Test
  void serverTextsComeFromTheDictionaryOfTheirNameInTheirLanguage() {
    // Proxy looked up by dictionary name.
    final com.ellebex.toro.common.shared.i18n.BasicConstants old =
      i18nService.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.DICTIONARY_NAME, "de");
    assertThat(old.passwdTooShort()).isEqualTo("Das Passwort muss mindestens 8 Zeichen lang sein.");
    // Proxy looked up by interface class; both forms must reach the German texts.
    final de.braretix.onx.common.shared.i18n.BasicConstants current =
      i18nService.createProxy(de.braretix.onx.common.shared.i18n.BasicConstants.class, "de");
    assertThat(current.edit()).isEqualTo("Bearbeiten");
    // no text in the language: English, else the default of the dictionary
    assertThat(i18nService.createProxy(de.braretix.onx.common.shared.i18n.BasicConstants.class, "fr").edit())
      .isEqualTo("Edit");
    // An unknown dictionary name is refused with IllegalArgumentException instead of producing an
    // empty proxy.
    assertThatThrownBy(() -> i18nService.createProxy("NoSuchDictionary", "en")).isInstanceOf(IllegalArgumentException.class);
  }

  @Test
  void cachesServeLoadedValuesUntilFlushed() throws Exception {
    // A unique id keeps the key from being served by an entry left over from another run.
    final String id = "settings-test-" + UUID.randomUUID();
    final CacheKey key = new CacheKey(PersonServiceCacheName.GENERIC, id);
    assertThat(cacheHelper.getFromCache(key, () -> "first")).isEqualTo("first");
    // The second call is a cache hit, so its loader is never run and "first" comes back.
    assertThat(cacheHelper.getFromCache(key, () -> "second")).isEqualTo("first");
    // get() waits for the asynchronous add to finish before the value is read back.
    ehcacheClient.add(PersonServiceEhCacheName.PERSON, id, "in process").get();
    assertThat((String) ehcacheClient.get(PersonServiceEhCacheName.PERSON, id)).isEqualTo("in process");

    // A single flush must clear both the CacheHelper cache and the Ehcache PERSON cache, as the
    // next two checks show.
    superAdminService.flushCache();

    assertThat((Object) ehcacheClient.get(PersonServiceEhCacheName.PERSON, id)).isNull();
    assertThat(cacheHelper.getFromCache(key, () -> "second")).isEqualTo("second");
  }

  @Test
  void deletionKeepsOrDropsItsDeleteAction() {
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    final PersonId actor = new PersonId(1);
    // The callback runs while the delete action row is still unfinished. Its return value becomes
    // the result of deleteInTransactionWithDeleteAction.
    final DeleteActionId kept = deletionService.deleteInTransactionWithDeleteAction(TenantId.random(), actor,
      (status, action) -> {
        assertThat(jdbc.queryForObject("select finished from delete_action where id = ?", Boolean.class,
          action.getId().getId())).isFalse();
        // a deletion inside the running one reuses its delete action
        final DeleteActionId inner = deletionService.deleteInTransactionWithDeleteAction(TenantId.random(), actor,
          (s, a) -> a.getId());
        assertThat(inner).isEqualTo(action.getId());
        return action.getId();
      });
    // With the default retention the row stays and is marked finished once the transaction ends.
    assertThat(jdbc.queryForObject("select finished from delete_action where id = ?", Boolean.class, kept.getId()))
      .isTrue();

    // no retention time: the delete action is dropped at the end
    setting(RETENTION, "0");
    final DeleteActionId dropped = deletionService.deleteInTransactionWithDeleteAction(TenantId.random(), actor,
      (status, action) -> action.getId());
    assertThat(jdbc.queryForObject("select count(*) from delete_action where id = ?", Integer.class,
      dropped.getId())).isZero();
  }

  @Test
  void linksFollowTheSubdomainAndBrowserHistorySettings() throws Exception {
    // These values come from the test server's configuration.
    assertThat(serverUrlUtil.getSystemDomain()).isEqualTo("127.0.0.1");
    assertThat(serverUrlUtil.getDynamicResourcePrefixWithSystemDomain()).isEqualTo("http://127.0.0.1:8080/toro");
    // In the default mode links are hash routes under /toro/resource/html. The tenant argument
    // "acme" does not appear in the result.
    assertThat(internalLinkService.makeURL("/people", "acme")).isEqualTo("http://127.0.0.1:8080/toro/resource/html#/people");
    setting(BROWSER_HISTORY, "true");
    // With browser history on, the same link becomes a plain path under /just.
    assertThat(internalLinkService.makeURL("/people", "acme")).isEqualTo("http://127.0.0.1:8080/just/people");
    // The context path /toro and a separating slash are added in front of the relative part.
    assertThat(internalLinkService.addHostWithContextPath("img")).isEqualTo("http://127.0.0.1:8080/toro/img");
    // A null person id yields null instead of a link.
    assertThat(internalLinkService.getProfileUrl((PersonId) null, InternalLinkService.LinkType.URL)).isNull();
    // A path that is already rooted gets only scheme, host and port, without /toro.
    assertThat(internalLinkService.makeRelativeUrlAbsolute("/img/a.png")).isEqualTo("http://127.0.0.1:8080/img/a.png");
  }
}
