package de.braretix.onx.common.shared.util;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.time.DateUtils;

public final class Dates {

    private Dates() {
    }

    /**
     * A copy of the (mutable) date, of its own class; null stays null.
     */
    @CheckForNull
    @SuppressWarnings("unchecked")
    public static <D extends Date> D clone(@Nullable final D date) {
        return date != null ? (D) date.clone() : null;
    }

    public static boolean areOnTheSameDay(@Nonnull final Date date1, @Nonnull final Date date2) {
        return DateUtils.isSameDay(date1, date2);
    }
}
