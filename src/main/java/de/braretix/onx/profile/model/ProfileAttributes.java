/*
 * Holds one profile's enabled modules and its ordered list of sections, both required when Jackson
 * builds it from JSON.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A list of all attribute sections of a profile.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributes {

  private final ImmutableSet<ProfileModuleType> _modules;
  private final ImmutableList<ProfileSection> _sections;

  @JsonCreator
  public ProfileAttributes(@JsonProperty(value = "modules", required = true) final ImmutableSet<ProfileModuleType> modules,
      @JsonProperty(value = "sections", required = true) final ImmutableList<ProfileSection> sections) {
    this._modules = modules;
    this._sections = sections;
  }

  @Nonnull
  public ImmutableList<ProfileSection> getSections() {
    return this._sections;
  }

  @Nonnull
  public ImmutableSet<ProfileModuleType> getModules() {
    return _modules;
  }

  @Override
  public String toString() {
    // Prints only the size of each collection, counting a null collection as zero, so the output
    // does not grow with the profile's content.
    return MoreObjects.toStringHelper(getClass())
        .add("sections", this._sections != null ? this._sections.size() : 0)
        .add("modules", _modules != null ? _modules.size() : 0)
        .toString();
  }

}
