/*
 * Contract for calls into the chat service's internal API: maintenance triggers, health and
 * availability checks, per-person chat email notification settings, and the service version.
 */
package de.braretix.onx.chat.business;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ChatServiceInternalApiConnector {

  void publishAllPermissions();

  void clearAndSyncChatNodes();

  void reindexChatCore();

  void syncDriveChatItems();

  /**
   * Reports reachability as a boolean, whereas checkHealth signals failure by throwing.
   */
  boolean isAvailable();

  void checkHealth();

  /**
   * Maps each person to whether chat email notifications are enabled for them.
   */
  @Nonnull
  Map<PersonId, Boolean> getChatEmailNotificationSettings(Set<PersonId> personIds);

  void enableChatEmailNotifications(PersonId personId);

  void disableChatEmailNotifications(PersonId personId);

  /**
   * Returns the version of the chat-service.
   * @return version of the chat-service
   */
  String getVersion();
}
