/*
 * Holds the JSON value of a tenant record as an immutable model that Jackson builds through
 * annotated constructors, with nested theme, tracking and LLM parts. The tenant consumer reads it
 * only through getters, never writing back. getTenantColors turns the theme's highlight colour
 * into a key/value map for theme attribute upserts, and toTrackingSettings maps the tracking part
 * onto the domain TrackingSettings type. Nested parts are null when their JSON object is absent,
 * so callers such as getTenantColors and the consumer check for null before going deeper.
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
 * JSON value of a tenant record. Only id and name are required. Every other property may be absent
 * and then stays null.
 */
@ParametersAreNonnullByDefault
@SuppressWarnings( "ClassCanBeRecord" )
public class TenantKafkaModel
{
    /**
     * Parsed from the JSON "id" property; the consumer takes the tenant id from the record key
     * instead, so this value does not pick the tenant that gets written.
     */
    private final TenantId _id;
    private final String _name;
    private final String _invitationCode;
    private final TenantKafkaTheme _theme;
    private final String _deeplKey;
    private final TrackingSettingsKafkaModel _trackingSettings;
    private final LlmSettingsKafkaModel _llmSettings;

    /**
     * Jackson maps properties to parameters by the JsonProperty names, not by position or Java
     * parameter names, so renaming a parameter is harmless but changing a value string changes the
     * wire format.
     */
    @JsonCreator
    @JsonIgnoreProperties( ignoreUnknown = true )
    public TenantKafkaModel( final @JsonProperty( value = "id", required = true ) TenantId id,
        final @JsonProperty( value = "name", required = true ) String name,
        final @JsonProperty( "invitationCode" ) String invitationCode,
        final @JsonProperty( "theme" ) TenantKafkaTheme theme,
        final @JsonProperty( "deeplKey" ) String deeplKey,
        final @Nullable @JsonProperty( "trackingSettings" ) TrackingSettingsKafkaModel trackingSettings,
        final @Nullable @JsonProperty( "llmSettings" ) LlmSettingsKafkaModel llmSettings )
    {
        _id = id;
        _name = name;
        _invitationCode = invitationCode;
        _theme = theme;
        _deeplKey = deeplKey;
        _trackingSettings = trackingSettings;
        _llmSettings = llmSettings;
    }

    @Nonnull
    public TenantId getId( )
    {
        // Non-null only because "id" is marked required on the creator, so a value lacking it
        // fails deserialization before this getter can be called.
        return _id;
    }

    @Nonnull
    public String getName( )
    {
        return _name;
    }

    @CheckForNull
    public String getInvitationCode( )
    {
        return _invitationCode;
    }

    @CheckForNull
    public TenantKafkaTheme getTheme( )
    {
        return _theme;
    }

    @CheckForNull
    public String getDeeplKey( )
    {
        // Passed to createOrUpdateTenant as is, including null when the property is absent.
        return _deeplKey;
    }

    @CheckForNull
    public TrackingSettingsKafkaModel getTrackingSettings( )
    {
        return _trackingSettings;
    }

    @CheckForNull
    public LlmSettingsKafkaModel getLlmSettings( )
    {
        return _llmSettings;
    }

    @Override
    public String toString( )
    {
        // Leaves out deeplKey, trackingSettings and llmSettings so that logging the model does not
        // print those key values.
        return "TenantKafkaModel" +
                "{" +
                "_id=" + _id +
                ", _name='" + _name + '\'' +
                ", _invitationCode='" + _invitationCode + '\'' +
                ", _theme=" + _theme +
                '}';
    }

    /**
     * Yields an empty map when there is no theme or no highlight colour. The map key matches the
     * theme's JSON property name.
     */
    public ImmutableMap<String, String> getTenantColors( )
    {
        // Both return paths build from this builder, so the result is never null, only empty.
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder( );
        if ( _theme == null )
        {
            return builder.build( );
        }
        // ImmutableMap rejects null values, so the colour is added only when present; for example
        // a theme of {"TENANT_LOGO_ID":"L1"} yields an empty map, while adding
        // "GLOBAL_HIGHLIGHT_COLOR":"#112233" yields one entry with that key and value.
        Optional.ofNullable( _theme.getHighlightColor( ) ).ifPresent( val -> builder.put( "GLOBAL_HIGHLIGHT_COLOR", val ) );
        return builder.build( );
    }

