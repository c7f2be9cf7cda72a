/*
 * Immutable JSON holder pairing an app id with an integer position. Lists of these are carried by
 * AdaAppConfigPositionsDto.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DTO representing the position of an App.
 */
@ParametersAreNonnullByDefault
public class AdaAppPositionDto {
    private final AdaAppId _id;
    private final int _position;

    /**
     * Both properties are required, and position is a primitive int, so no null position can be
     * stored.
     */
    @JsonCreator
    public AdaAppPositionDto(
            @JsonProperty(value = "appId", required = true)
            final AdaAppId id,
            @JsonProperty(value = "position", required = true)
            final int position) {
        _id = id;
        _position = position;
    }

    @Nonnull
    public AdaAppId getId() {
        return _id;
    }

    public int getPosition() {
        return _position;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("position", _position)
                .toString();
    }
}
