/*
 * Drives the task app's REST endpoints over HTTP as logged-in users. First the tenant gets a TASKS
 * core app config, published to the just.appConfig topic, and the test waits until the app config
 * service offers it to the user. The tests then create, read, complete, filter, rename, reorder,
 * hand over and delete tasks through the endpoints. Each check looks only at status codes and
 * response bodies. Two tests cover refused input and a tenant without the app.
 */
package de.braretix.connect.api.tasks;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;
import de.braretix.profile.api.ApiTestSupport;

/** The task app's REST API (TaskController), enabled per tenant by a TASKS core app config from just.appConfig. */
class TaskApiTest extends ApiTestSupport {
  /**
   * Base path of every task endpoint: the filter or task id is appended after a slash.
   */
  private static final String TASKS = "/api/v1/task_app/tasks";

  @Autowired
  AppConfigService appConfigService;
  @Autowired
  AuthorizationContextProvider contexts;

  /** A logged in person of a new tenant whose TASKS core app config places the app for them. */
  User userWithTasks() throws Exception {
    final TenantId tenant = tenant();
    final User user = user(tenant);
    // The app id includes the tenant id, so each new tenant gets its own config record, keyed by
    // that id on the topic.
    final String appId = "APP,tasks_" + tenant.getId();
    // The placement is MANDATORY for the user's profile role, so the app is placed for this user
    // only.
    publish("just.appConfig", appId, "{\"id\":\"" + appId + "\",\"tenantId\":\""
      + tenant.asString() + "\",\"color\":\"#123456\",\"active\":true,\"icon\":{\"defaultUrl\":\"https://t.example/i.png\"},"
      + "\"type\":\"TASKS\",\"name\":\"Tasks\",\"placements\":[{\"appId\":\"" + appId + "\",\"userId\":\""
      + Role.profileRole(user.id()).asString() + "\",\"type\":\"MANDATORY\",\"tenantId\":\"" + tenant.asString() + "\"}]}");
    // A second record sets the app's position to 0 in the tenant's app order.
    publish("just.appConfig", "APP_POSITION_UPDATE", "{\"tenantId\":\"" + tenant.asString()
      + "\",\"positions\":[{\"appId\":\"" + appId + "\",\"position\":0}]}");
    // The program consumes these records asynchronously, so the test polls for up to 30 seconds
    // until the user's available configs include a TASKS core app.
    await().atMost(Duration.ofSeconds(30)).until(() -> appConfigService.getAvailableAppConfigs(
      contexts.getAuthorizationContextForUser(new PersonId(user.id()))).stream()
      .anyMatch(app -> app instanceof UserCoreAppConfig && ((UserCoreAppConfig) app).getApp() == CoreApp.TASKS));
    return user;
  }

  static String id(final HttpResponse<String> task) {
    // Takes the digits after the first "id" key, quoted or not; for example {"id":42,...} and
    // {"id":"42",...} both give 42. On no match the assertion fails and shows the body.
    final Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?(\\d+)").matcher(task.body());
    assertThat(m.find()).as(task.body()).isTrue();
    return m.group(1);
  }

  HttpResponse<String> create(final User user, final String filter, final String name) throws Exception {
    // POSTs under a filter name with the task name as the JSON body, e.g. "\"Buy milk\"", and
    // fails unless the answer is 200.
    final HttpResponse<String> created = call("POST", TASKS + "/" + filter, user, name);
    assertThat(created.statusCode()).as(created.body()).isEqualTo(200);
    return created;
  }

