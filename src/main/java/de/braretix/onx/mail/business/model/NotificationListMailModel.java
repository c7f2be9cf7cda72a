/*
 * Template model for a notification summary mail. It holds a headline, a list of notification
 * entries, a count of additional notifications, and a button text with the URL of the
 * notifications page. Each entry carries app details, a timestamp, a title, a text and a link; its
 * container name, author name and secondary text may be null.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@MailTemplatePath("notificationsummarymail/notificationsummarymail.ftl")
public interface NotificationListMailModel extends DefaultMetroMailModel {

  @Nonnull
  String getHeadline();

  int getAdditionalNotificationCount();

  @Nonnull
  String getButtonText();

  @Nonnull
  String getNotificationsUrl();

  @Nonnull
  ImmutableList<NotificationMailModel> getNotificationMailModels();

  interface NotificationMailModel {

    @Nonnull
    String getAppId();

    @Nonnull
    String getAppIconPath();

    @Nonnull
    String getAppBackgroundColor();

    @Nonnull
    String getAppName();

    @Nonnull
    String getTimestamp();

    @Nonnull
    String getTitle();

    @CheckForNull
    String getContainerName();

    @CheckForNull
    String getAuthorName();

    @Nonnull
    String getText();

    @CheckForNull
    String getSecondaryText();

    @Nonnull
    String getUrl();
  }

}
