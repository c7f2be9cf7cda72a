/*
 * TimePeriod holds an immutable pair of start and end timestamps. Both timestamps pass through
 * Dates.clone when stored and again on every getter call, and either may be null. isWholeDay
 * checks whether the period runs from midnight to the last minute of a day.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class TimePeriod {

    public static final int WHOLE_DAY_START_MIN = 0;

    public static final int WHOLE_DAY_START_HOUR = 0;

    /**
     * With hour 23, this marks 23:59 as the end of a whole day. Seconds are not checked, so
     * 23:59:30 also counts.
     */
    public static final int WHOLE_DAY_END_MIN = 59;

    public static final int WHOLE_DAY_END_HOUR = 23;

    private final Date _startTimestamp;

    private final Date _endTimestamp;

    public TimePeriod() {
        super();
        this._startTimestamp = new Date();
        // Derived from the start, so a default period has equal start and end at the moment of
        // creation.
        this._endTimestamp = Dates.clone(this._startTimestamp);
    }

    public TimePeriod(@Nullable final Date startTimestamp, @Nullable final Date endTimestamp) {
        super();
        this._startTimestamp = Dates.clone(startTimestamp);
        this._endTimestamp = Dates.clone(endTimestamp);
    }

    @CheckForNull
    public Date getStartTimestamp() {
        return Dates.clone(this._startTimestamp);
    }

    @CheckForNull
    public Date getEndTimestamp() {
        return Dates.clone(this._endTimestamp);
    }


    /**
     * Date.getHours and getMinutes use the default time zone. The calendar days are not compared,
     * so a start at 00:00 on one day and an end at 23:59 on a later day also returns true. A null
     * timestamp returns false.
     */
    public boolean isWholeDay() {
        return this._startTimestamp != null && this._endTimestamp != null
                        && this._startTimestamp.getHours() == WHOLE_DAY_START_HOUR
                        && this._startTimestamp.getMinutes() == WHOLE_DAY_START_MIN
                        && this._endTimestamp.getHours() == WHOLE_DAY_END_HOUR
                        && this._endTimestamp.getMinutes() == WHOLE_DAY_END_MIN;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("startTimestamp", this._startTimestamp)
                        .add("endTimestamp", this._endTimestamp).toString();
    }
}
