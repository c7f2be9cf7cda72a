/*
 * Extends the shared localized messages with server-side parts: the locale string and the message
 * sets for CSV export and the notification center.
 */
package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;

import javax.annotation.Nonnull;

public interface ServerLocalizedMessages extends LocalizedMessages {

  @Nonnull
  String getLocale();

  @Nonnull
  CsvExportConstants csvExportConstants();

  @Nonnull
  NotificationCenterMessages notificationCenterMessages();
}
