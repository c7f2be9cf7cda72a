/*
 * Full attribute configuration as read from JSON: module types, an ordered list of section
 * configurations, and three optional name sets for editableRoles, hiddenPersonFields and
 * restrictedPersonFields. Unlike the other model classes it has no converters to or from the
 * business model, so it only carries values from the constructor to its getters. Optional sets
 * that are absent stay null rather than empty, and they are left out again on serialization.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileModuleType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All profile attributes. This includes a way to deserialize from Json.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributesConfiguration {
    private final ImmutableSet<ProfileModuleType> _modules;
    private final ImmutableSet<String> _editableRoles;
    private final ImmutableList<ProfileSectionConfiguration> _sections;
    private final ImmutableSet<String> _hiddenPersonFields;
    private final ImmutableSet<String> _restrictedPersonFields;

    /**
     * Parameter order differs from the getter order below; Jackson binds by property name, so
     * reordering either one does not change the JSON mapping.
     */
    @JsonCreator
    public ProfileAttributesConfiguration(
        @JsonProperty(value = "modules", required = true) final ImmutableSet<ProfileModuleType> modules,
        @JsonProperty(value = "editableRoles", required = false) @Nullable final ImmutableSet<String> editableRoles,
        @JsonProperty(value = "sections", required = true) final ImmutableList<ProfileSectionConfiguration> sections,
        @JsonProperty(value = "hiddenPersonFields", required = false) @Nullable final ImmutableSet<String> hiddenPersonFields,
        @JsonProperty(value = "restrictedPersonFields", required = false) @Nullable final ImmutableSet<String> restrictedPersonFields
    ) {
        _modules = modules;
        _editableRoles = editableRoles;
        _sections = sections;
        _hiddenPersonFields = hiddenPersonFields;
        _restrictedPersonFields = restrictedPersonFields;
    }

    @Nonnull
    public ImmutableList<ProfileSectionConfiguration> getSections() {
        return _sections;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public ImmutableSet<String> getEditableRoles() {
        return _editableRoles;
    }

    @Nonnull
    public ImmutableSet<ProfileModuleType> getModules() {
        return _modules;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public ImmutableSet<String> getHiddenPersonFields() {
        return _hiddenPersonFields;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public ImmutableSet<String> getRestrictedPersonFields() {
        return _restrictedPersonFields;
    }
}
