/*
 * Holds one mail recipient's locale, time zone, address and optional subdomain, set once in the
 * constructor and read back through the MailReceiver getters. The three-argument constructor
 * passes a null subdomain to the four-argument one, so receivers built that way report no
 * subdomain.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;

import java.util.Locale;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTimeZone;

/**
 * Immutable recipient data; the constructor is package-private, so instances are made through
 * MailReceivers.
 */
public class MailReceiverImpl implements MailReceiver {

  private final Locale _locale;
  private final DateTimeZone _timeZone;
  private final String _recipientEmailAddress;
  private final String _subdomain;

  /**
   * Constructor.
   */
  @ParametersAreNonnullByDefault
  MailReceiverImpl(final Locale locale, final DateTimeZone timeZone, final String recipientEmailAddress) {
    this(locale, timeZone, recipientEmailAddress, null);
  }

  /**
   * Stores each argument as given without checking it, so any null passed here is returned
   * unchanged by the matching getter.
   */
  MailReceiverImpl(final Locale locale, final DateTimeZone timeZone, final String recipientEmailAddress,
      @Nullable final String subdomain) {
    super();
    _locale = locale;
    _timeZone = timeZone;
    _recipientEmailAddress = recipientEmailAddress;
    _subdomain = subdomain;
  }

  @Override
  public Locale getLocale() {
    return _locale;
  }

  @Override
  public DateTimeZone getTimeZone() {
    return _timeZone;
  }

  @Override
  public String getRecipientEmailAddress() {
    return _recipientEmailAddress;
  }

  @Override
  public String getSubdomain() {
    // Returns null for every receiver built through the three-argument constructor, so callers
    // must handle a missing subdomain.
    return _subdomain;
  }

  /**
   * The subdomain is left out, so two receivers that differ only in subdomain print the same.
   */
  @Override
  public String toString() {
    // The recipient address is part of the string form, so it appears wherever this object is
    // logged.
    return MoreObjects.toStringHelper(this)
            .add("locale", _locale)
            .add("timeZone", _timeZone)
            .add("recipientEmailAddress", _recipientEmailAddress)
            .toString();
  }

}
