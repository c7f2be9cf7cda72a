/*
 * Immutable JSON-mapped view of a profile's attribute layout: a set of module types and an ordered
 * list of sections. The only converter runs from the business model to this class. It copies the
 * module set as is and turns each business section into a ProfileSection, which converts its
 * attribute blocks and their attributes in turn.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileModuleType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A set of profile attributes
 */
@ParametersAreNonnullByDefault
public class ProfileAttributes {
    public static final Function<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes> FROM_BUSINESS_MODEL =
        new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes>() {
            @Override
            protected ProfileAttributes applySafe(final de.braretix.onx.profile.model.ProfileAttributes input) {
                // Sections keep their order; if any section converts to null, Guava's
                // toImmutableList throws a NullPointerException and the whole conversion fails.
                return new ProfileAttributes(
                    input.getModules(),
                    input.getSections().stream()
                        .map(ProfileSection.FROM_BUSINESS_MODEL)
                        .collect(ImmutableList.toImmutableList())
                );
            }
        };

    /**
     * Passed from the business model without conversion, so this holds exactly the set that the
     * business object's getter returned.
     */
    private final ImmutableSet<ProfileModuleType> _modules;
    private final ImmutableList<ProfileSection> _sections;

    @JsonCreator
    public ProfileAttributes(
        @JsonProperty(value = "modules", required = true) final ImmutableSet<ProfileModuleType> modules,
        @JsonProperty(value = "sections", required = true) final ImmutableList<ProfileSection> sections
    ) {
        _modules = modules;
        _sections = sections;
    }

    @Nonnull
    public ImmutableSet<ProfileModuleType> getModules() {
        return _modules;
    }

    @Nonnull
    public ImmutableList<ProfileSection> getSections() {
        return _sections;
    }
}
