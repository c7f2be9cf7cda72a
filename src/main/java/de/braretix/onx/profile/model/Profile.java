/*
 * Immutable read model of a person's profile: name parts and titles, image data, roles, status
 * flags, allowed actions, variable attributes, birthday settings and time zone. Every field is
 * final, set once in the constructor and only read back through getters. Title, additional title,
 * image URL, attributes, birthday, birthday visibility and time zone may be null, while the
 * remaining references are expected to be non-null.
 */
package de.braretix.onx.profile.model;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Complete profile with all important and available information.
 */
@ParametersAreNonnullByDefault
public class Profile {

  private final ProfileId _id;

  private final String _title;

  private final String _firstName;

  private final String _lastName;

  private final String _additionalTitle;

  /**
   * The full name is stored as given and is not built here from the title and name fields.
   */
  private final String _fullName;

  private final String _imageUrl;

  /**
   * Roles and allowed actions are stored as the passed immutable sets without copying. toString
   * needs both to be non-null because it reads their sizes.
   */
  private final ImmutableSet<PersonRole> _roles;

  private final boolean _active;

  /**
   * Active, blocked, deleted and visible are independent flags, and nothing here reconciles
   * combinations such as blocked together with active.
   */
  private final boolean _blocked;

  private final boolean _deleted;

  private final boolean _visible;

  private final ImmutableSet<Action> _allowedActions;

  /**
   * Permission to edit roles is stored separately from the allowed actions set, and neither is
   * derived from the other here.
   */
  private final boolean _editRolesAllowed;

  private final ProfileAttributes _profileAttributes;

  private final boolean _usesDefaultImage;

  private final Birthday _birthday;

  private final BirthdayVisibility _birthdayVisibility;

  private final TimeZone _timezone;

  public Profile(final ProfileId id, @Nullable final String title, final String firstName, final String lastName,
      @Nullable final String additionalTitle, final String fullName, @Nullable final String imageUrl,
      final ImmutableSet<PersonRole> roles, final boolean active, final boolean blocked, final boolean deleted,
      final boolean visible, final ImmutableSet<Action> allowedActions, final boolean editRolesAllowed,
      @Nullable final ProfileAttributes profileAttributes, final boolean usesDefaultImage,
      @Nullable final Birthday birthday, @Nullable final BirthdayVisibility birthdayVisibility,
      @Nullable final TimeZone timezone) {

    // No argument is checked. A null passed for a parameter not marked @Nullable is stored and
    // only shows up when a getter's caller or toString uses it.
    _id = id;
    _title = title;
    _firstName = firstName;
    _lastName = lastName;
    _additionalTitle = additionalTitle;
    _fullName = fullName;
    _imageUrl = imageUrl;
    _roles = roles;
    _active = active;
    _blocked = blocked;
    _deleted = deleted;
    _visible = visible;
    _allowedActions = allowedActions;
    _editRolesAllowed = editRolesAllowed;
    _profileAttributes = profileAttributes;
    _usesDefaultImage = usesDefaultImage;
    _birthday = birthday;
    _birthdayVisibility = birthdayVisibility;
    _timezone = timezone;
  }

  @Nonnull
  public ProfileId getId() {
    return _id;
  }

  @CheckForNull
  public String getTitle() {
    return _title;
  }

  @CheckForNull
  public String getAdditionalTitle() {
    return _additionalTitle;
  }

  @Nonnull
  public String getFirstName() {
    return _firstName;
  }

  @Nonnull
  public String getLastName() {
    return _lastName;
  }

  @Nonnull
  public String getFullName() {
    return _fullName;
  }

  @CheckForNull
  public String getImageUrl() {
    return _imageUrl;
  }

  @Nonnull
  public ImmutableSet<PersonRole> getRoles() {
    return _roles;
  }

  /**
   * Returns whether the user is active or not.
   */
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

  public boolean isUsesDefaultImage() {
    return _usesDefaultImage;
  }

  @Nonnull
  public ImmutableSet<Action> getAllowedActions() {
    return _allowedActions;
  }

  public boolean isEditRolesAllowed() {
    return _editRolesAllowed;
  }

  @CheckForNull
  public ProfileAttributes getProfileAttributes() {
    return _profileAttributes;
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

  @Override
  public String toString() {
    // Labels the output with the runtime class and logs only the counts of roles and allowed
    // actions, not their contents. The attributes object is printed through its own toString.
    return MoreObjects.toStringHelper(getClass())//
        .add("id", _id) //
        .add("title", _title)//
        .add("fullName", _fullName)//
        .add("firstName", _firstName)//
        .add("lastName", _lastName)//
        .add("additionalTitle", _additionalTitle)//
        .add("imageUrl", _imageUrl)//
        .add("roles", _roles.size())//
        .add("active", _active)//
        .add("blocked", _blocked) //
        .add("deleted", _deleted) //
        .add("visible", _visible) //
        .add("editRolesAllowed", _editRolesAllowed)//
        .add("allowedActions", _allowedActions.size())//
        .add("profileAttributes", _profileAttributes)//
        .add("usesDefaultImage", _usesDefaultImage)//
        .add("birthday", _birthday)//
        .add("birthdayVisibility", _birthdayVisibility)//
        .add("timezone", _timezone)//
        .toString();
  }

}
