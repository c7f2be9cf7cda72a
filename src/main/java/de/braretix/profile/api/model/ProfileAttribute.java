/*
 * API representation of a named, typed profile attribute with a list of string values.
 * FROM_BUSINESS_MODEL and TO_BUSINESS_MODEL are java.util.function.Function constants, each an
 * anonymous NullPermeableFunction subclass. They copy name, type and values between this class and
 * the business ProfileAttribute of the same simple name, so both classes have to keep those three
 * properties aligned.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttribute {

  /**
   * The business class is written fully qualified because the simple name ProfileAttribute refers
   * to this class.
   */
  public static final Function<de.braretix.onx.profile.model.ProfileAttribute, ProfileAttribute> FROM_BUSINESS_MODEL = new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttribute, ProfileAttribute>() {

    @Override
    protected ProfileAttribute applySafe(final de.braretix.onx.profile.model.ProfileAttribute input) {
      return new ProfileAttribute(input.getName(), input.getType(), input.getValues());
    }

  };

  public static final Function<ProfileAttribute, de.braretix.onx.profile.model.ProfileAttribute> TO_BUSINESS_MODEL = new NullPermeableFunction<ProfileAttribute, de.braretix.onx.profile.model.ProfileAttribute>() {

    @Override
    protected de.braretix.onx.profile.model.ProfileAttribute applySafe(final ProfileAttribute input) {
      // The values list is passed over without copying; because it is an ImmutableList, sharing it
      // between both models can't let one side change the other.
      return new de.braretix.onx.profile.model.ProfileAttribute(input.getName(), input.getType(), input.getValues());
    }

  };

  private final String _name;
  private final ProfileAttributeType _type;
  private final ImmutableList<String> _values;

  /**
   * All three JSON keys are marked required, and the values come in as a Guava ImmutableList,
   * matching the getter's type.
   */
  @JsonCreator
  public ProfileAttribute(
      @JsonProperty(value = "name", required = true) final String name,
      @JsonProperty(value = "type", required = true) final ProfileAttributeType type,
      @JsonProperty(value = "values", required = true) final ImmutableList<String> values) {

    _name = name;
    _type = type;
    _values = values;

  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public ProfileAttributeType getType() {
    return _type;
  }

  @Nonnull
  public ImmutableList<String> getValues() {
    return _values;
  }

}
