/*
 * Holds a tenant record that Jackson builds from JSON through annotated constructors. id and name
 * are marked required, and all other properties may be absent and are then stored as null. The
 * nested theme holds a logo id and colour values under upper-case JSON names. getTenantColors
 * flattens the colours that are present into a map that uses those same names as keys. The nested
 * tracking model turns into a TrackingSettings value. Every field is final and has no setter, so
 * an instance does not change after it is built.
 */
package de.braretix.onx.tenant.integration.kafka.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Model class for an incoming tenant object from Toro.
 */
@ParametersAreNonnullByDefault
public class TenantKafkaModel {
    private final TenantId _id;
    private final String _name;
    private final String _invitationCode;
    private final TenantKafkaTheme _theme;
    private final String _deeplKey;
    private final TrackingSettingsKafkaModel _trackingSettings;

    /**
     * Each JSON property binds to a parameter by the name in its JsonProperty annotation, so a
     * renamed annotation changes which input field fills the value.
     */
    @JsonCreator
    @JsonIgnoreProperties(ignoreUnknown = true)
    public TenantKafkaModel(
            @JsonProperty(value = "id", required = true) final TenantId id,
            @JsonProperty(value = "name", required = true) final String name,
            @JsonProperty(value = "invitationCode") final String invitationCode,
            @JsonProperty(value = "theme") final TenantKafkaTheme theme,
            @JsonProperty(value = "deeplKey") final String deeplKey,
            @JsonProperty(value = "trackingSettings") @Nullable final TrackingSettingsKafkaModel trackingSettings) {
        _id = id;
        _name = name;
        _invitationCode = invitationCode;
        _theme = theme;
        _deeplKey = deeplKey;
        _trackingSettings = trackingSettings;
    }


    @Nonnull
    public TenantId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public String getInvitationCode() {
        return _invitationCode;
    }

    @CheckForNull
    public TenantKafkaTheme getTheme() {
        return _theme;
    }

    @CheckForNull
    public String getDeeplKey() {
        return _deeplKey;
    }

    @CheckForNull
    public TrackingSettingsKafkaModel getTrackingSettings() {
        return _trackingSettings;
    }

    /**
     * Only the id, name, invitation code and theme are printed. The DeepL key and the tracking
     * settings are not included.
     */
    @Override
    public String toString() {
        return "TenantKafkaModel{" +
                "_id=" + _id +
                ", _name='" + _name + '\'' +
                ", _invitationCode='" + _invitationCode + '\'' +
                ", _theme=" + _theme +
                '}';
    }

    /**
     * The result is never null; with no theme it is an empty map. A colour is added only when its
     * getter returns non-null, in the order admin, chat, connect, drive, tasks, wiki, people, news
     * and highlight, which ImmutableMap keeps when iterated. Each key is the JSON name its value
     * came from, and the list colour maps to APP_COLOR_TASKS. The logo id is not a colour and is
     * left out. For example, a theme with only an admin colour and a list colour gives two
     * entries, APP_COLOR_ADMIN and APP_COLOR_TASKS.
     */
    public ImmutableMap<String, String> getTenantColors() {
        // Keys are distinct constants, so the builder never sees a duplicate key when build is
        // called.
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        if (_theme == null) {
            return builder.build();
        }
        Optional.ofNullable(_theme.getAdminColor()).ifPresent(val -> builder.put("APP_COLOR_ADMIN", val));
        Optional.ofNullable(_theme.getChatColor()).ifPresent(val -> builder.put("APP_COLOR_CHAT", val));
        Optional.ofNullable(_theme.getConnectColor()).ifPresent(val -> builder.put("APP_COLOR_CONNECT", val));
        Optional.ofNullable(_theme.getDriveColor()).ifPresent(val -> builder.put("APP_COLOR_DRIVE", val));
        Optional.ofNullable(_theme.getListColor()).ifPresent(val -> builder.put("APP_COLOR_TASKS", val));
        Optional.ofNullable(_theme.getWikiColor()).ifPresent(val -> builder.put("APP_COLOR_WIKI", val));
        Optional.ofNullable(_theme.getPeopleColor()).ifPresent(val -> builder.put("APP_COLOR_PEOPLE", val));
        Optional.ofNullable(_theme.getNewsColor()).ifPresent(val -> builder.put("APP_COLOR_NEWS", val));
        Optional.ofNullable(_theme.getHighlightColor()).ifPresent(val -> builder.put("GLOBAL_HIGHLIGHT_COLOR", val));
        return builder.build();
    }

