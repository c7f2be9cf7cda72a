/*
 * Immutable value that pairs a client platform with a numeric version code. Equality covers both
 * fields together, so equal pairs can serve as map keys or set members.
 */
package de.braretix.onx.social;

import com.google.common.base.MoreObjects;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SocialClientVersion {
    
    @ParametersAreNonnullByDefault
    public enum Platform {
        ANDROID("Android"),
        IOS("iOS"),
        UNKNOWN("Unknown");
        
        /**
         * Human-readable name used in the version check's error messages.
         */
        private final String _displayName;
        
        Platform(final String displayName) {
            _displayName = displayName;
        }
        
        @Nonnull
        public String displayName() {
            return _displayName;
        }
    }
    
    /**
     * Shared fallback for requests with no recognizable client, with version code 0.
     */
    public static final SocialClientVersion UNKNOWN_PLATFORM_VERSION =
            new SocialClientVersion(Platform.UNKNOWN, 0L);
    
    private final Platform _platform;
    
    /**
     * For iOS this holds major, minor and bugfix packed as three decimal digits each. For Android
     * it is the number sent by the client. The value -1 marks a code that could not be parsed.
     */
    private final long _versionCode;
    
    public SocialClientVersion(final Platform platform, final long versionCode) {
        _platform = platform;
        _versionCode = versionCode;
    }
    
    @Nonnull
    public Platform getPlatform() {
        return _platform;
    }
    
    public long getVersionCode() {
        return _versionCode;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("platform", _platform)
                .add("versionCode", _versionCode)
                .toString();
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Both equals and hashCode go through the same two-element array, so they stay consistent.
        // The long is boxed and compared by value.
        return this == obj || obj instanceof SocialClientVersion
                && Arrays.equals(getHashObjects(),
                        ((SocialClientVersion) obj).getHashObjects());
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(getHashObjects());
    }
    
    @Nonnull
    private Object[] getHashObjects() {
        return new Object[] { _platform, _versionCode };
    }
}
