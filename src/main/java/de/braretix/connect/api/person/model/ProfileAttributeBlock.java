/*
 * Groups profile attributes under an optional order index and converts such a group to and from
 * its business-model counterpart. Each converter keeps the order index as it is and maps the
 * attribute list element by element through the matching ProfileAttribute converter, so the result
 * has the same number of attributes in the same order. The ProfileSection converters call these
 * for every block, forming the middle step of the section, block and attribute chain.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import org.jspecify.annotations.Nullable;

public class ProfileAttributeBlock
{

    public static final Function<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock> FROM_BUSINESS_MODEL =
        new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock>()
        {

            @Override
            protected ProfileAttributeBlock applySafe(
                final de.braretix.onx.profile.model.ProfileAttributeBlock pInput)
            {
                // toList turns the lazy transform into an ImmutableList at once, and that list
                // rejects null elements. For example, a block with three attributes yields three
                // converted attributes in the same order.
                return new ProfileAttributeBlock(pInput.getOrderIndex(), FluentIterable
                    .from(pInput.getAttributes()).transform(ProfileAttribute.FROM_BUSINESS_MODEL).toList());
            }
        };

    public static final Function<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock> TO_BUSINESS_MODEL =
        new NullPermeableFunction<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock>()
        {

            @Override
            protected de.braretix.onx.profile.model.ProfileAttributeBlock applySafe(
                final ProfileAttributeBlock pInput)
            {
                return new de.braretix.onx.profile.model.ProfileAttributeBlock(pInput.getOrderIndex(),
                    FluentIterable.from(pInput.getAttributes()).transform(ProfileAttribute.TO_BUSINESS_MODEL).toList());
            }
        };

    private final @Nullable Integer _orderIndex;

    private final ImmutableList<ProfileAttribute> _attributes;

    /**
     * orderIndex is the only optional property; when it is absent it stays null and passes through
     * both converters as null.
     */
    @JsonCreator
    public ProfileAttributeBlock(@JsonProperty(value = "orderIndex", required = false)
    final @Nullable Integer pOrderIndex, @JsonProperty(value = "attributes", required = true)
    final ImmutableList<ProfileAttribute> pAttributes)
    {
        _orderIndex = pOrderIndex;
        _attributes = pAttributes;
    }

    public @Nullable Integer getOrderIndex()
    {
        return _orderIndex;
    }

    public ImmutableList<ProfileAttribute> getAttributes()
    {
        return _attributes;
    }
}
