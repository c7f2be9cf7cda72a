/*
 * Holds two notification counts, open and archived, that Jackson builds from a JSON object in
 * which both the "open" and the "archived" properties must be present.
 */
package de.braretix.mobile.api.notifications.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotificationsCount {

    private final int _open;
    private final int _archived;

    /**
     * Jackson binds through this constructor, and required = true makes a body that lacks either
     * property fail to deserialize instead of defaulting to zero.
     */
    public NotificationsCount(
            @JsonProperty(value = "open", required = true) final int open,
            @JsonProperty(value = "archived", required = true) final int archived) {
        _open = open;
        _archived = archived;
    }

    public int getOpen() {
        return _open;
    }

    public int getArchived() {
        return _archived;
    }
}
