/*
 * Immutable JSON view of a profile: Jackson builds it through the @JsonCreator constructor,
 * getters expose the fields, and equals and hashCode compare the same field array from
 * hashObjects. Optional parts such as titles, image URL, attributes, birthday data and time zone
 * may be null, while allowedActions is normalised to an empty set. getGMTTimezone derives a GMT
 * string from the stored time zone at call time.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Arrays;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Profile {

  private final ProfileId _id;
  private final String _fullname;
  private final String _title;
  private final String _firstname;
  private final String _lastname;
  private final String _additionalTitle;
  private final String _publicImageUrl;

  /**
   * Held as Guava ImmutableSets, so callers receiving them from the getters can't change the
   * profile's contents.
   */
  private final ImmutableSet<String> _roles;
  private final boolean _active;
  private final boolean _blocked;
  private final boolean _deleted;
  private final boolean _visible;
  private final ProfileAttributes _profileAttributes;
  private final ImmutableSet<String> _allowedActions;
  private final boolean _usesDefaultImage;

  private final Birthday _birthday;
  private final BirthdayVisibility _birthdayVisibility;

  private final TimeZone _timezone;

  /**
   * id, fullname, firstname, lastname and roles are marked required for Jackson; absent primitive
   * flags become false, and absent nullable object fields become null.
   */
  @JsonCreator
  public Profile(
      @JsonProperty(value = "id", required = true) final ProfileId id,
      @JsonProperty(value = "fullname", required = true) final String fullname,
      @Nullable @JsonProperty(value = "title", required = false) final String title,
      @JsonProperty(value = "firstname", required = true) final String firstname,
      @JsonProperty(value = "lastname", required = true) final String lastname,
      @Nullable @JsonProperty(value = "additionalTitle", required = false) final String additionalTitle,
      @Nullable @JsonProperty(value = "publicImageUrl", required = false) final String publicImageUrl,
      @JsonProperty(value = "roles", required = true) final ImmutableSet<String> roles,
      @JsonProperty(value = "active", required = false) final boolean active,
      @JsonProperty(value = "blocked", required = false) final boolean blocked,
      @JsonProperty(value = "deleted", required = false) final boolean deleted,
      @JsonProperty(value = "visible", required = false) final boolean visible,
      @Nullable @JsonProperty(value = "allowedActions", required = false) final ImmutableSet<String> allowedActions,
      @Nullable @JsonProperty(value = "profileAttributes", required = false) final ProfileAttributes profileAttributes,
      @JsonProperty(value = "usesDefaultImage", required = false) final boolean usesDefaultImage,
      @Nullable @JsonProperty(value = "birthday", required = false) final Birthday birthday,
      @Nullable @JsonProperty(value = "birthdayVisibility", required = false) final BirthdayVisibility birthdayVisibility,
      @Nullable @JsonProperty(value = "timezone", required = false) final TimeZone timezone) {

    _id = id;
    _fullname = fullname;
    _firstname = firstname;
    _lastname = lastname;
    _publicImageUrl = publicImageUrl;
    _roles = roles;
    _active = active;
    _blocked = blocked;
    _deleted = deleted;
    _profileAttributes = profileAttributes;
    _visible = visible;
    // Replacing null with ImmutableSet.of() keeps getAllowedActions non-null and lets toString
    // call size(); for example, JSON without allowedActions yields an empty set, logged as
    // allowedActions=0.
    _allowedActions = allowedActions != null ? allowedActions : ImmutableSet.of();
    _usesDefaultImage = usesDefaultImage;
    _title = title;
    _additionalTitle = additionalTitle;
    _birthday = birthday;
    _birthdayVisibility = birthdayVisibility;
    _timezone = timezone;
  }

  @Nonnull
  public ProfileId getId() {
    return _id;
  }

  @Nonnull
  public String getFullname() {
    return _fullname;
  }

  @Nonnull
  public String getFirstname() {
    return _firstname;
  }

  @Nonnull
  public String getLastname() {
    return _lastname;
  }

  @CheckForNull
  public String getTitle() {
    return _title;
  }

  @CheckForNull
  public String getAdditionalTitle() {
    return _additionalTitle;
  }

  @CheckForNull
  public String getPublicImageUrl() {
    return _publicImageUrl;
  }

  @Nonnull
  public ImmutableSet<String> getRoles() {
    return _roles;
  }

  @CheckForNull
  public ProfileAttributes getProfileAttributes() {
    return _profileAttributes;
  }

  public boolean isActive() {
    return _active;
  }

  public boolean isBlocked() {
    return _blocked;
  }

  public boolean isDeleted() {
    return _deleted;
  }

  public boolean isVisible() {
    return _visible;
  }

  @Nonnull
  public ImmutableSet<String> getAllowedActions() {
    return _allowedActions;
  }

  public boolean isUsesDefaultImage() {
    return _usesDefaultImage;
  }

  @CheckForNull
  public Birthday getBirthday() {
    return _birthday;
  }

  @CheckForNull
  public BirthdayVisibility getBirthdayVisibility() {
    return _birthdayVisibility;
  }

  @CheckForNull
  public TimeZone getTimezone() {
    return _timezone;
  }

  @CheckForNull
  public String getGMTTimezone() {
    // Computed on every call against new Date() rather than stored, so the string follows the time
    // zone for the current moment; null when no time zone was given.
    return _timezone != null ? _timezone.getGMTString(new Date()) : null;
  }

  @Override
  public int hashCode() {
    // Hashes the same array that equals compares, which keeps the two consistent; the boolean
    // fields are autoboxed into the array.
    return Arrays.hashCode(hashObjects());
  }

  @Nonnull
  private Object[] hashObjects() {
    // The order only has to match between the two sides of equals; a field added to the class but
    // not listed here would be ignored by both equals and hashCode.
    return new Object[] { _id, _fullname, _title, _firstname, _lastname, _additionalTitle,
        _publicImageUrl, _roles, _active, _blocked, _deleted, _visible, _allowedActions, _profileAttributes, _usesDefaultImage, _timezone, _birthday, _birthdayVisibility };
  }

  @Override
  public boolean equals(final Object obj) {
    // Arrays.equals compares element by element with equals, so two profiles are equal when every
    // listed field matches, null against null included.
    return this == obj || (obj instanceof Profile && Arrays.equals(hashObjects(), ((Profile) obj).hashObjects()));
  }

  @Override
  public String toString() {
    // Roles and allowedActions are logged as their sizes rather than their contents, and time zone
    // and birthday data are left out of the string.
    return MoreObjects.toStringHelper(getClass())
        .add("id", _id)
        .add("fullname", _fullname)
        .add("title", _title)
        .add("firstname", _firstname)
        .add("lastname", _lastname)
        .add("additionalTitle", _additionalTitle)
        .add("publicImageUrl", _publicImageUrl)
        .add("roles", _roles.size())
        .add("active", _active)
        .add("blocked", _blocked)
        .add("deleted", _deleted)
        .add("_visible", _visible)
        .add("allowedActions", _allowedActions.size())
        .add("profileAttributes", _profileAttributes)
        .add("usesDefaultImage", _usesDefaultImage)
        .toString();
  }

}
