/*
 * Error body holding a single message, which the given ObjectMapper serializes to JSON. Because
 * the class extends AbstractResource, it can also be read as a byte stream; getInputStream
 * produces that stream by serializing the object again on each call.
 */
package de.braretix.mobile.api.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.core.io.AbstractResource;

@ParametersAreNonnullByDefault
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
public class JustMobileError extends AbstractResource {
    private final ObjectMapper _objectMapper;
    private final String _message;

    public JustMobileError(final ObjectMapper objectMapper, final String message) {
        _objectMapper = objectMapper;
        _message = message;
    }

    @JsonProperty
    @Nonnull
    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("message", _message)
                .toString();
    }

    @Override
    public String getDescription() {
        return toString();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call returns a fresh stream over the JSON bytes; a serialization failure surfaces
        // as an IOException.
        return new ByteArrayInputStream(_objectMapper.writeValueAsBytes(this));
    }
}
