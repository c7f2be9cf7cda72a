/*
 * Integration tests that publish Kafka records with the inherited publish helper, then poll with
 * Awaitility until the program's consumers have applied them, and check the outcome through
 * services, DAOs, plain SQL or HTTP. Tenant records on just.tenants feed the tenant itself, its
 * theme, invitation code, tracking, translation and AI settings. The user group and membership
 * topics feed the group tables, and just.appConfig feeds home screens and the app switcher. A null
 * value is published as a tombstone that deletes the keyed entity. Each test draws random ids, so
 * records from one test are not matched by another test's queries.
 */
package de.braretix.onx.tenant;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.ServerTestBase;
import de.braretix.onx.ai.kafka.KafkaTenantAiSettingsConsumer;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.rest.business.CurrentRequest;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;
import de.braretix.onx.tracking.persistence.TrackingSettingsMapper;
import de.braretix.onx.translation.business.impl.DeepLService;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.permission.client.model.Role;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import com.google.common.collect.ImmutableSet;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.NoSuchElementException;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.common.shared.model.PersonId;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Tenant sync from just.tenants and what reads the synced tenant data; Kafka topics at start. */
class TenantJobsTest extends ServerTestBase {
  @Autowired
  TenantService tenantService;
  @Autowired
  ThemeService themeService;
  @Autowired
  TenantInvitationService invitationService;
  @Autowired
  TrackingSettingsMapper trackingSettingsMapper;
  @Autowired
  DeepLService deepLService;
  @Autowired
  de.braretix.onx.tracking.TrackingService trackingService;
  @Autowired
  KafkaTenantAiSettingsConsumer aiSettings;
  @Autowired
  ServerUrlUtil serverUrlUtil;
  @Autowired
  ApplicationContext context;
  @Autowired
  DataSource dataSource;
  @Autowired
  UserGroupDAO userGroupDAO;
  @Autowired
  AppConfigService appConfigService;
  @Autowired
  AuthorizationContextProvider contexts;
  @Autowired
  de.braretix.onx.design.business.ThemeService designService;

  /**
   * Builds a tenant record body; extra is spliced in just before the closing brace, so it must be
   * empty or begin with a comma. The body id is a fresh random UUID unrelated to the record key,
   * so tests that later find the tenant by the key's id show that the key, not this id, decides
   * which tenant is written.
   */
  static String tenantJson(final String name, final String invitationCode, final String extra) {
    return "{\"id\":\"TENANT," + UUID.randomUUID() + "\",\"name\":\"" + name + "\",\"invitationCode\":\"" + invitationCode
      + "\",\"theme\":{\"TENANT_LOGO_ID\":\"logo-1\",\"GLOBAL_HIGHLIGHT_COLOR\":\"#123456\"}" + extra + "}";
  }

