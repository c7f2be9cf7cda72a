package de.braretix.onx.mail.business;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * Mails sent through the Velocity mail queue.
 */
public interface MailServiceOld {

  /**
   * Tells the persons with the roles of Settings.getMailReceivingRolesWhenProfileBlockedList that the
   * person has been blocked.
   */
  void sendReportBlockedUserMail(@Nonnull PersonId personId);
}
