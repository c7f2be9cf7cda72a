package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Profile block with variable attributes.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributeBlock {

  /**
   * Exposes the list as an Iterable so many blocks can be flattened into a single sequence of
   * attributes.
   */
  public static final Function<ProfileAttributeBlock, Iterable<ProfileAttribute>> ATTRIBUTES = //
      new NullPermeableFunction<ProfileAttributeBlock, Iterable<ProfileAttribute>>() {
        @Override
        protected Iterable<ProfileAttribute> applySafe(final ProfileAttributeBlock input) {
          return input.getAttributes();
        }
      };

  /**
   * Optional in JSON, so it is null when the property is absent.
   */
  private final Integer _orderIndex;

  private final ImmutableList<ProfileAttribute> _attributes;

  @JsonCreator
  public ProfileAttributeBlock(
      @JsonProperty(value = "orderIndex", required = false) @Nullable final Integer orderIndex,
      @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttribute> attributes) {
    _orderIndex = orderIndex;
    _attributes = attributes;
  }

  @CheckForNull
  public Integer getOrderIndex() {
    return _orderIndex;
  }

  @Nonnull
  public ImmutableList<ProfileAttribute> getAttributes() {
    return _attributes;
  }

  /**
   * @return the first period found by parsing the first attribute of type {@link ProfileAttributeType#MONTH_YEAR_PERIOD}
   *         and its first value, or null, if no attribute is found, it has no value or the value can not be parsed.
   */
  @JsonIgnore
  @CheckForNull
  public ProfileAttributePeriod getFirstPeriod() {
    // Only the first MONTH_YEAR_PERIOD attribute is looked at. If it has no usable value, later
    // ones of the same type are not tried.
    final ProfileAttribute attribute = findFirstAttributeOfType(ProfileAttributeType.MONTH_YEAR_PERIOD);
    if (attribute == null) {
      return null;
    }
    ImmutableList<String> values = attribute.getValues();
    // Checked first so an empty list gives null instead of failing on get(0).
    if (values.isEmpty()) {
      return null;
    }

    // Only IllegalArgumentException from parsing becomes null. Any other exception reaches the
    // caller.
    try {
      return ProfileAttributePeriod.fromMonthYearPeriodString(values.get(0));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * Find the first attribute in the block with the given type
   * 
   * @param type
   *          type to search for
   * @return profile attribute with the given type or null if no attribute with this type exists
   */
  @CheckForNull
  public ProfileAttribute findFirstAttributeOfType(final ProfileAttributeType type) {
    // Scans in list order and returns the first type match by reference, so O(n) per call.
    for (final ProfileAttribute attr : _attributes) {
      if (attr.getType() == type) {
        return attr;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    // Prints only the number of attributes, not their values.
    return MoreObjects.toStringHelper(getClass()) //
        .add("orderIndex", _orderIndex) //
        .add("attributes", _attributes.size()) //
        .toString();
  }

  /**
   * Collects attributes in the order they are added, under an order index fixed when the builder
   * is created. build() may be called again, and each call returns a block with everything added
   * so far.
   */
  @ParametersAreNonnullByDefault
  public static final class Builder {

    private final Integer _orderIndex;

    private final ImmutableList.Builder<ProfileAttribute> _profileAttributes;

    private Builder(@Nullable final Integer orderIndex) {
      _orderIndex = orderIndex;
      _profileAttributes = ImmutableList.builder();
    }

    @Nonnull
    public Builder addAttributeValues(final ProfileAttributeConfiguration attribute, final ImmutableList<String> values) {
      // Name and type come from the configuration, and values are used exactly as given, including
      // an empty list.
      _profileAttributes.add(new ProfileAttribute(attribute.getName(), attribute.getType(), values));
      return this;
    }

    @Nonnull
    public ProfileAttributeBlock build() {
      return new ProfileAttributeBlock(_orderIndex, _profileAttributes.build());
    }

  }

  @Nonnull
  public static Builder builder(@Nullable final Integer orderIndex) {
    return new Builder(orderIndex);
  }

}
