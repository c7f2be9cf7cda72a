/*
 * Reads the client platform and version from a request's User-Agent header and checks them against
 * a per-platform minimum. getVersion tries the Android pattern first and the iOS pattern second,
 * turning the captured text into a comparable long. checkVersion compares that long with the
 * platform minimum and builds a result with an error message when it is too low. An absent or
 * unrecognized header yields the unknown platform, which always passes.
 */
package de.braretix.onx.social;

import com.google.common.base.MoreObjects;

import jakarta.servlet.http.HttpServletRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SocialClientVersionsService {
    /**
     * Android codes are compared as sent. The iOS minimum uses the packed form built by
     * iosVersion, so 4000000 corresponds to version 4.0.0.
     */
    public static final long ANDROID_MIN_APP_VERSION_CODE = 50300;
    public static final long IOS_MIN_APP_VERSION_CODE = 4000000;
    
    private static final Logger LOG = LoggerFactory.getLogger(SocialClientVersionsService.class);
    
    /**
     * Captures the integer right after the app token and slash. It matches only if an "(Android/"
     * marker follows later in the header.
     */
    private static final Pattern ANDROID_SOCIAL_VERSION_CODE_PATTERN =
            Pattern.compile("\\bJustSocial/(\\d+)\\b.*\\(Android/.*");
    
    /**
     * Captures a dotted version with two or three parts, which must be followed by " Build/",
     * digits and " iOS/".
     */
    private static final Pattern IOS_SOCIAL_VERSION_CODE_PATTERN =
            Pattern.compile("\\bJustSocial/(\\d+\\.\\d+(?:\\.\\d+)?) Build/\\d+ iOS/");
    
    private static final Pattern IOS_SOCIAL_APP_VERSION_PATTERN =
            Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");
    
    @Nonnull
    public SocialClientVersionCheckResult checkVersion(final SocialClientVersion version) {
        // A code of -1 from a failed parse is below both minimums, so it is reported as too low.
        switch (version.getPlatform()) {
            case ANDROID: {
                if (version.getVersionCode() >= ANDROID_MIN_APP_VERSION_CODE) {
                    return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
                } else {
                    final String androidErrorMessage = errorMessage(SocialClientVersion.Platform.ANDROID,
                            version.getVersionCode(), ANDROID_MIN_APP_VERSION_CODE);
                    
                    return new SocialClientVersionCheckResult(true, androidErrorMessage);
                }
            }
            case IOS: {
                if (version.getVersionCode() >= IOS_MIN_APP_VERSION_CODE) {
                    return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
                } else {
                    final String iosErrorMessage = errorMessage(SocialClientVersion.Platform.IOS,
                            version.getVersionCode(), IOS_MIN_APP_VERSION_CODE);
                    
                    return new SocialClientVersionCheckResult(true, iosErrorMessage);
                }
            }
            // Unknown clients are never rejected, so requests without a recognizable header pass
            // the check.
            case UNKNOWN:
                return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
            default:
                return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
        }
    }
    
    @Nonnull
    private static String errorMessage(final SocialClientVersion.Platform platform, final long versionCode,
            final long minimumVersionCode) {
        return String.format("The app version code is too low. Found version %d, min version for %s is %d",
                versionCode, platform.displayName(), minimumVersionCode);
    }
    
    @Nonnull
    public static SocialClientVersion getVersion(final HttpServletRequest request) {
        final String userAgent = request.getHeader("User-Agent");
        if (userAgent == null) {
            return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
        }
        
        // Android is tried first, so a header that matches both patterns is treated as Android.
        final String androidVersionString = findVersionCode(
                userAgent, ANDROID_SOCIAL_VERSION_CODE_PATTERN);
        if (androidVersionString != null) {
            return new SocialClientVersion(
                    SocialClientVersion.Platform.ANDROID, androidVersion(androidVersionString));
        }
        
        final String iosVersionString = findVersionCode(
                userAgent, IOS_SOCIAL_VERSION_CODE_PATTERN);
        if (iosVersionString != null) {
            return new SocialClientVersion(SocialClientVersion.Platform.IOS, iosVersion(iosVersionString));
        }
        
        return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
    }
    
    private static long androidVersion(final String versionCode) {
        try {
            // The pattern captures only ASCII digits, so parsing fails only when the number
            // overflows a long.
            return Long.parseLong(versionCode);
        } catch (final NumberFormatException versionParseException) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1;
        }
    }
    
    private static long iosVersion(final String versionCode) {
        final Matcher matcher = IOS_SOCIAL_APP_VERSION_PATTERN.matcher(versionCode);
        if (!matcher.matches() || matcher.groupCount() < 3) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1;
        }
        
        final String majorVersionString = matcher.group(1);
        final String minorVersionString = matcher.group(2);
        // A missing third part counts as bugfix 0, so "4.2" and "4.2.0" give the same code.
        final String bugfixVersionString = MoreObjects.firstNonNull(matcher.group(3), "0");
        
        try {
            // Example: "3.9.1" goes 3, 3000, 3009, 3009000, 3009001, which is below the iOS
            // minimum. "4.2" ends at 4002000 and passes.
            long version = Long.parseLong(majorVersionString);
            // major, minor and bugfix are packed into groups of three decimal digits
            version *= 1000;
            version += Long.parseLong(minorVersionString);
            version *= 1000;
            version += Long.parseLong(bugfixVersionString);
            return version;
        } catch (final NumberFormatException versionParseException) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1;
        }
    }
    
    @CheckForNull
    private static String findVersionCode(final String userAgent, final Pattern pattern) {
        final Matcher matcher = pattern.matcher(userAgent);
        
        // This uses find rather than matches, so the pattern may sit anywhere in the header. Group
        // 1 is the captured version text.
        final boolean found = matcher.find();
        return found ? matcher.group(1) : null;
    }
    
}
