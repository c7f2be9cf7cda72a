package de.braretix.context.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import com.google.common.collect.ImmutableList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import de.braretix.context.api.business.HomeScreenService;
import de.braretix.context.api.business.JustContextService;
import de.braretix.context.api.model.JustContext;
import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.profile.api.ApiTestSupport;

/** The app switcher over HTTP, the client context and the home screen through their services (they have no route). */
class ContextApiTest extends ApiTestSupport {
  @Autowired
  AdaAppConfigService adaAppConfigService;
  @Autowired
  AuthorizationContextProvider authorizationContextProvider;
  @Autowired
  JustContextService justContextService;
  @Autowired
  HomeScreenService homeScreenService;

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
    final JustContext context = justContextService.getContext(
      authorizationContextProvider.getAuthorizationContext(new PersonId(user.id()), tenant, null));
    final String json = new JucoObjectMapper().writeValueAsString(context);
    assertThat(json).contains("\"userId\":\"PERSON," + user.id() + "\"", "\"tenantId\":\"" + tenant.asString() + "\"",
      "\"tenantName\":\"t", "\"translationEnabled\":false", "\"maxUploadFileSize\":262144000");
  }

  @Test
  void homeScreenIsReadSavedAndReset() throws Exception {
    final TenantId tenant = tenant();
    final User user = user(tenant);
    final AuthorizationContext context =
      authorizationContextProvider.getAuthorizationContext(new PersonId(user.id()), tenant, null);
    final AppId chat = chatApp(tenant, user.id());
    // no layout stored: the default of 10 pages with the available apps on the first
    final ImmutableList<ImmutableList<AppId>> initial = homeScreenService.getHomeScreenApps(context,
      AdaExternalAppConfigClient.DESKTOP);
    assertThat(initial).hasSize(10);
    assertThat(initial.get(0)).containsExactly(chat);

    // the saved layout is kept (the chat app on the second page), an app that is not available is dropped
    final AppId unknown = new AppId("APP,EXTERNAL_not-available");
    homeScreenService.setHomeScreenApps(context, ImmutableList.of(ImmutableList.of(unknown), ImmutableList.of(chat)));
    final ImmutableList<ImmutableList<AppId>> saved = homeScreenService.getHomeScreenApps(context,
      AdaExternalAppConfigClient.DESKTOP);
    assertThat(saved.get(0)).isEmpty();
    assertThat(saved.get(1)).containsExactly(chat);

    homeScreenService.deleteHomeScreenApps(context);
    assertThat(homeScreenService.getHomeScreenApps(context, AdaExternalAppConfigClient.DESKTOP)).isEqualTo(initial);
  }
}
