package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The configuration of a certain profile attribute.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributeConfiguration {

  /**
   * Each Boolean here is tri-state: null means the setting was not given, which is distinct from
   * false. Getters return null as is; only isVisibleOnBadgeNullSafe maps null to false.
   */
  private final ProfileAttributeType _type;
  private final String _name;
  private final Boolean _readOnly;
  private final Boolean _required;
  private final Boolean _visibleOnBadge;
  private final ProfileAttributeSearchType _searchable;
  private final Boolean _clickable;
  private final Boolean _multiple;
  private final Boolean _phoneNumber;
  private final ImmutableList<String> _values;
  private final ImmutableSet<String> _visibleFor;
  private final ImmutableSet<String> _availableFor;
  private final Integer _maxLength;

  /**
   * Creates a new instance
   * 
   * @param type
   *          the {@link ProfileAttributeType} identifying the type of the
   *          attribute
   * @param name
   *          the name/key of this attribute
   * @param readOnly
   *          <code>true</code> if this attribute is read-only
   * @param required
   *          <code>true</code> if this attribute is required
   * @param visibleOnBadge
   *          <code>true</code> if this attribute should be visible on the
   *          profile's badge.<code>null</code> falls back to <code>false</code>
   * @param searchable
   *          the {@link ProfileAttributeSearchType} or <code>null</code> if
   *          this attribute shouldn't be searchable
   * @param clickable
   *          <code>true</code> if this attribute's value should be clickable in
   *          the details view
   * @param multiple
   *          <code>true</code> if this (single) attribute supports multiple
   *          values (what ever this means - depends on type)
   * @param phoneNumber
   *          <code>true</code> if this attribute is a phone number
   * @param values
   *          the selectable values for types like {@link ProfileAttributeType#SINGLE_SELECT}
   * @param maxLength
   *          an optional max length for TEXT kinds of profile attributes
   * @param visibleFor
   *          the user groups this attribute may be visible for
   * @param availableFor
   *          the user groups this attribute is available for
   */
  public ProfileAttributeConfiguration(
      @JsonProperty(value = "type", required = true) final ProfileAttributeType type,
      @JsonProperty(value = "name", required = true) final String name,
      @JsonProperty(value = "readOnly", required = false) @Nullable final Boolean readOnly,
      @JsonProperty(value = "required", required = false) @Nullable final Boolean required,
      @JsonProperty(value = "visibleOnBadge", required = false) @Nullable final Boolean visibleOnBadge,
      @JsonProperty(value = "searchable", required = false) @Nullable final ProfileAttributeSearchType searchable,
      @JsonProperty(value = "clickable", required = false) @Nullable final Boolean clickable,
      @JsonProperty(value = "multiple", required = false) @Nullable final Boolean multiple,
      @JsonProperty(value = "phoneNumber", required = false) @Nullable final Boolean phoneNumber,
      @JsonProperty(value = "values", required = false) @Nullable final ImmutableList<String> values,
      @JsonProperty(value = "maxLength", required = false) @Nullable final Integer maxLength,
      @JsonProperty(value = "visibleFor", required = false) @Nullable final ImmutableSet<String> visibleFor,
      @JsonProperty(value = "availableFor", required = false) @Nullable final ImmutableSet<String> availableFor) {
    // Values are stored as given without checks; type and name are expected non-null because their
    // getters are @Nonnull.
    this._type = type;
    this._name = name;
    this._readOnly = readOnly;
    this._required = required;
    this._visibleOnBadge = visibleOnBadge;
    this._searchable = searchable;
    this._clickable = clickable;
    this._multiple = multiple;
    this._phoneNumber = phoneNumber;
    this._values = values;
    this._maxLength = maxLength;
    this._visibleFor = visibleFor;
    this._availableFor = availableFor;
  }

  @Nonnull
  public ProfileAttributeType getType() {
    return this._type;
  }

  @Nonnull
  public String getName() {
    return this._name;
  }

  /**
   * NON_NULL on these getters keeps unset options out of the JSON, so writing a configuration and
   * reading it back leaves them unset instead of turning them into false or empty.
   */
  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Boolean isReadOnly() {
    return this._readOnly;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Boolean isRequired() {
    return this._required;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Boolean isVisibleOnBadge() {
    return this._visibleOnBadge;
  }

  /**
   * Ignored by JSON so this derived value is not written as an extra property that the constructor
   * has no parameter for. Null and false both give false.
   */
  @JsonIgnore
  public boolean isVisibleOnBadgeNullSafe() {
    return BooleanUtils.isTrue(isVisibleOnBadge());
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public ProfileAttributeSearchType getSearchable() {
    return this._searchable;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Boolean isClickable() {
    return this._clickable;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Boolean isMultiple() {
    return this._multiple;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Boolean isPhoneNumber() {
    return this._phoneNumber;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public ImmutableList<String> getValues() {
    return this._values;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public ImmutableSet<String> getVisibleFor() {
    return this._visibleFor;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public ImmutableSet<String> getAvailableFor() {
    return this._availableFor;
  }

  @CheckForNull
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Integer getMaxLength() {
    return this._maxLength;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("type", _type)
        .add("name", _name)
        .add("readOnly", _readOnly)
        .add("visibleOnBadge", _visibleOnBadge)
        .add("searchable", _searchable)
        .add("clickable", _clickable)
        .add("multiple", _multiple)
        .add("values", _values)
        .add("maxLength", _maxLength)
        .add("visibleFor", _visibleFor)
        .add("availableFor", _availableFor)
        .toString();
  }

}