    /**
     * Every property is optional, and a colour left out of the JSON stays null, which
     * getTenantColors then skips.
     */
    public static class TenantKafkaTheme {
        private final String _logoId;
        private final String _adminColor;
        private final String _wikiColor;
        private final String _connectColor;
        private final String _chatColor;
        private final String _listColor;
        private final String _peopleColor;
        private final String _driveColor;
        private final String _newsColor;
        private final String _highlightColor;

        @JsonCreator
        @JsonIgnoreProperties(ignoreUnknown = true)
        public TenantKafkaTheme(
                @JsonProperty(value = "TENANT_LOGO_ID") String logoId,
                @JsonProperty(value = "APP_COLOR_ADMIN") String adminColor,
                @JsonProperty(value = "APP_COLOR_CHAT") String chatColor,
                @JsonProperty(value = "APP_COLOR_CONNECT") String connectColor,
                @JsonProperty(value = "APP_COLOR_DRIVE") String driveColor,
                @JsonProperty(value = "APP_COLOR_TASKS") String listColor,
                @JsonProperty(value = "APP_COLOR_NEWS") String newsColor,
                @JsonProperty(value = "APP_COLOR_PEOPLE") String peopleColor,
                @JsonProperty(value = "APP_COLOR_WIKI") String wikiColor,
                @JsonProperty(value = "GLOBAL_HIGHLIGHT_COLOR") String highlightColor) {
            // Each assignment pairs a parameter with the field of the same stem, whatever the
            // order of the list.
            _logoId = logoId;
            _adminColor = adminColor;
            _wikiColor = wikiColor;
            _newsColor = newsColor;
            _connectColor = connectColor;
            _chatColor = chatColor;
            _listColor = listColor;
            _peopleColor = peopleColor;
            _driveColor = driveColor;
            _highlightColor = highlightColor;
        }

        public String getLogoId() {
            return _logoId;
        }

        public String getAdminColor() {
            return _adminColor;
        }

        public String getWikiColor() {
            return _wikiColor;
        }

        public String getConnectColor() {
            return _connectColor;
        }

        public String getChatColor() {
            return _chatColor;
        }

        public String getListColor() {
            return _listColor;
        }

        public String getPeopleColor() {
            return _peopleColor;
        }

        public String getDriveColor() {
            return _driveColor;
        }

        public String getNewsColor() {
            return _newsColor;
        }

        public String getHighlightColor() {
            return _highlightColor;
        }
    }

    /**
     * Holds the tracking part of a tenant record. The three strings may be null, while the banner
     * flag is a primitive and so is never null.
     */
    @ParametersAreNonnullByDefault
    public static class TrackingSettingsKafkaModel {
        private final String _matomoUrl;
        private final String _matomoSiteId;
        private final String _matomoAuthToken;
        private final boolean _cookieBannerEnabled;

        /**
         * @param matomoUrl           of the tenant
         * @param matomoSiteId        the matomo instance id used by the tenant
         * @param matomoAuthToken     is the token to get stats out of the matomo instance
         * @param cookieBannerEnabled if the cookie banner should be enabled
         */
        @JsonCreator
        @JsonIgnoreProperties(ignoreUnknown = true)
        public TrackingSettingsKafkaModel(@JsonProperty("matomoUrl") @Nullable final String matomoUrl,
                                          @JsonProperty("matomoSiteId") @Nullable final String matomoSiteId,
                                          @JsonProperty("matomoAuthToken") @Nullable final String matomoAuthToken,
                                          @JsonProperty("cookieBannerEnabled") final boolean cookieBannerEnabled) {
            _matomoUrl = matomoUrl;
            _matomoSiteId = matomoSiteId;
            _matomoAuthToken = matomoAuthToken;
            _cookieBannerEnabled = cookieBannerEnabled;
        }

        @CheckForNull
        public String getMatomoUrl() {
            return _matomoUrl;
        }

        @CheckForNull
        public String getMatomoSiteId() {
            return _matomoSiteId;
        }

        public boolean isCookieBannerEnabled() {
            return _cookieBannerEnabled;
        }

        @CheckForNull
        public String getMatomoAuthToken() {
            return _matomoAuthToken;
        }

        /**
         * Fields are passed by position as URL, site id, auth token and banner flag, so this order
         * has to match the TrackingSettings constructor.
         */
        public TrackingSettings toTrackingSettings() {
            return new TrackingSettings(_matomoUrl, _matomoSiteId, _matomoAuthToken, _cookieBannerEnabled);
        }
    }

}
