/*
 * Declares server-only mail texts read as dynamic properties, each method naming one key under the
 * Common/Mails/ prefix with its default text given by the DefaultValue annotation. The two methods
 * form the body and subject of the mail reporting a blocked person.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@I18nService.ServerOnly
@Properties.KeyPrefix("Common/Mails/")
public interface CommonMails extends DynamicPropertyConstants {

  /**
   * $PERSON and $PROFILE_URI are placeholders in the default text; the key takes the Common/Mails/
   * prefix.
   */
  @Nonnull
  @Properties.DefaultValue("$PERSON.FullName with ID #$PERSON.Id has been blocked\n"
                                   + "Link to the blocked person's profile: $PROFILE_URI\n"
                                   + "Please note that some Entities may not have an active administrator anymore.\n")
  String reportBlockedPerson();

  /**
   * Subject line for the blocked-person report, sent together with reportBlockedPerson; its
   * default text has no placeholders.
   */
  @Nonnull
  @Properties.DefaultValue("A person has been blocked")
  String reportBlockedPersonSubject();

}