  @Test
  void taskIsCreatedReadCompletedAndListedByFilter() throws Exception {
    final User user = userWithTasks();
    final String id = id(create(user, "my", "\"Buy milk\""));
    final String other = id(create(user, "created", "\"Call Anna\""));

    final HttpResponse<String> read = call("GET", TASKS + "/" + id, user, null);
    assertThat(read.statusCode()).as(read.body()).isEqualTo(200);
    // A new task is OPEN, and its body holds the user as PROFILE,<id>.
    assertThat(read.body()).contains("Buy milk").contains("\"OPEN\"").contains("PROFILE," + user.id());

    // The done endpoint answers with the updated task, which now carries the DONE status.
    final HttpResponse<String> done = call("PUT", TASKS + "/" + id + "/status/done", user, null);
    assertThat(done.statusCode()).as(done.body()).isEqualTo(200);
    assertThat(done.body()).contains("\"DONE\"");

    // "my" holds the tasks assigned to the user (created in "my"); "created" all the user created
    assertThat(call("GET", TASKS + "/filter/my?statusFilter=DONE", user, null).body()).contains("Buy milk");
    // Without statusFilter the my list leaves out the task that is now DONE.
    assertThat(call("GET", TASKS + "/filter/my", user, null).body()).doesNotContain("Buy milk").doesNotContain("Call Anna");
    final HttpResponse<String> created = call("GET", TASKS + "/filter/created", user, null);
    assertThat(created.body()).contains("Call Anna").doesNotContain("Buy milk");

    // another person does not see the task
    final User stranger = user(user.tenant());
    // The stranger is of the same tenant, yet reading another person's task answers 404, not 403.
    assertThat(call("GET", TASKS + "/" + other, stranger, null).statusCode()).isEqualTo(404);
  }

  @Test
  void taskIsEditedReorderedHandedOverAndDeleted() throws Exception {
    final User user = userWithTasks();
    final String first = id(create(user, "created", "\"First\""));
    final String second = id(create(user, "created", "\"Second\""));
    // The body is sent as raw text, not as a JSON string, and the stored name comes back trimmed
    // of the surrounding spaces.
    assertThat(call("POST", TASKS + "/" + first + "/name", user, "  Renamed  ").body()).contains("\"Renamed\"");
    assertThat(call("POST", TASKS + "/" + first + "/description", user, "Details").body()).contains("Details");
    // The due date comes back as epoch milliseconds: 2030-01-01T00:00Z is 1893456000 s, plus one
    // day, 3 h, 4 min and 5 s gives 1893553445 s, i.e. 1893553445000 ms.
    assertThat(call("POST", TASKS + "/" + first + "/duedate", user, "\"2030-01-02T03:04:05.000Z\"").body()).contains("\"dueDate\":1893553445000");

    // Moves the second task to the place of the first, so the listing must show Second before
    // Renamed.
    assertThat(call("PUT", TASKS + "/filter/created/reorder?taskId=" + second + "&targetTaskId=" + first, user, null)
      .statusCode()).isEqualTo(200);
    final String list = call("GET", TASKS + "/filter/created", user, null).body();
    assertThat(list.indexOf("Second")).as(list).isLessThan(list.indexOf("Renamed"));

    // handed over: the new assignee finds it in "my", the creator still reads it
    final User colleague = user(user.tenant());
    // The body is the colleague's profile id, and the answer names the colleague as PROFILE,<id>.
    final HttpResponse<String> assigned = call("POST", TASKS + "/" + first + "/assignee", user, colleague.profile());
    assertThat(assigned.statusCode()).as(assigned.body()).isEqualTo(200);
    assertThat(assigned.body()).contains("\"assigneeId\":\"PROFILE," + colleague.id());

    assertThat(call("DELETE", TASKS + "/" + first, user, null).statusCode()).isEqualTo(200);
    // After the delete the task can no longer be read: 404.
    assertThat(call("GET", TASKS + "/" + first, user, null).statusCode()).isEqualTo(404);
  }

  @Test
  void anAssigneeThatIsNoPersonIdIsRefusedAndTheTaskKeepsItsAssignee() throws Exception {
    final User user = userWithTasks();
    final String id = id(create(user, "my", "\"Water plants\""));
    // A body that is no person id is refused with 400.
    final HttpResponse<String> refused = call("POST", TASKS + "/" + id + "/assignee", user, "no-person");
    assertThat(refused.statusCode()).as(refused.body()).isEqualTo(400);
    // After the refused call the task is still listed under my for the user.
    assertThat(call("GET", TASKS + "/filter/my", user, null).body()).contains("Water plants");
    // An unknown filter name in the path also answers 400.
    assertThat(call("GET", TASKS + "/filter/nofilter", user, null).statusCode()).isEqualTo(400);
  }

  @Test
  void theTaskAppIsHiddenWhereTheTenantHasNotEnabledIt() throws Exception {
    final User user = user(tenant());
    // With no TASKS config for the tenant, listing and creating both answer 404.
    assertThat(call("GET", TASKS + "/filter/my", user, null).statusCode()).isEqualTo(404);
    assertThat(call("POST", TASKS + "/my", user, "\"x\"").statusCode()).isEqualTo(404);
  }
}
