package de.braretix.common.clock;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A simple Clock which returns the current {@link DateTime}.
 *
 * Similar to {@code java.time.Clock}
 */
@FunctionalInterface
@ParametersAreNonnullByDefault
@Deprecated
public interface Clock {
    @Nonnull
    DateTime now();

    @Nonnull
    default Date nowDate() {
        return now().toDate();
    }

    default long nowMillis() {
        return now().getMillis();
    }

    /**
     * Creates a {@link Clock} which return the date/time in the systems timezone as return value for {@link #now()}
     */
    @Nonnull
    static Clock systemDefaultZone() {
        // The default zone is read once here, so a later change of the JVM default zone does not
        // affect a clock already created.
        return forTimezone(DateTimeZone.getDefault());
    }

    /**
     * Creates a {@link Clock} which return the date/time in {@code UTC} as return value for {@link #now()}
     */
    @Nonnull
    static Clock systemUTC() {
        return forTimezone(DateTimeZone.UTC);
    }

    @Nonnull
    static Clock forTimezone(final DateTimeZone timezone) {
        // Each call reads the current system time anew, in the zone captured when the clock was
        // made.
        return () -> new DateTime(timezone);
    }
}
