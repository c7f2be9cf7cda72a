/*
 * Supplies the header, footer and theme models for rendering mails; only the footer takes input, a
 * PersonId that may be null, and all three results are declared nonnull.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MailModelService {
  @Nonnull
  HeaderMailModel getHeaderMailModel();
  
  @Nonnull
  FooterMailModel getFooterMailModel(@Nullable final PersonId personId);
  
  @Nonnull
  ThemeMailModel getThemeMailModel();
}
