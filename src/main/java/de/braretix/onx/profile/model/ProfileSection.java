/*
 * Immutable model of one profile section: a name, a section type and an ordered list of attribute
 * blocks. Sections come either from Jackson through the annotated constructor or from the nested
 * Builder. The Builder groups attribute values into blocks by a caller-supplied block index and
 * produces the final list in build(). CHRONOLOGY sections have their blocks reordered by period at
 * build time, while all other types keep ascending block-index order. The two static functions let
 * Guava pipelines pull names or blocks out of sections.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.ObjectUtils;

@ParametersAreNonnullByDefault
public class ProfileSection {

    /**
     * Maps a section to its name, for use in Guava transforms over collections of sections.
     */
    public static final Function<ProfileSection, String> TO_NAME = new NullPermeableFunction<ProfileSection, String>() {
        @Override
        protected String applySafe(final ProfileSection input) {
            return input.getName();
        }
    };

    /**
     * Maps a section to its blocks, so a flattening transform can collect the blocks of several
     * sections.
     */
    public static final Function<ProfileSection, Iterable<ProfileAttributeBlock>> ATTRIBUTE_BLOCKS = new NullPermeableFunction<ProfileSection, Iterable<ProfileAttributeBlock>>() {
        @Override
        protected Iterable<ProfileAttributeBlock> applySafe(final ProfileSection input) {
            return input.getAttributeBlocks();
        }
    };

    private final String _name;
    private final ProfileSectionType _type;

    private final ImmutableList<ProfileAttributeBlock> _attributeBlocks;

    /**
     * Jackson rejects input that lacks any of the three properties, and the values are stored as
     * given without further checks.
     */
    @JsonCreator
    public ProfileSection(@JsonProperty(value = "name", required = true) final String name,
            @JsonProperty(value = "type", required = true) final ProfileSectionType type,
            @JsonProperty(value = "attributeBlocks", required = true) final ImmutableList<ProfileAttributeBlock> attributeBlocks) {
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

    @Override
    public String toString() {
        // Prints only the number of blocks, not their content.
        return MoreObjects.toStringHelper(getClass()).add("name", _name).add("type", _type)
                .add("attributeBlocks", _attributeBlocks.size()).toString();
    }

    @ParametersAreNonnullByDefault
    public static final class Builder {

        /**
         * A TreeMap keyed by block index, so values() in build() yields blocks in ascending index
         * order whatever order values arrived in. For example, indices added as 3 then 1 give
         * blocks 1, 3.
         */
        private final SortedMap<Integer, ProfileAttributeBlock.Builder> _blockBuilders = new TreeMap<Integer, ProfileAttributeBlock.Builder>();
        private final String _name;
        private final ProfileSectionType _type;

        private Builder(final String name, final ProfileSectionType type) {
            _name = name;
            _type = type;
        }

        @Nonnull
        public Builder addAttributeValues(final Integer blockIndex, final ProfileAttributeConfiguration attribute,
                final ImmutableList<String> values) {
            // Empty lists are dropped before any block is created, so an index that only ever
            // receives empty lists produces no block.
            if (values.isEmpty()) {
                return this;
            }

            // Repeated calls with the same index add to one shared block builder instead of
            // starting a new block.
            ProfileAttributeBlock.Builder blockBuilder = _blockBuilders.get(blockIndex);
            if (blockBuilder == null) {
                blockBuilder = ProfileAttributeBlock.builder(blockIndex);
                _blockBuilders.put(blockIndex, blockBuilder);
            }

            blockBuilder.addAttributeValues(attribute, values);

            return this;
        }

        @Nonnull
        public ProfileSection build() {

            final ImmutableList.Builder<ProfileAttributeBlock> blocks = ImmutableList.<ProfileAttributeBlock>builder();
            for (final ProfileAttributeBlock.Builder blockBuilder : _blockBuilders.values()) {
                blocks.add(blockBuilder.build());
            }

            ImmutableList<ProfileAttributeBlock> sortedBlock = blocks.build();

            // we need to sort attribute blocks
            if (_type == ProfileSectionType.CHRONOLOGY) {
                // Sorts by first period in the reverse of its natural order. ObjectUtils.compare
                // ranks null as smaller, so blocks without a period land after every block that
                // has one. Equal periods, including two nulls, fall back to ascending order index.
                sortedBlock = FluentIterable.from(sortedBlock).toSortedList(new Comparator<ProfileAttributeBlock>() {
                    @Override
                    public int compare(final ProfileAttributeBlock b1, final ProfileAttributeBlock b2) {

                        // check first by period
                        final ProfileAttributePeriod period1 = b1.getFirstPeriod();
                        final ProfileAttributePeriod period2 = b2.getFirstPeriod();

                        final int periodCompareResult = ObjectUtils.compare(period2, period1);
                        if (periodCompareResult != 0 && (period1 != null || period2 != null)) {
                            return periodCompareResult;
                        }

                        return ObjectUtils.compare(b1.getOrderIndex(), b2.getOrderIndex());
                    }
                });
            }

            return new ProfileSection(_name, _type, sortedBlock);
        }
    }

    @Nonnull
    public static Builder builder(final String name, final ProfileSectionType type) {
        return new Builder(name, type);
    }
}
