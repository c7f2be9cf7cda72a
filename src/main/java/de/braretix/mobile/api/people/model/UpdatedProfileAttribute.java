/*
 * One attribute inside an update block, made of a key and its list of string values, bound by
 * Jackson.
 */
package de.braretix.mobile.api.people.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UpdatedProfileAttribute {
    private final String _key;
    private final ImmutableList<String> _values;

    @JsonCreator
    public UpdatedProfileAttribute(
            @JsonProperty("key") final String key,
            @JsonProperty("values") final ImmutableList<String> values) {
        // Both fields are required. A missing or null key or values property makes this
        // constructor throw NullPointerException, which fails deserialization of the whole body;
        // an empty values list is accepted.
        _key = Objects.requireNonNull(key);
        _values = Objects.requireNonNull(values);
    }

    @Nonnull
    public String getKey() {
        return _key;
    }

    @Nonnull
    public ImmutableList<String> getValues() {
        return _values;
    }
}
