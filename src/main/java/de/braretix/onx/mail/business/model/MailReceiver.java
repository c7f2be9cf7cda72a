package de.braretix.onx.mail.business.model;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTimeZone;

/**
 * The receiver of a mail: its address and the locale and time zone the mail is rendered in.
 */
public interface MailReceiver {

  @Nonnull
  Locale getLocale();

  @Nonnull
  DateTimeZone getTimeZone();

  @Nonnull
  String getRecipientEmailAddress();

  /**
   * The subdomain of the receiver's tenant, null if none is known.
   */
  @CheckForNull
  String getSubdomain();
}
