/*
 * One block of attributes inside an update section, identified by an integer id.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UpdatedProfileBlock {
    private final int _id;
    private final ImmutableList<UpdatedProfileAttribute> _attributes;

    @JsonCreator
    public UpdatedProfileBlock(
            @JsonProperty("id") final int id,
            @JsonProperty("attributes") final ImmutableList<UpdatedProfileAttribute> attributes) {
        // A missing id binds to 0 by default because the parameter is a primitive int. A missing
        // attributes list throws NullPointerException and fails deserialization.
        _id = id;
        _attributes = Objects.requireNonNull(attributes);
    }

    public int getId() {
        return _id;
    }

    @Nonnull
    public ImmutableList<UpdatedProfileAttribute> getAttributes() {
        return _attributes;
    }
}