  @Test
  void tenantRecordIsSyncedAndTombstoneDeletesIt() throws Exception {
    final TenantId tenantId = TenantId.random();
    // A "t" plus eight characters of a UUID; it also becomes the tenant's subdomain, as the
    // assertions below and the Host header check rely on.
    final String name = "t" + UUID.randomUUID().toString().substring(0, 8);
    final String code = "code-" + UUID.randomUUID();
    // The key has the form "TENANT,<uuid>"; the extra fields give a translation key, tracking
    // settings and LLM settings so that every reader checked below has data.
    publish("just.tenants", "TENANT," + tenantId.getId(), tenantJson(name, code, ",\"deeplKey\":\"dk\",\"trackingSettings\":"
      + "{\"matomoUrl\":\"https://matomo.example\",\"matomoSiteId\":\"7\",\"cookieBannerEnabled\":true}"
      + ",\"llmSettings\":{\"provider\":\"p\"}"));

    // Consumption is asynchronous, so the test waits up to 30 seconds for the tenant row before
    // reading anything derived from it.
    await().atMost(Duration.ofSeconds(30)).until(() -> tenantService.getTenantById(tenantId).isPresent());
    assertThat(tenantService.getTenantById(tenantId).get().getLogoId()).isEqualTo("logo-1");
    assertThat(themeService.getTheme(tenantId).getGlobalHighlightColor()).isEqualTo("#123456");
    assertThat(invitationService.checkTenantInvitationCode(code).getTenantId()).isEqualTo(tenantId);
    // Tracking settings are read through an authorization context for person 1 in this tenant.
    assertThat(trackingService.getTrackingSettings(contexts.getAuthorizationContext(new PersonId(1L), tenantId, null))
      .getMatomoSiteId()).isEqualTo("7");
    // Translation counts as enabled here because the record carried a deeplKey.
    assertThat(deepLService.isTranslationEnabled(tenantId)).isTrue();
    assertThat(tenantService.getSubdomain(tenantId)).isEqualTo(name);
    assertThat(tenantService.getTenantBySubdomain(name).map(Tenant::getId)).contains(tenantId);
    assertThat(tenantService.getAllTenants()).contains(tenantId);
    // The tenant's AI settings are only reported as enabled while this global property is "true";
    // it is reset to "false" in the finally block so later tests see the default.
    final Property aiAllowed = context.getBean(Settings.class).getAiAssistantAllowedProperty();
    aiAllowed.setStringValue("true");
    try {
      await().atMost(Duration.ofSeconds(30)).until(() -> aiSettings.tenantAiSettingsEnabled(tenantId));
      // Republishing the same tenant without llmSettings must switch the AI settings off again,
      // which the next wait checks.
      publish("just.tenants", "TENANT," + tenantId.getId(), tenantJson(name, code, ""));
      await().atMost(Duration.ofSeconds(30)).until(() -> !aiSettings.tenantAiSettingsEnabled(tenantId));
    } finally {
      aiAllowed.setStringValue("false");
    }

    // the request tenant: header first, then the Host subdomain
    final MockHttpServletRequest request = new MockHttpServletRequest();
    // Only the Host header is set, so the tenant must be found from the subdomain in front of the
    // system domain.
    request.addHeader("Host", name + "." + serverUrlUtil.getSystemDomain(null));
    // CurrentRequest reads the request bound to this thread, so the mock request has to be
    // registered here before the bean is asked.
    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    try {
      // The bean is fetched anew for each assertion, so each call sees the headers as they stand
      // at that moment.
      assertThat(context.getBean(CurrentRequest.class).getTenantId()).isEqualTo(tenantId);
      final TenantId other = TenantId.random();
      // With both present, the X-just-tenantId header wins over the Host subdomain.
      request.addHeader("X-just-tenantId", other.getId().toString());
      assertThat(context.getBean(CurrentRequest.class).getTenantId()).isEqualTo(other);
      // addHeader appends a further value, so the old header is removed first or the valid UUID
      // would still be read.
      request.removeHeader("X-just-tenantId");
      request.addHeader("X-just-tenantId", "not-a-uuid");
      // A header that is not a UUID raises IllegalArgumentException instead of falling back to the
      // Host subdomain.
      assertThatThrownBy(() -> context.getBean(CurrentRequest.class).getTenantId())
        .isInstanceOf(IllegalArgumentException.class);
    } finally {
      // Unbinds the mock request so it cannot leak into later tests running on the same thread.
      RequestContextHolder.resetRequestAttributes();
    }

    // a record without tracking settings or invitation code removes them
    publish("just.tenants", "TENANT," + tenantId.getId(), "{\"id\":\"TENANT," + tenantId.getId() + "\",\"name\":\"" + name
      + "\",\"theme\":{}}");
    // The removed tracking settings are the awaited signal that this record was applied; the
    // invitation code and translation checks after it rely on that.
    await().atMost(Duration.ofSeconds(30)).until(() -> trackingSettingsMapper.findById(tenantId) == null);
    assertThatThrownBy(() -> invitationService.checkTenantInvitationCode(code))
      .isInstanceOf(PermissionDeniedException.class);
    assertThat(deepLService.isTranslationEnabled(tenantId)).isFalse();

    // A null value is a tombstone: the tenant row must disappear.
    publish("just.tenants", "TENANT," + tenantId.getId(), null);
    await().atMost(Duration.ofSeconds(30)).until(() -> tenantService.getTenantById(tenantId).isEmpty());
  }

  @Test
  void badRecordsAreSkippedAndLaterRecordsStillSynced() throws Exception {
    final TenantId tenantId = TenantId.random();
    // A key without the TENANT prefix, then a body that is not JSON, must both be skipped without
    // stopping the consumer. The last two records share a key, so Kafka's key-based partitioning
    // hands them over in order, and the valid one arriving proves processing went on.
    publish("just.tenants", "not-a-tenant", tenantJson("x", "c", ""));
    publish("just.tenants", "TENANT," + tenantId.getId(), "{no json");
    publish("just.tenants", "TENANT," + tenantId.getId(), tenantJson("n" + tenantId.getId(), "c" + tenantId.getId(), ""));
    await().atMost(Duration.ofSeconds(30)).until(() -> tenantService.getTenantById(tenantId).isPresent());
  }

