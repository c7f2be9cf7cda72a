/*
 * Derives a platform and a numeric version code from a request's User-Agent header and compares
 * that code with a minimum for each platform. getVersion tries the Android pattern first, then the
 * iOS pattern, and otherwise falls back to an unknown-platform version. Android codes are parsed
 * directly, while iOS dotted versions are packed into one number with three decimal digits per
 * part. checkVersion accepts unknown platforms outright and builds an error result with a message
 * for codes below the minimum. All helpers are static and stateless.
 */
package de.braretix.onx.social;

import com.google.common.base.MoreObjects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SocialClientVersionsService {
    public static final long ANDROID_MIN_APP_VERSION_CODE = 33300;
    /**
     * iosVersion packs 3.4.1 into 3004001, so that is the lowest iOS version accepted.
     */
    public static final long IOS_MIN_APP_VERSION_CODE = 3004001;

    private static final Logger LOG = LoggerFactory.getLogger(SocialClientVersionsService.class);

    /**
     * Needs the app token, a slash and digits, and later an "(Android/" marker; group 1 holds only
     * the digits, such as 33400.
     */
    private static final Pattern ANDROID_SOCIAL_VERSION_CODE_PATTERN =
            Pattern.compile("\\bJustSocial/(\\d+)\\b.*\\(Android/.*");
    /**
     * Captures a dotted version with two or three parts that must be followed by a Build number
     * and an iOS/ marker.
     */
    private static final Pattern IOS_SOCIAL_VERSION_CODE_PATTERN =
            Pattern.compile("\\bJustSocial/(\\d+\\.\\d+(?:\\.\\d+)?) Build/\\d+ iOS/");
    private static final Pattern IOS_SOCIAL_APP_VERSION_PATTERN =
            Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    @Nonnull
    public SocialClientVersionCheckResult checkVersion(SocialClientVersion version) {
        switch (version.getPlatform()) {
            case ANDROID:
                // A code equal to the minimum passes; anything lower, including the -1 returned
                // for an unparseable code, gets a new result carrying the message.
                return version.getVersionCode() >= ANDROID_MIN_APP_VERSION_CODE
                        ? SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT
                        : new SocialClientVersionCheckResult(
                                true, errorMessage(
                                        SocialClientVersion.Platform.ANDROID,
                                        version.getVersionCode(),
                                        ANDROID_MIN_APP_VERSION_CODE));
            case IOS:
                return version.getVersionCode() >= IOS_MIN_APP_VERSION_CODE
                        ? SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT
                        : new SocialClientVersionCheckResult(
                                true, errorMessage(
                                        SocialClientVersion.Platform.IOS,
                                        version.getVersionCode(),
                                        IOS_MIN_APP_VERSION_CODE));
            // Clients whose platform could not be determined, including requests without a
            // User-Agent header, are never rejected.
            case UNKNOWN:
                return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
            default:
                return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
        }
    }

    @Nonnull
    private static String errorMessage(
            SocialClientVersion.Platform platform, long versionCode, long minimumVersionCode) {
        return String.format(
                "The app version code is too low. Found version %d, min version for %s is %d",
                versionCode,
                platform.displayName(),
                minimumVersionCode);
    }

    @Nonnull
    public static SocialClientVersion getVersion(HttpServletRequest request) {
        final String userAgent = request.getHeader("User-Agent");

        if (userAgent == null) {
            return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
        }

        // Android is tried first, so a header matching both patterns is treated as Android.
        final String androidVersionString =
                findVersionCode(userAgent, ANDROID_SOCIAL_VERSION_CODE_PATTERN);
        if (androidVersionString != null) {
            return new SocialClientVersion(
                    SocialClientVersion.Platform.ANDROID, androidVersion(androidVersionString));
        }

        final String iosVersionString =
                findVersionCode(userAgent, IOS_SOCIAL_VERSION_CODE_PATTERN);
        if (iosVersionString != null) {
            return new SocialClientVersion(SocialClientVersion.Platform.IOS, iosVersion(iosVersionString));
        }

        return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
    }

    private static long androidVersion(final String versionCode) {
        try {
            return Long.parseLong(versionCode);
        }
        catch (NumberFormatException versionParseException) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");

            return -1;
        }
    }

    private static long iosVersion(String versionCode) {
        final Matcher matcher = IOS_SOCIAL_APP_VERSION_PATTERN.matcher(versionCode);

        if (!matcher.matches() || matcher.groupCount() < 3) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");

            return -1;
        }

        final String majorVersionString = matcher.group(1);
        final String minorVersionString = matcher.group(2);
        // A missing third part counts as 0, so 3.4 packs to 3004000, just below the iOS minimum.
        final String bugfixVersionString = MoreObjects.firstNonNull(matcher.group(3), "0");

        try {
            // Each earlier part is multiplied by 1000 before the next is added: for 3.4.1 the
            // value runs 3, 3000, 3004, 3004000, 3004001.
            long version = Long.parseLong(majorVersionString);
            version *= 1000;
            version += Long.parseLong(minorVersionString);
            version *= 1000;
            version += Long.parseLong(bugfixVersionString);

            return version;
        }
        catch (NumberFormatException versionParseException) {
            // Reached when a part has too many digits for a long; the code is logged and mapped to
            // -1 rather than thrown.
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");

            return -1;
        }
    }

    @CheckForNull
    private static String findVersionCode(final String userAgent, final Pattern pattern) {
        final Matcher matcher = pattern.matcher(userAgent);

        final boolean found = matcher.find();

        // find searches the whole header, so the token need not start the string; null means the
        // pattern did not match.
        return found ? matcher.group(1) : null;
    }
}
