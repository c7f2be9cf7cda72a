/*
 * Holds one ordered group of profile attributes as an immutable JSON-mapped value and converts it
 * to and from the business-model block of the same name. Both converters copy the order index as
 * is and convert each attribute with the matching ProfileAttribute converter, keeping list order,
 * so a block and its attributes change representation together.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One block inside the section of the profile fields
 */
@ParametersAreNonnullByDefault
public class ProfileAttributeBlock {
    public static final Function<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock> FROM_BUSINESS_MODEL =
        new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock>() {
            @Override
            protected ProfileAttributeBlock applySafe(final de.braretix.onx.profile.model.ProfileAttributeBlock input) {
                // Attributes are mapped in list order; Guava's toImmutableList throws a
                // NullPointerException if any mapped element is null, so a single null attribute
                // result fails the whole block.
                return new ProfileAttributeBlock(input.getOrderIndex(),
                    input.getAttributes().stream().map(ProfileAttribute.FROM_BUSINESS_MODEL).collect(ImmutableList.toImmutableList())
                );
            }
        };

    public static final Function<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock> TO_BUSINESS_MODEL =
        new NullPermeableFunction<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock>() {
            @Override
            protected de.braretix.onx.profile.model.ProfileAttributeBlock applySafe(final ProfileAttributeBlock input) {
                // Mirror of the conversion above: the order index passes unchanged, including
                // null, and attributes go through ProfileAttribute.TO_BUSINESS_MODEL in the same
                // order.
                return new de.braretix.onx.profile.model.ProfileAttributeBlock(input.getOrderIndex(),
                    input.getAttributes().stream().map(ProfileAttribute.TO_BUSINESS_MODEL).collect(ImmutableList.toImmutableList())
                );
            }
        };

    /**
     * May be null, since the JSON property is optional; nothing in this class defaults or
     * validates it.
     */
    private final Integer _orderIndex;

    private final ImmutableList<ProfileAttribute> _attributes;

    @JsonCreator
    public ProfileAttributeBlock(
        @JsonProperty(value = "orderIndex", required = false) @Nullable final Integer orderIndex,
        @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttribute>  attributes
    ) {
        _orderIndex = orderIndex;
        _attributes = attributes;
    }

    @CheckForNull
    public Integer getOrderIndex() {
        return _orderIndex;
    }

    @Nonnull
    public ImmutableList<ProfileAttribute> getAttributes() {
        return _attributes;
    }
}