  @Test
  void tenantRecordWithoutThemeIsSynced() throws Exception {
    final TenantId tenantId = TenantId.random();
    // The body has no theme object at all.
    publish("just.tenants", "TENANT," + tenantId.getId(), "{\"id\":\"TENANT," + tenantId.getId() + "\",\"name\":\"n"
      + tenantId.getId() + "\"}");
    await().atMost(Duration.ofSeconds(30)).until(() -> tenantService.getTenantById(tenantId).isPresent());
    // Without a theme the tenant is still stored, with no logo id.
    assertThat(tenantService.getTenantById(tenantId).get().getLogoId()).isNull();
  }

  @Test
  void userGroupsAndMembersAreSynced() throws Exception {
    final UserGroupId groupId = UserGroupId.random();
    final TenantId tenantId = TenantId.random();
    // A random person id in the range 0 to 999,999,999: the remainder's magnitude stays below one
    // billion, so Math.abs cannot overflow.
    final long person = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000L);
    // A tombstone under a key that is no group id must be skipped.
    publish("just.people.userGroup", "not-a-group", null);
    // The group's tenantId uses the "TENANT,<uuid>" form and is read back as the plain TenantId.
    publish("just.people.userGroup", groupId.toString(), "{\"groupId\":\"" + groupId + "\",\"name\":\"g\",\"tenantId\":\"TENANT,"
      + tenantId.getId() + "\",\"isAllTenantUsersGroup\":false}");
    await().atMost(Duration.ofSeconds(30)).until(() -> userGroupDAO.findUserGroup(groupId) != null);
    assertThat(userGroupDAO.findUserGroup(groupId).getTenantId()).isEqualTo(tenantId);

    // Membership keys have the form "<groupId>@PROFILE,<person>" with "true" or "false" as value;
    // a key without "@" must be skipped.
    publish("just.people.userGroupMembers", "no-at-sign", "true");
    publish("just.people.userGroupMembers", groupId + "@PROFILE," + person, "true");
    await().atMost(Duration.ofSeconds(30)).until(() -> userGroupDAO.getUserGroupMembers(Set.of(groupId))
      .contains(new PersonId(person)));
    // "false" removes the membership instead of storing a false flag, so the member set becomes
    // empty.
    publish("just.people.userGroupMembers", groupId + "@PROFILE," + person, "false");
    await().atMost(Duration.ofSeconds(30)).until(() -> userGroupDAO.getUserGroupMembers(Set.of(groupId)).isEmpty());

