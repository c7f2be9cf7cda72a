/*
 * Builds MailReceiver values from a person record or a bare e-mail address, taking time zone and
 * language from Settings where none is given. Every route ends in createMailReceiver, which
 * converts the time zone through DateUtil and turns the language id into a Locale. The subdomain
 * overloads first build a receiver without a subdomain, then copy its locale, time zone and
 * address into a new MailReceiverImpl that carries the subdomain.
 */
package de.braretix.onx.mail.business.model;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.person.model.DBPerson;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTimeZone;

public final class MailReceivers {

  /**
   * NOP.
   */
  private MailReceivers() {
    // no instances
  }

  /**
   * Each of time zone and language falls back to the settings default when the person leaves it
   * null.
   */
  @Nonnull
  @ParametersAreNonnullByDefault
  public static MailReceiver forPerson(final DBPerson person, final Settings settings) {
    // Guava's firstNonNull throws NullPointerException when both values are null; with a person
    // language of null and a settings default of "de", the locale becomes "de".
    return createMailReceiver(
            person.getEmail(),
            MoreObjects.firstNonNull(person.getTimeZone(), settings.getDefaultTimeZone()),
            MoreObjects.firstNonNull(person.getLanguageId(), settings.defaultLanguage()));
  }

  /**
   * As {@link #forPerson(DBPerson, Settings)}, for the given subdomain of the person's tenant.
   */
  @Nonnull
  @ParametersAreNonnullByDefault
  public static MailReceiver forPerson(final DBPerson person, final Settings settings, @Nullable final String subdomain) {
    // Reusing the two-argument overload keeps the same fallback rules, so only the subdomain
    // differs.
    final MailReceiver receiver = forPerson(person, settings);
    return new MailReceiverImpl(receiver.getLocale(), receiver.getTimeZone(), receiver.getRecipientEmailAddress(), subdomain);
  }

  @Nonnull
  @ParametersAreNonnullByDefault
  public static MailReceiver forEmail(final String emailAddress, final Settings settings, @Nullable final String subdomain) {
    final MailReceiver receiver = forEmail(emailAddress, settings);
    // The address passed in is used directly; it is the same value the base receiver was built
    // with.
    return new MailReceiverImpl(receiver.getLocale(), receiver.getTimeZone(), emailAddress, subdomain);
  }

  @Nonnull
  @ParametersAreNonnullByDefault
  public static MailReceiver forEmail(final String emailAddress, final String locale, final Settings settings) {
    // The locale string is used as a language id, while the time zone always comes from the
    // settings default.
    return createMailReceiver(emailAddress, settings.getDefaultTimeZone(), locale);
  }

  @Nonnull
  @ParametersAreNonnullByDefault
  public static MailReceiver forEmail(final String emailAddress, final Settings settings) {
    return createMailReceiver(emailAddress, settings.getDefaultTimeZone(), settings.defaultLanguage());
  }

  @Nonnull
  @ParametersAreNonnullByDefault
  public static MailReceiver createMailReceiver(final String emailAddress, final TimeZone timeZone, final String languageId) {
    final DateTimeZone dateTimeZone = DateUtil.toDateTimeZone(timeZone);
    // Only the language is set, with no country or variant; "en" gives a plain English locale.
    final Locale locale = new Locale(languageId);
    // Goes through the three-argument constructor, so receivers made here carry a null subdomain.
    return new MailReceiverImpl(locale, dateTimeZone, emailAddress);
  }
}
