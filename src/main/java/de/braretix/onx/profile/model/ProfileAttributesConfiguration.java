/*
 * Holds the configured profile modules and sections, and at construction indexes every attribute
 * and section by name. withRequiredData returns a new instance in which the required modules are
 * present and every chronology section has a month/year period attribute. Because it goes through
 * the constructor again, the name lookups of the new instance include any generated attribute.
 * Within that call the names already in use are gathered first; then each section is checked in
 * turn and may receive a period attribute with a fresh name.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The configuration of all attribute sections and profile modules.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributesConfiguration {

  public static final ImmutableSet<ProfileModuleType> REQUIRED_MODULES = ImmutableSet.of(ProfileModuleType.PERSONAL_DATA, ProfileModuleType.ROLES);
  /**
   * Iterates as SECTIONS, PERSONAL_DATA, ROLES, and is what ensureRequiredModules returns for a
   * null or empty module set.
   */
  public static final ImmutableSet<ProfileModuleType> DEFAULT_PROFILE_MODULES = ImmutableSet.copyOf(Sets.union(ImmutableSet.of(ProfileModuleType.SECTIONS), REQUIRED_MODULES));

  private final ImmutableSet<ProfileModuleType> _modules;
  private final ImmutableList<ProfileSectionConfiguration> _sections;

  private final ImmutableMap<String, String> _attributesToSectionsConfigMap;
  private final ImmutableMap<String, ProfileAttributeConfiguration> _attributeNameToAttributeConfigMap;
  private final ImmutableMap<String, ProfileSectionConfiguration> _sectionNameToSectionConfigMap;

  public ProfileAttributesConfiguration(
      @Nullable @JsonProperty(value = "modules", required = false) final ImmutableSet<ProfileModuleType> modules,
      @JsonProperty(value = "sections", required = true) final ImmutableList<ProfileSectionConfiguration> sections) {
    this._sections = sections;
    this._modules = modules;

    ImmutableMap.Builder<String, String> attributeToSectionConfigBuilder = ImmutableMap.builder();
    ImmutableMap.Builder<String, ProfileAttributeConfiguration> attributeNameToAttributeConfigBuilder = ImmutableMap.builder();
    ImmutableMap.Builder<String, ProfileSectionConfiguration> sectionNameToSectionConfigBuilder = ImmutableMap.builder();
    // Guava's ImmutableMap.Builder.build throws IllegalArgumentException on a duplicate key. So
    // two sections with the same name, or one attribute name used twice anywhere across the
    // sections, make construction fail.
    for (ProfileSectionConfiguration section : this._sections) {
      sectionNameToSectionConfigBuilder.put(section.getName(), section);
      for (ProfileAttributeConfiguration attribute : section.getAttributes()) {
        attributeToSectionConfigBuilder.put(attribute.getName(), section.getName());
        // Insertion order is section order and then attribute order, and
        // getAllAttributeConfigurations and getAllAttributeNames return their entries in that
        // order.
        attributeNameToAttributeConfigBuilder.put(attribute.getName(), attribute);
      }
    }

    this._attributesToSectionsConfigMap = attributeToSectionConfigBuilder.build();
    this._attributeNameToAttributeConfigMap = attributeNameToAttributeConfigBuilder.build();
    this._sectionNameToSectionConfigMap = sectionNameToSectionConfigBuilder.build();
  }

  /**
   * @return an equivalent configuration, which ensures that required
   *         information is present.
   */
  @Nonnull
  public ProfileAttributesConfiguration withRequiredData() {
    return new ProfileAttributesConfiguration(
        ensureRequiredModules(this._modules),
        ensureRequiredSectionAttributes(this._sections));
  }

  @Nonnull
  private static ImmutableList<ProfileSectionConfiguration> ensureRequiredSectionAttributes(final ImmutableList<ProfileSectionConfiguration> sections) {
    // Collected once for all sections, so a name generated for an earlier section is also avoided
    // for later ones.
    HashSet<String> allDefinedNames = getAllDefinedNames(sections);
    ImmutableList.Builder<ProfileSectionConfiguration> result = ImmutableList.builder();
    for (ProfileSectionConfiguration section : sections) {
      result.add(ensureChronologySectionHasPeriodAttribute(section, allDefinedNames));
    }
    return result.build();
  }

  @Nonnull
  private static HashSet<String> getAllDefinedNames(final ImmutableList<ProfileSectionConfiguration> sections) {
    HashSet<String> result = new HashSet<String>();
    for (ProfileSectionConfiguration section : sections) {
      result.add(section.getName());
      for (ProfileAttributeConfiguration attribute : section.getAttributes()) {
        result.add(attribute.getName());
        if (attribute.getValues() != null) {
          // Selectable values are added as well, so a generated attribute name never equals any
          // section name, attribute name or value string.
          result.addAll(attribute.getValues());
        }
      }
    }
    return result;
  }

  @Nonnull
  private static ProfileSectionConfiguration ensureChronologySectionHasPeriodAttribute(final ProfileSectionConfiguration section, final HashSet<String> allDefinedNames) {
    if (section.getType() != ProfileSectionType.CHRONOLOGY)
      return section;
    // Any existing MONTH_YEAR_PERIOD attribute, whatever its name, satisfies the section, which is
    // then returned unchanged.
    boolean hasPeriodAttribute = FluentIterable.from(section.getAttributes())
        .transform(ProfileAttributeConfiguration::getType)
        .anyMatch(Predicates.equalTo(ProfileAttributeType.MONTH_YEAR_PERIOD));
    if (hasPeriodAttribute)
      return section;

    // Copies the section with the period attribute appended after the existing ones, keeping its
    // type, name, visibility, availability and multiple flag.
    return new ProfileSectionConfiguration(
        section.getType(),
        section.getName(),
        FluentIterable.from(section.getAttributes()).append(
            createPeriodAttribute(section.getName(), allDefinedNames))
            .toList(),
        section.getVisibleFor(),
        section.getAvailableFor(),
        section.isMultiple());
  }

  private static ProfileAttributeConfiguration createPeriodAttribute(final String name, final HashSet<String> allDefinedNames) {
    // The generated attribute is marked required. Every other optional setting stays null, which
    // isVisibleOnBadgeNullSafe reads as false.
    return new ProfileAttributeConfiguration(
        ProfileAttributeType.MONTH_YEAR_PERIOD,
        createUniqueNameFrom(name + "_period", allDefinedNames),
        null, // readOnly
        Boolean.TRUE, // required
        null, // onBadge
        null, // search type
        null, // clickable
        null, // multiple
        null, // phoneNumber flag
        null, // values
        null, // maxLength
        null, // visibleFor
        null); // availableFor
  }

  @Nonnull
  private static String createUniqueNameFrom(final String suggestedName, final HashSet<String> allDefinedNames) {
    if (!allDefinedNames.contains(suggestedName)) {
      allDefinedNames.add(suggestedName);
      return suggestedName;
    }
    // For example, for section "jobs" where "jobs_period" and "jobs_period_0" are taken, this
    // returns "jobs_period_1" and records it in the shared set.
    int i = 0;
    while (allDefinedNames.contains(suggestedName + "_" + i)) {
      i++;
    }
    String uniqueName = suggestedName + "_" + i;
    allDefinedNames.add(uniqueName);
    return uniqueName;
  }

  @Nonnull
  private static ImmutableSet<ProfileModuleType> ensureRequiredModules(@Nullable final ImmutableSet<ProfileModuleType> modules) {
    if (modules == null || modules.isEmpty())
      return DEFAULT_PROFILE_MODULES;
    // A set already holding PERSONAL_DATA and ROLES is returned as it is. Otherwise the existing
    // modules keep their order and the missing required ones follow, with duplicates dropped by
    // the set builder.
    if (modules.containsAll(REQUIRED_MODULES))
      return modules;
    return ImmutableSet.<ProfileModuleType> builder().addAll(modules).addAll(REQUIRED_MODULES).build();
  }

  @Nonnull
  public ImmutableList<ProfileSectionConfiguration> getSections() {
    return this._sections;
  }

  @Nonnull
  public ImmutableSet<ProfileModuleType> getModules() {
    return _modules;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("sections", this._sections)
        .add("modules", this._modules)
        .toString();
  }

  /**
   * Caches the attribute->section map.
   */
  @JsonIgnore
  @Nonnull
  public ImmutableMap<String, String> getAttributesToSectionsConfigMap() {
    // Maps each attribute name to the name of the section that defines it; the map is built once
    // in the constructor.
    return this._attributesToSectionsConfigMap;
  }

  /**
   * Caches the attributeName->attributeConfig map
   */
  @JsonIgnore
  @CheckForNull
  public ProfileAttributeConfiguration getAttributeByName(final String name) {
    // Returns null for a name that no section defines.
    return this._attributeNameToAttributeConfigMap.get(name);
  }

  /**
   * @see #getAttributeByName(String)
   */
  @JsonIgnore
  @Nonnull
  public ImmutableCollection<ProfileAttributeConfiguration> getAllAttributeConfigurations() {
    return this._attributeNameToAttributeConfigMap.values();
  }

  /**
   * @see #getAllAttributeConfigurations()
   */
  @JsonIgnore
  @Nonnull
  public ImmutableSet<String> getAllAttributeNames() {
    return this._attributeNameToAttributeConfigMap.keySet();
  }

  /**
   * Caches the sectionName->sectionConfig map
   */
  @JsonIgnore
  @CheckForNull
  public ProfileSectionConfiguration getSectionByName(final String name) {
    // Returns null for an unknown section name.
    return this._sectionNameToSectionConfigMap.get(name);
  }

}
