/*
 * Jackson-bound configuration for one kind of profile section: its type, its name, the attribute
 * configurations it contains, and three optional settings (visibleFor, availableFor, multiple).
 * The optional settings stay null when they are absent from the input. The class only holds values
 * and performs no validation. Its optional getters leave null values out when serialized, so a
 * round trip keeps absent settings absent.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileSectionConfiguration {

    private final ProfileSectionType _type;
    private final String _name;
    private final ImmutableList<ProfileAttributeConfiguration> _attributes;
    private final ImmutableSet<String> _visibleFor;
    private final ImmutableSet<String> _availableFor;
    private final Boolean _multiple;

    /**
     * The three required properties must appear in the input. The optional ones arrive as null
     * when missing, with no default such as an empty set or false substituted.
     */
    public ProfileSectionConfiguration(@JsonProperty(value = "type", required = true) final ProfileSectionType type,
            @JsonProperty(value = "name", required = true) final String name,
            @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttributeConfiguration> attributes,
            @JsonProperty(value = "visibleFor", required = false) final @Nullable ImmutableSet<String> visibleFor,
            @JsonProperty(value = "availableFor", required = false) final @Nullable ImmutableSet<String> availableFor,
            @JsonProperty(value = "multiple", required = false) final @Nullable Boolean multiple) {
        _type = type;
        _name = name;
        _attributes = attributes;
        _visibleFor = visibleFor;
        _availableFor = availableFor;
        _multiple = multiple;
    }

    @Nonnull
    public ProfileSectionType getType() {
        return _type;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public ImmutableList<ProfileAttributeConfiguration> getAttributes() {
        return _attributes;
    }

    /**
     * Null means the setting was not given, and NON_NULL then leaves the property out of
     * serialized output, while an empty set is still written.
     */
    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ImmutableSet<String> getVisibleFor() {
        return _visibleFor;
    }

    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ImmutableSet<String> getAvailableFor() {
        return _availableFor;
    }

    /**
     * Returns a boxed Boolean that is null when unset, so unboxing the result directly throws
     * NullPointerException.
     */
    @CheckForNull
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isMultiple() {
        return _multiple;
    }

    @Override
    public String toString() {
        // Unlike ProfileSection.toString, this prints the full attribute list and both sets.
        return MoreObjects
                .toStringHelper(this)
                .add("type", _type)
                .add("name", _name)
                .add("attributes", _attributes)
                .add("visibleFor", _visibleFor)
                .add("availableFor", _availableFor)
                .add("multiple", _multiple)
                .toString();
    }
}
