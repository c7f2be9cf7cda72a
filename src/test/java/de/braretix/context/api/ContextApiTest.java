package de.braretix.context.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.profile.api.ApiTestSupport;

/** The app switcher, the client context and the home screen over HTTP. */
class ContextApiTest extends ApiTestSupport {
  @Autowired
  AdaAppConfigService adaAppConfigService;

  /** A chat app of the tenant that the person must have (MANDATORY placement for its profile role). */
  AppId chatApp(final TenantId tenant, final long personId) throws Exception {
    final String appId = "APP,CHAT_" + tenant.getId();
    adaAppConfigService.saveAppConfig(new JucoObjectMapper().readValue("{\"id\":{\"id\":\"" + appId + "\"},\"tenantId\":\""
      + tenant.asString() + "\",\"color\":\"#fff\",\"active\":true,\"icon\":{\"defaultUrl\":\"chat.png\"},\"type\":\"CHAT\","
      + "\"name\":\"Chat\",\"placements\":[{\"appId\":{\"id\":\"" + appId + "\"},\"userId\":\"PROFILE:" + personId
      + "\",\"type\":\"MANDATORY\",\"tenantId\":\"" + tenant.asString() + "\"}]}", AdaCoreAppConfigDto.class));
    // an app is listed once it has its position
    adaAppConfigService.saveAppsPositions(new JucoObjectMapper().readValue("{\"tenantId\":\"" + tenant.asString()
      + "\",\"positions\":[{\"appId\":{\"id\":\"" + appId + "\"},\"position\":1}]}", AdaAppConfigPositionsDto.class));
    return new AppId(appId);
  }

  @Test
  void availableAppsOfTheUser() throws Exception {
    final TenantId tenant = tenant();
    final User user = user(tenant);
    final User other = user(tenant);
    chatApp(tenant, user.id());
    final HttpResponse<String> apps = call("GET", "/context/api/v1/appConfig/availableApps?client=DESKTOP", user, null);
    assertThat(apps.statusCode()).isEqualTo(200);
    assertThat(apps.body()).contains("APP,CHAT_" + tenant.getId(), "\"initialVisibility\":\"FORCED\"");
    // the app is placed for the one person only
    assertThat(call("GET", "/context/api/v1/appConfig/availableApps?client=DESKTOP", other, null).body()).isEqualTo("[]");
    // a client that is none of DESKTOP, MOBILE is not bound
    assertThat(call("GET", "/context/api/v1/appConfig/availableApps?client=WATCH", user, null).statusCode())
      .isEqualTo(400);
  }

  @Test
  void contextOfTheClient() throws Exception {
    final TenantId tenant = tenant();
    final User user = user(tenant);
    setting("Settings/allow ai assistant", "true");
    final HttpResponse<String> context = call("GET", "/context/api/v1/context", user, null);
    assertThat(context.statusCode()).isEqualTo(200);
    assertThat(context.body()).contains("\"userId\":\"PERSON," + user.id() + "\"", "\"tenantId\":\"" + tenant.asString() + "\"",
      "\"tenantName\":\"t", "\"translationEnabled\":false", "\"maxUploadFileSize\":262144000",
      "\"tenantAiSettingsEnabled\":false");
    // the AI flag follows the tenant's record on just.tenants
    publish("just.tenants", tenant.asString(), "{\"id\":\"" + tenant.asString() + "\",\"name\":\"n" + tenant.getId() + "\",\"theme\":{},"
      + "\"llmSettings\":{\"provider\":\"p\"}}");
    await().atMost(Duration.ofSeconds(30)).until(() -> call("GET", "/context/api/v1/context", user, null).body()
      .contains("\"tenantAiSettingsEnabled\":true"));
  }

  @Test
  void homeScreenIsReadSavedAndReset() throws Exception {
    final TenantId tenant = tenant();
    final User user = user(tenant);
    final AppId chat = chatApp(tenant, user.id());
    // no layout stored: the default of 10 pages with the available apps on the first
    final String initial = call("GET", "/context/api/v1/homeScreen?client=DESKTOP", user, null).body();
    assertThat(initial).isEqualTo("[[" + json(chat) + "],[],[],[],[],[],[],[],[],[]]");

    // the saved layout is kept (the chat app on the second page), an app that is not available is dropped
    final HttpResponse<String> saved = call("PUT", "/context/api/v1/homeScreen", user,
      "[[" + json(new AppId("APP,EXTERNAL_not-available")) + "],[" + json(chat) + "]]");
    assertThat(saved.statusCode()).as(saved.body()).isEqualTo(200);
    assertThat(call("GET", "/context/api/v1/homeScreen?client=DESKTOP", user, null).body())
      .startsWith("[[],[" + json(chat) + "],");

    assertThat(call("DELETE", "/context/api/v1/homeScreen", user, null).statusCode()).isEqualTo(200);
    assertThat(call("GET", "/context/api/v1/homeScreen?client=DESKTOP", user, null).body()).isEqualTo(initial);
  }

  static String json(final AppId app) throws Exception {
    return new JucoObjectMapper().writeValueAsString(app);
  }
}
