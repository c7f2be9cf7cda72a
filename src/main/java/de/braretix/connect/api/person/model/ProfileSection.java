/*
 * Represents a named, typed profile section holding an ordered list of attribute blocks, and
 * converts it to and from the business-model section. Each converter copies name and type and maps
 * every block through the matching ProfileAttributeBlock converter, which in turn maps every
 * attribute, so one call converts a whole section tree. ProfileAttributes uses FROM_BUSINESS_MODEL
 * for each of its sections.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

public class ProfileSection
{

    public static final Function<de.braretix.onx.profile.model.ProfileSection, ProfileSection> FROM_BUSINESS_MODEL =
        new NullPermeableFunction<de.braretix.onx.profile.model.ProfileSection, ProfileSection>()
        {

            @Override
            protected ProfileSection applySafe(final de.braretix.onx.profile.model.ProfileSection pInput)
            {
                // For example, a section with two blocks of three attributes each yields two new
                // blocks holding six new attributes in total, in the original order.
                return new ProfileSection(pInput.getName(), pInput.getType(), FluentIterable
                    .from(pInput.getAttributeBlocks()).transform(ProfileAttributeBlock.FROM_BUSINESS_MODEL).toList());
            }
        };

    public static final Function<ProfileSection, de.braretix.onx.profile.model.ProfileSection> TO_BUSINESS_MODEL =
        new NullPermeableFunction<ProfileSection, de.braretix.onx.profile.model.ProfileSection>()
        {

            @Override
            protected de.braretix.onx.profile.model.ProfileSection applySafe(final ProfileSection pInput)
            {
                // Mirrors the conversion above, so converting there and back rebuilds a section
                // from the same name, the same type and the converted blocks.
                return new de.braretix.onx.profile.model.ProfileSection(pInput.getName(), pInput.getType(),
                    FluentIterable.from(pInput.getAttributeBlocks()).transform(ProfileAttributeBlock.TO_BUSINESS_MODEL)
                        .toList());
            }
        };

    private final String _name;

    private final ProfileSectionType _type;

    private final ImmutableList<ProfileAttributeBlock> _attributeBlocks;

    @JsonCreator
    public ProfileSection(@JsonProperty(value = "name", required = true)
    final String pName, @JsonProperty(value = "type", required = true)
    final ProfileSectionType pType, @JsonProperty(value = "attributeBlocks", required = true)
    final ImmutableList<ProfileAttributeBlock> pAttributeBlocks)
    {
        _name = pName;
        _type = pType;
        _attributeBlocks = pAttributeBlocks;
    }

    public String getName()
    {
        return _name;
    }

    public ProfileSectionType getType()
    {
        return _type;
    }

    public ImmutableList<ProfileAttributeBlock> getAttributeBlocks()
    {
        return _attributeBlocks;
    }
}
