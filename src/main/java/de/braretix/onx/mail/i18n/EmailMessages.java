/*
 * Declares the localized mail texts that take arguments, looked up under the "Email/Messages/" key
 * prefix with English defaults.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Texts with arguments of the freemarker mails. {0} refers to the first argument.
 */
@I18nService.ServerOnly
@Properties.KeyPrefix("Email/Messages/")
public interface EmailMessages extends DynamicPropertyMessages {

  @Nonnull
  @Properties.DefaultValue("Unknown user")
  String unknownUser();

  /**
   * The count fills the {0} placeholder, so 3 gives "You have 3 unread messages in your chats".
   */
  @Nonnull
  @Properties.DefaultValue("You have {0} unread messages in your chats")
  String newMessagesInChatsSubject(long unreadMessageCount);
}