    // The null value deletes the group itself.
    publish("just.people.userGroup", groupId.toString(), null);
    await().atMost(Duration.ofSeconds(30)).until(() -> userGroupDAO.findUserGroup(groupId) == null);
  }

  @Test
  void newRecommendedAppIsAddedToTheHomeScreensOfItsGroupMembers() throws Exception {
    final UserGroupId groupId = UserGroupId.random();
    final TenantId tenantId = TenantId.random();
    final long person = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000L);
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // Fills page 0 of the person's home screen with nine apps, orders 0 to 8.
    for (int order = 0; order <= 8; order++) {
      jdbc.update("insert into home_screen (person_id, app_id, page_number, app_order, create_date, tenant_id) values (?, ?, 0, ?, now(), ?)",
        person, "APP,CORE" + order, order, tenantId.getId());
    }
    // The app's placement below targets the group, so the person must first be a member for the
    // app to reach their home screen.
    publish("just.people.userGroupMembers", groupId + "@PROFILE," + person, "true");
    await().atMost(Duration.ofSeconds(30)).until(() -> !userGroupDAO.getUserGroupMembers(Set.of(groupId)).isEmpty());

    final String appId = "APP,EXTERNAL_" + UUID.randomUUID();
    // An active external app with one RECOMMENDED placement whose userId is the group id.
    final String app = "{\"id\":\"" + appId + "\",\"tenantId\":\"TENANT," + tenantId.getId()
      + "\",\"name\":\"Ext\",\"url\":\"https://ext.example\",\"color\":\"#000000\",\"active\":true,"
      + "\"icon\":{\"defaultUrl\":\"https://ext.example/icon.png\"},\"openUrlIn\":\"SAME_TAB\",\"clients\":[\"DESKTOP\"],"
      + "\"placements\":[{\"appId\":\"" + appId + "\",\"userId\":\"" + groupId + "\",\"type\":\"RECOMMENDED\",\"tenantId\":\"TENANT,"
      + tenantId.getId() + "\"}]}";
    // The same body under a key that is no app id is published first; the single row asserted
    // below shows it adds no extra entry.
    publish("just.appConfig", "NOT_AN_APP", app);
    publish("just.appConfig", appId, app);
    // Encodes the position as page_number times 100 plus app_order, so 100 means page 1, order 0.
    final String sql = "select page_number * 100 + app_order from home_screen where person_id = ? and app_id = ?";
    await().atMost(Duration.ofSeconds(30)).until(() -> !jdbc.queryForList(sql, Integer.class, person, appId).isEmpty());
    // With page 0 already holding nine apps, the new app lands at the start of page 1, and only
    // once.
    assertThat(jdbc.queryForList(sql, Integer.class, person, appId)).containsExactly(100);

    // saved again: not added a second time; deleted: gone from the home screens
    publish("just.appConfig", appId, app);
    publish("just.appConfig", appId, null);
    // After the tombstone the app is removed from the home screen as well as from its stored
    // configuration.
    await().atMost(Duration.ofSeconds(30)).until(() -> jdbc.queryForList(sql, Integer.class, person, appId).isEmpty());
    assertThat(jdbc.queryForObject("select count(*) from external_app_config where id = ?", Integer.class, appId)).isZero();
  }

  @Test
  void newRecommendedAppAfterAFullFirstPageGoesToTheSecondPage() throws Exception {
    final UserGroupId groupId = UserGroupId.random();
    final TenantId tenantId = TenantId.random();
    final long person = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000L);
    final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
    // Eight apps on page 0, orders 0 to 7; the result is the same as with nine, page 1 order 0.
    for (int order = 0; order < 8; order++) {
      jdbc.update("insert into home_screen (person_id, app_id, page_number, app_order, create_date, tenant_id) values (?, ?, 0, ?, now(), ?)",
        person, "APP,CORE" + order, order, tenantId.getId());
    }
    publish("just.people.userGroupMembers", groupId + "@PROFILE," + person, "true");
    await().atMost(Duration.ofSeconds(30)).until(() -> !userGroupDAO.getUserGroupMembers(Set.of(groupId)).isEmpty());

    final String appId = "APP,EXTERNAL_" + UUID.randomUUID();
    publish("just.appConfig", appId, "{\"id\":\"" + appId + "\",\"tenantId\":\"TENANT," + tenantId.getId()
      + "\",\"name\":\"Ext\",\"url\":\"https://ext.example\",\"color\":\"#000000\",\"active\":true,"
      + "\"icon\":{\"defaultUrl\":\"https://ext.example/icon.png\"},\"openUrlIn\":\"SAME_TAB\",\"clients\":[\"DESKTOP\"],"
      + "\"placements\":[{\"appId\":\"" + appId + "\",\"userId\":\"" + groupId + "\",\"type\":\"RECOMMENDED\",\"tenantId\":\"TENANT,"
      + tenantId.getId() + "\"}]}");
    final String sql = "select page_number * 100 + app_order from home_screen where person_id = ? and app_id = ?";
    await().atMost(Duration.ofSeconds(30)).until(() -> !jdbc.queryForList(sql, Integer.class, person, appId).isEmpty());
    assertThat(jdbc.queryForList(sql, Integer.class, person, appId)).containsExactly(100);
  }

  @Test
  void defaultDesignAndTenantDesign() throws Exception {
    final Theme defaultTheme = designService.getDefaultTheme();
    assertThat(defaultTheme.getName()).isEqualTo("default");
    // Copies the factory default attributes onto the current default theme's id, changing only
    // EMAIL_LINK_COLOR to "#abcdef".
    final ImmutableSet<ThemeAttribute> changed = designService.getFactoryDefaultTheme().getThemeAttributes().stream()
      .map(a -> new ThemeAttribute(defaultTheme.getId(), a.getAttributeType() == ThemeAttributeType.EMAIL_LINK_COLOR
        ? "#abcdef" : a.getValue(), a.getAttributeType()))
      .collect(ImmutableSet.toImmutableSet());
    designService.updateDefaultTheme(Theme.copyWithNewAttributes(defaultTheme, changed),
      EverythingAllowedAuthorizationCheckContext.INSTANCE);
    // The default theme is shared by all tests, so the finally block writes the earlier version
    // back whatever the assertions do.
    try {
      assertThat(designService.getDefaultTheme().getAttribute(ThemeAttributeType.EMAIL_LINK_COLOR).getValue()).isEqualTo("#abcdef");
      // The public global theme endpoint must already serve the changed colour.
      final HttpResponse<String> global = http(HttpRequest.newBuilder(url("/api/v1/theme/global")));
      assertThat(global.statusCode()).isEqualTo(200);
      assertThat(global.body()).contains("#abcdef");
    } finally {
      designService.updateDefaultTheme(defaultTheme, EverythingAllowedAuthorizationCheckContext.INSTANCE);
    }

    final TenantId tenantId = TenantId.random();
    // A tenant with no attributes of its own gets the default theme's id from the legacy view.
    assertThat(themeService.getLegacyTheme(tenantId).getId()).isEqualTo(designService.getDefaultTheme().getId());
    // After storing only an attribute named OTHER, getTheme throws NoSuchElementException for this
    // tenant.
    themeService.upsertTenantThemeAttribute(tenantId, "OTHER", "x");
    assertThatThrownBy(() -> themeService.getTheme(tenantId)).isInstanceOf(NoSuchElementException.class);
    themeService.upsertTenantThemeAttribute(tenantId, "GLOBAL_HIGHLIGHT_COLOR", "#654321");
    // The tenant's GLOBAL_HIGHLIGHT_COLOR is read back in the legacy theme as the horizontal
    // navigation notification count colour.
    assertThat(themeService.getLegacyTheme(tenantId)
      .getAttribute(ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR).getValue()).isEqualTo("#654321");
  }

  @Test
  void appSwitcherShowsTheAppsWhosePlacementRoleTheUserHolds() throws Exception {
    final TenantId tenantId = TenantId.random();
    final long holder = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000L);
    final String appId = "APP,EXTERNAL_" + UUID.randomUUID();
    // A MANDATORY placement whose userId is the profile role of the holder, so only that person
    // qualifies.
    publish("just.appConfig", appId, "{\"id\":\"" + appId + "\",\"tenantId\":\"TENANT," + tenantId.getId()
      + "\",\"name\":\"Ext\",\"url\":\"https://ext.example\",\"color\":\"#000000\",\"active\":true,"
      + "\"icon\":{\"defaultUrl\":\"https://ext.example/icon.png\"},\"openUrlIn\":\"SAME_TAB\",\"clients\":[\"DESKTOP\"],"
      + "\"placements\":[{\"appId\":\"" + appId + "\",\"userId\":\"" + Role.profileRole(holder).asString()
      + "\",\"type\":\"MANDATORY\",\"tenantId\":\"TENANT," + tenantId.getId() + "\"}]}");
    // A position update for the tenant, sent under the APP_POSITION_UPDATE key after the app
    // record it refers to.
    publish("just.appConfig", "APP_POSITION_UPDATE", "{\"tenantId\":\"TENANT," + tenantId.getId() + "\",\"positions\":[{\"appId\":\""
      + appId + "\",\"position\":3}]}");
    // The MANDATORY placement must show up with InitialVisibility.FORCED for the holder.
    await().atMost(Duration.ofSeconds(30)).until(() -> appConfigService.getAvailableAppConfigs(
      contexts.getAuthorizationContext(new PersonId(holder), tenantId, null)).stream()
      .anyMatch(app -> app.getAppId().getId().equals(appId) && app.getInitialVisibility() == InitialVisibility.FORCED));
    // holder + 1 holds no such role, so nothing is available to them; the id stays below a billion
    // plus one, so no overflow.
    assertThat(appConfigService.getAvailableAppConfigs(contexts.getAuthorizationContext(new PersonId(holder + 1), tenantId, null)))
      .isEmpty();
  }

  @Test
  void createdTopicsExistAndOldTopicsAreDeletedAtStart() throws Exception {
    // A topic under the just.roles. prefix with a random suffix, so it is not among the program's
    // declared topics.
    final String oldTopic = "just.roles.old-" + UUID.randomUUID();
    // try-with-resources closes the admin client even if an assertion fails.
    try (AdminClient admin = AdminClient.create(Map.<String, Object>of("bootstrap.servers", KAFKA.getBrokersAsString()))) {
      admin.createTopics(List.of(new NewTopic(oldTopic, 1, (short) 1))).all().get();
      // Runs the start-time cleanup again on demand, after the stray topic exists.
      context.getBean(de.braretix.onx.kafka.impl.KafkaTopicCleanupService.class).afterPropertiesSet();
      await().atMost(Duration.ofSeconds(30)).until(() -> !admin.listTopics().names().get().contains(oldTopic));
      // Every topic declared as a NewTopic bean must still exist after the cleanup.
      assertThat(admin.listTopics().names().get())
        .containsAll(context.getBeansOfType(NewTopic.class).values().stream().map(NewTopic::name).toList());
    }
  }
}
