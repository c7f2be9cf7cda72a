/*
 * Immutable JSON holder for an app icon. It has a required default URL and an optional Drive
 * document id, which is converted from its string form when the object is constructed.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * DTO for app icons.
 */
public class AdaAppIconDto {
    private final DriveDocumentId _documentId;
    private final String _defaultUrl;

    /**
     * Only defaultUrl is required. When documentId is absent from the JSON, Jackson passes null
     * for it.
     */
    @JsonCreator
    public AdaAppIconDto(
            @Nullable
            @JsonProperty("documentId")
            final String documentId,
            @JsonProperty(value = "defaultUrl", required = true)
            final String defaultUrl) {
        // The conversion runs even when documentId is null, so getDocumentId returns whatever
        // DriveDocumentId.fromString yields for that input.
        _documentId = DriveDocumentId.fromString(documentId);
        _defaultUrl = defaultUrl;
    }

    /**
     * The default URL of the app icon.
     */
    @Nonnull
    public String getDefaultUrl() {
        return _defaultUrl;
    }

    @CheckForNull
    public DriveDocumentId getDocumentId() {
        return _documentId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("documentId", _documentId)
                .add("defaultUrl", _defaultUrl)
                .toString();
    }
}
