/*
 * Maps a profile section in both directions between the business-model class of the same simple
 * name and this JSON-facing form. Each of the three static functions builds a new instance field
 * by field. Each attribute is converted with the matching ProfileAttributeConfiguration function,
 * and the optional visibleFor, availableFor and multiple values pass through emptyToNull and
 * falseToNull. The constructor also serves as the Jackson creator. The NON_NULL getters keep any
 * null optional field out of serialized JSON.
 */
package de.braretix.profile.api.model;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;
import static com.ellebex.toro.common.shared.util.ObjectUtil.falseToNull;
import static com.google.common.collect.FluentIterable.from;
import static de.braretix.onx.common.shared.util.CollectionUtil.emptyToNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.BiFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileSectionConfiguration
{
  /**
   * This profile-specific variant hands the isManager flag to each attribute's conversion, which
   * FROM_BUSINESS_MODEL does not do. It is a plain BiFunction rather than a NullPermeableFunction,
   * so callers apply it with both arguments. from(...).transform(...).toList() yields the
   * ImmutableList the constructor expects.
   */
  public static final BiFunction<de.braretix.onx.profile.model.ProfileSectionConfiguration, Boolean, ProfileSectionConfiguration> FROM_BUSINESS_MODEL_FOR_PROFILE =
    (section, isManager) ->
      new ProfileSectionConfiguration(
        section.getType(),
        section.getName(),
        from(section.getAttributes()).
          transform(attribute -> ProfileAttributeConfiguration.FROM_BUSINESS_MODEL_FOR_PROFILE.apply(attribute, isManager)).
          toList(),
        emptyToNull(section.getVisibleFor()),
        emptyToNull(section.getAvailableFor()),
        falseToNull(section.isMultiple()));

  /**
   * This has the same field mapping as the profile variant, but with no manager flag, so
   * attributes go through ProfileAttributeConfiguration.FROM_BUSINESS_MODEL alone.
   */
  public static final com.google.common.base.Function<de.braretix.onx.profile.model.ProfileSectionConfiguration, ProfileSectionConfiguration> FROM_BUSINESS_MODEL =
    new NullPermeableFunction<>() {
      @Override
      protected ProfileSectionConfiguration applySafe(final de.braretix.onx.profile.model.ProfileSectionConfiguration section)
      {
        return new ProfileSectionConfiguration(
          section.getType(),
          section.getName(),
          from(section.getAttributes()).
            transform(ProfileAttributeConfiguration.FROM_BUSINESS_MODEL).
            toList(),
          emptyToNull(section.getVisibleFor()),
          emptyToNull(section.getAvailableFor()),
          falseToNull(section.isMultiple()));
      }
    };

  /**
   * In the reverse direction, the optional values are run through emptyToNull and falseToNull a
   * second time before the business-model constructor receives them.
   */
  public static final com.google.common.base.Function<ProfileSectionConfiguration, de.braretix.onx.profile.model.ProfileSectionConfiguration> TO_BUSINESS_MODEL =
    new NullPermeableFunction<>() {
      @Override
      protected de.braretix.onx.profile.model.ProfileSectionConfiguration applySafe(final ProfileSectionConfiguration section)
      {
        return new de.braretix.onx.profile.model.ProfileSectionConfiguration(
          section.getType(),
          section.getName(),
          from(section.getAttributes()).
            transform(ProfileAttributeConfiguration.TO_BUSINESS_MODEL).
            toList(),
          emptyToNull(section.getVisibleFor()),
          emptyToNull(section.getAvailableFor()),
          falseToNull(section.isMultiple()));
      }
    };

  private final ProfileSectionType _type;

  private final String _name;

  private final ImmutableList<ProfileAttributeConfiguration> _attributes;

  private final ImmutableSet<String> _visibleFor;

  private final ImmutableSet<String> _availableFor;

  /**
   * Boxed so it can hold null when multiple is absent from the input; isMultiple then returns
   * null, not false.
   */
  private final Boolean _multiple;

  @JsonCreator
  public ProfileSectionConfiguration(
    @JsonProperty(value = "type", required = true) final ProfileSectionType type,
    @JsonProperty(value = "name", required = true) final String name,
    @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttributeConfiguration> attributes,
    @JsonProperty(value = "visibleFor", required = false) @Nullable final ImmutableSet<String> visibleFor,
    @JsonProperty(value = "availableFor", required = false) @Nullable final ImmutableSet<String> availableFor,
    @JsonProperty(value = "multiple", required = false) @Nullable final Boolean multiple)
  {
    _type = type;
    _name = name;
    _attributes = attributes;
    _visibleFor = visibleFor;
    _availableFor = availableFor;
    _multiple = multiple;
  }

  @Nonnull
  public ProfileSectionType getType()
  {
    return _type;
  }

  @Nonnull
  public String getName()
  {
    return _name;
  }

  @Nonnull
  public ImmutableList<ProfileAttributeConfiguration> getAttributes()
  {
    return _attributes;
  }

  /**
   * A null set is left out of serialized JSON entirely rather than written as null; the same holds
   * for availableFor and multiple below.
   */
  @CheckForNull
  @JsonInclude(NON_NULL)
  public ImmutableSet<String> getVisibleFor()
  {
    return _visibleFor;
  }

  @CheckForNull
  @JsonInclude(NON_NULL)
  public ImmutableSet<String> getAvailableFor()
  {
    return _availableFor;
  }

  @CheckForNull
  @JsonInclude(NON_NULL)
  public Boolean isMultiple()
  {
    return _multiple;
  }
}
