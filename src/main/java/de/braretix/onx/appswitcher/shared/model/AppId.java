/*
 * Typed string id for an app, built on StringId; Jackson creates it from a JSON object whose "id"
 * property is required.
 */
package de.braretix.onx.appswitcher.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.common.shared.model.StringId;

public class AppId extends StringId {

    private static final long serialVersionUID = 1L;

    @Deprecated
    public AppId() {
        super();
    }

    @JsonCreator
    public AppId(@JsonProperty(value = "id", required = true) final String id) {
        super(id);
    }
}
