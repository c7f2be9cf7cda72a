/*
 * Declares what the chat digest template reads: the total unread count, a button link, the app
 * name, the notification type and one entry per chat with its own title, link and unread count.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.MailService;

import javax.annotation.Nonnull;

/**
 * Mail about unread messages in chats.
 */
@MailTemplatePath("chatlistmail/chatlistmail.ftl")
public interface ChatListMailModel extends DefaultMetroMailModel {

  @Nonnull
  String getButtonUrl();

  @Nonnull
  String getChatAppName();

  /**
   * This total is a separate value, and nothing here ties it to the sum of the per-chat counts.
   */
  long getUnreadMessageCount();

  @Nonnull
  ImmutableList<ChatMailModel> getChatMailModels();

  @Nonnull
  PersonId getReceiverId();

  @Nonnull
  MailService.MailNotificationType getNotificationType();

  interface ChatMailModel {

    @Nonnull
    String getTitle();

    @Nonnull
    String getChatUrl();

    long getUnreadMessageCount();
  }
}