    /**
     * Theme part of the record. Its JSON property names are upper case, unlike the enclosing
     * model.
     */
    public static class TenantKafkaTheme
    {
        /**
         * May be null when the theme object lacks TENANT_LOGO_ID; the consumer then passes null as
         * the logo id.
         */
        private final String _logoId;
        private final String _highlightColor;

        @JsonCreator
        @JsonIgnoreProperties( ignoreUnknown = true )
        public TenantKafkaTheme( final @JsonProperty( "TENANT_LOGO_ID" ) String logoId,
            final @JsonProperty( "GLOBAL_HIGHLIGHT_COLOR" ) String highlightColor )
        {
            _logoId = logoId;
            _highlightColor = highlightColor;
        }

        public String getLogoId( )
        {
            return _logoId;
        }

        public String getHighlightColor( )
        {
            return _highlightColor;
        }
    }

    /**
     * Tracking part of the record. URL and site id may be null.
     */
    @ParametersAreNonnullByDefault
    public static class TrackingSettingsKafkaModel
    {
        private final String _matomoUrl;
        private final String _matomoSiteId;
        /**
         * A primitive, so an absent or null cookieBannerEnabled deserializes as false under
         * Jackson's defaults rather than as null.
         */
        private final boolean _cookieBannerEnabled;

        @JsonCreator
        @JsonIgnoreProperties( ignoreUnknown = true )
        public TrackingSettingsKafkaModel( final @Nullable @JsonProperty( "matomoUrl" ) String matomoUrl,
            final @Nullable @JsonProperty( "matomoSiteId" ) String matomoSiteId,
            final @JsonProperty( "cookieBannerEnabled" ) boolean cookieBannerEnabled )
        {
            // URL and site id are stored unchecked; any format rules must be applied where
            // TrackingSettings is consumed.
            _matomoUrl = matomoUrl;
            _matomoSiteId = matomoSiteId;
            _cookieBannerEnabled = cookieBannerEnabled;
        }

        @CheckForNull
        public String getMatomoUrl( )
        {
            return _matomoUrl;
        }

        @CheckForNull
        public String getMatomoSiteId( )
        {
            return _matomoSiteId;
        }

        public boolean isCookieBannerEnabled( )
        {
            return _cookieBannerEnabled;
        }

        /**
         * Copies all three values as they are, including nulls.
         */
        public TrackingSettings toTrackingSettings( )
        {
            return new TrackingSettings( _matomoUrl, _matomoSiteId, _cookieBannerEnabled );
        }

    }

    /**
     * LLM part of the record. With Jackson's defaults any of the four properties may be absent and
     * then stays null.
     */
    @ParametersAreNonnullByDefault
    public static class LlmSettingsKafkaModel
    {
        /**
         * All four values stay as given in the JSON, including an empty string, since nothing here
         * trims or validates them.
         */
        private final String _provider;
        private final String _url;
        private final String _apiKey;
        private final String _model;

        @JsonCreator
        @JsonIgnoreProperties(ignoreUnknown = true)
        public LlmSettingsKafkaModel(
                final @JsonProperty("provider") String provider,
                final @JsonProperty("url") String url,
                final @JsonProperty("apiKey") String apiKey,
                final @JsonProperty("model") String model
        )
        {
            _provider = provider;
            _url = url;
            _apiKey = apiKey;
            _model = model;
        }

        public String getProvider( )
        {
            return _provider;
        }

        public String getUrl( )
        {
            return _url;
        }

        public String getApiKey( )
        {
            return _apiKey;
        }

        public String getModel( )
        {
            return _model;
        }
    }
}
