/*
 * Immutable named, typed attribute that carries an ordered list of string values and is created by
 * Jackson from JSON through the annotated constructor.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Profile attribute with its name, type and values.
 */
@ParametersAreNonnullByDefault
public class ProfileAttribute {
  
  /**
   * Maps an attribute to its name.
   */
  public static final Function<ProfileAttribute, String> TO_NAME = new NullPermeableFunction<ProfileAttribute, String>() {
    @Override
    protected String applySafe(final ProfileAttribute input) {
      return input.getName();
    }
  };

  private final String _name;

  private final ProfileAttributeType _type;

  private final ImmutableList<String> _values;

  /**
   * Jackson treats all three properties as required creator properties. An empty values array
   * still meets the values requirement.
   */
  @JsonCreator
  public ProfileAttribute(
      @JsonProperty(value = "name", required = true) final String name,
      @JsonProperty(value = "type", required = true) final ProfileAttributeType type,
      @JsonProperty(value = "values", required = true) final ImmutableList<String> values) {
    super();
    _name = name;
    _type = type;
    // The list is stored as given, and because it is an ImmutableList it cannot be changed
    // afterwards through this object.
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

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(getClass()) //
        .add("name", _name) //
        .add("type", _type) //
        .add("values", _values) //
        .toString();
  }

}
