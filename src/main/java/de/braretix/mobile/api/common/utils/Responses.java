/*
 * Static shortcuts for building ResponseEntity values with a fixed status and, except for
 * okOrNotFound, no body.
 */
package de.braretix.mobile.api.common.utils;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@ParametersAreNonnullByDefault
public final class Responses {
    @Nonnull
    public static <T> ResponseEntity<T> okOrNotFound(@Nullable final T data) {
        // A null argument gives 404 with no body; any other value gives 200 with that value as the
        // body, so okOrNotFound(count) answers 200 whenever count is non-null.
        return ResponseEntity.of(Optional.ofNullable(data));
    }

    @Nonnull
    public static <T> ResponseEntity<T> ok() {
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @Nonnull
    public static <T> ResponseEntity<T> badRequest() {
        return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }

    @Nonnull
    public static <T> ResponseEntity<T> notFound() {
        return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }

    @Nonnull
    public static <T> ResponseEntity<T> internalServerError() {
        return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
