/*
 * Top level of the nested update structure: a section key that holds a list of blocks, each of
 * which holds attributes.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UpdatedProfileSection {
    private final String _key;
    private final ImmutableList<UpdatedProfileBlock> _blocks;

    @JsonCreator
    public UpdatedProfileSection(
            @JsonProperty("key") final String key,
            @JsonProperty("blocks") final ImmutableList<UpdatedProfileBlock> blocks) {
        // Key and blocks are required, and a missing one throws NullPointerException, failing
        // deserialization of the request body. An empty blocks list passes.
        _key = Objects.requireNonNull(key);
        _blocks = Objects.requireNonNull(blocks);
    }

    @Nonnull
    public String getKey() {
        return _key;
    }

    @Nonnull
    public ImmutableList<UpdatedProfileBlock> getBlocks() {
        return _blocks;
    }
}
