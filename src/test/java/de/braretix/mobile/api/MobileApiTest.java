/*
 * Drives the mobile API over HTTP as logged-in users. The notification count is routed to the
 * notification service, and a flag on the route makes that service fail so the test can see its
 * error passed through. The other tests check that an owner can edit their own profile name and
 * image. They also check that foreign edits, unknown sections, malformed JSON and requests without
 * a login are answered with their error codes.
 */
package de.braretix.mobile.api;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.profile.api.ApiTestSupport;
import de.braretix.standin.RemoteServicesStandIn;

/** The mobile API (/mobile/api/v1) over HTTP. */
class MobileApiTest extends ApiTestSupport {
  /**
   * Written by the test thread and read by the route's answer function when the program's request
   * arrives, so it is volatile.
   */
  private static volatile boolean notificationServiceDown;

  @Test
  void notificationCountComesFromTheNotificationServiceAndItsErrorsPassThrough() throws Exception {
    final User user = user(tenant());
    final HttpResponse<String> count = call("GET", "/mobile/api/v1/notifications/count", user, null);
    assertThat(count.statusCode()).isEqualTo(200);
    // The count is passed through in the form {"open":N,"archived":0}.
    assertThat(count.body()).matches("\\{\"open\":\\d+,\"archived\":0\\}");

    // the notification service fails while notificationServiceDown is set, else it counts as the stand-in does
    STAND_IN.route("GET", "just-notification/api/notification/count", m -> notificationServiceDown
      ? new RemoteServicesStandIn.Answer(503, "{}")
      : new RemoteServicesStandIn.Answer(200, "{\"open\":" + STAND_IN.getReceived().stream()
        .filter(r -> r.service().equals("just-notification") && r.method().equals("POST")).count() + ",\"archived\":0}"));
    // From here until finally, every count request answers 503. The route stays registered after
    // this test, so finally clears the flag, and later count requests get the 200 answer again.
    notificationServiceDown = true;
    try {
      final HttpResponse<String> down = call("GET", "/mobile/api/v1/notifications/count", user, null);
      assertThat(down.statusCode()).isEqualTo(503);
      // The 503 reaches the mobile client unchanged, and the body names ApiGatewayException.
      assertThat(down.body()).contains("ApiGatewayException");
    } finally {
      notificationServiceDown = false;
    }
  }

  @Test
  void ownerEditsNameAndImage() throws Exception {
    final User user = user(tenant());
    final String path = "/mobile/api/v1/people/" + user.profile();
    // Only firstName is sent, so lastName keeps its registered value User.
    final HttpResponse<String> updated = call("PUT", path, user, "{\"profileDetails\":{\"firstName\":\"Bobby\"},"
      + "\"profileSections\":[]}");
    assertThat(updated.statusCode()).isEqualTo(200);
    assertThat(updated.body()).contains("\"firstName\":\"Bobby\"", "\"lastName\":\"User\"", "\"state\":\"ACTIVE\"",
      "\"editProfile\":true");

    final HttpResponse<String> image = postImage(path + "/image", user);
    assertThat(image.statusCode()).isEqualTo(200);
    // The uploaded image is stored under a name that starts with the person's id and an
    // underscore.
    assertThat(image.body()).contains("/userimages/original/" + user.id() + "_");
    final HttpResponse<String> deleted = call("DELETE", path + "/image", user, null);
    assertThat(deleted.statusCode()).isEqualTo(200);
    // After the delete the profile points to the default image.
    assertThat(deleted.body()).contains("/userimages/original/default.png");
  }

  @Test
  void mobileErrorsAreAnsweredByTheAdvice() throws Exception {
    final TenantId tenant = tenant();
    final User user = user(tenant);
    final User other = user(tenant);
    final HttpResponse<String> foreign = call("PUT", "/mobile/api/v1/people/" + other.profile(), user,
      "{\"profileDetails\":{\"firstName\":\"Mallory\"},\"profileSections\":[]}");
    // Editing another person's profile answers 403 with PermissionDeniedException in the body.
    assertThat(foreign.statusCode()).isEqualTo(403);
    assertThat(foreign.body()).contains("PermissionDeniedException");
    final HttpResponse<String> unknownSection = call("PUT", "/mobile/api/v1/people/" + user.profile(), user,
      "{\"profileSections\":[{\"key\":\"no-such-section\",\"blocks\":[]}]}");
    assertThat(unknownSection.statusCode()).isEqualTo(400);
    assertThat(unknownSection.body()).contains("ProfileValidationException");
    // Malformed JSON answers 400.
    assertThat(call("PUT", "/mobile/api/v1/people/" + user.profile(), user, "{not json").statusCode()).isEqualTo(400);
    // With no user the request has no session and is answered 403.
    assertThat(call("PUT", "/mobile/api/v1/people/" + user.profile(), null, "{\"profileSections\":[]}").statusCode())
      .isEqualTo(403);
  }
}
