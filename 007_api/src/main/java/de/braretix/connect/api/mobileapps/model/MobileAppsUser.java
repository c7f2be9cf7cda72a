/*
 * Immutable snapshot of the signed-in person as the mobile endpoints return it, built from the
 * person record by the controller.
 */
package de.braretix.connect.api.mobileapps.model;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MobileAppsUser {
  private final ProfileId _profileId;
  private final String _name;
  private final String _firstName;
  private final String _lastName;
  /**
   * Null when settings hide the email field; getEmail is marked CheckForNull for that case.
   */
  private final String _email;
  /**
   * Holds the value ImageUrlUtil.imageOrDefault produced from the person's image, not the raw
   * image field.
   */
  private final String _imageId;
  /**
   * Derived rather than copied from the person: true only when settings require acceptance and the
   * person hasn't accepted yet.
   */
  private final boolean _termsAcceptanceRequired;

  public MobileAppsUser(final ProfileId profileId, final String name, final String firstName, final String lastName,
                        @Nullable final String email, final String imageId, final boolean termsAcceptanceRequired) {
    _profileId = profileId;
    _name = name;
    _firstName = firstName;
    _lastName = lastName;
    _email = email;
    _imageId = imageId;
    _termsAcceptanceRequired = termsAcceptanceRequired;
  }

  @Nonnull
  public ProfileId getProfileId() {
    return _profileId;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public String getFirstName() {
    return _firstName;
  }

  @Nonnull
  public String getLastName() {
    return _lastName;
  }

  @CheckForNull
  public String getEmail() {
    return _email;
  }

  @Nonnull
  public String getImageId() {
    return _imageId;
  }

  public boolean isTermsAcceptanceRequired() {
    return _termsAcceptanceRequired;
  }
}
