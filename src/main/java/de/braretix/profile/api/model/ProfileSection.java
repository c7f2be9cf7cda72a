/*
 * A named, typed section of a profile, made of an ordered list of attribute blocks and mapped to
 * and from JSON. The only converter runs from the business model to this class. It copies name and
 * type and converts each attribute block with ProfileAttributeBlock.FROM_BUSINESS_MODEL, which
 * converts that block's attributes in turn, so one call converts a whole section tree.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileSection {
    public static final Function<de.braretix.onx.profile.model.ProfileSection, ProfileSection> FROM_BUSINESS_MODEL =
        new NullPermeableFunction<de.braretix.onx.profile.model.ProfileSection, ProfileSection>() {
            @Override
            protected ProfileSection applySafe(final de.braretix.onx.profile.model.ProfileSection input) {
                // Block order is kept; if any converted block is null, Guava's toImmutableList
                // throws a NullPointerException and the section conversion fails.
                return new ProfileSection(
                    input.getName(),
                    input.getType(),
                    input.getAttributeBlocks().stream().map(ProfileAttributeBlock.FROM_BUSINESS_MODEL).collect(ImmutableList.toImmutableList())
                );
            }
        };

    private final String _name;
    private final ProfileSectionType _type;

    private final ImmutableList<ProfileAttributeBlock> _attributeBlocks;

    /**
     * All three properties are required in the JSON; the blocks list is stored as given, so an
     * empty list yields a section with no blocks.
     */
    @JsonCreator
    public ProfileSection(
        @JsonProperty(value = "name", required = true) final String name,
        @JsonProperty(value = "type", required = true) final ProfileSectionType type,
        @JsonProperty(value = "attributeBlocks", required = true) final ImmutableList<ProfileAttributeBlock> attributeBlocks

    ) {
        _name = name;
        _type = type;
        _attributeBlocks = attributeBlocks;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public ProfileSectionType getType() {
        return _type;
    }

    @Nonnull
    public ImmutableList<ProfileAttributeBlock> getAttributeBlocks() {
        return _attributeBlocks;
    }
}
