/*
 * Holds a profile's optional birthday, birthday visibility and time zone, and converts them to and
 * from the business-model personal data. Both converters are lambdas wrapped by
 * NullPermeableFunction.wrap, and they pass the three values straight across through the getters.
 * The birthday goes through Dates.clone both when it is stored and when it is read.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfilePersonalData {
    public static final Function<de.braretix.onx.profile.model.ProfilePersonalData, ProfilePersonalData> FROM_BUSINESS_MODEL = NullPermeableFunction.wrap(
        input -> new ProfilePersonalData(
            input.getBirthday(),
            input.getBirthdayVisibility(),
            input.getTimezone()
        )
    );

    public static final Function<ProfilePersonalData, de.braretix.onx.profile.model.ProfilePersonalData> TO_BUSINESS_MODEL = NullPermeableFunction.wrap(
        input -> new de.braretix.onx.profile.model.ProfilePersonalData(
            input.getBirthday(),
            input.getBirthdayVisibility(),
            input.getTimezone()
        )
    );

    private final Date _birthday;
    private final BirthdayVisibility _birthdayVisibility;
    private final TimeZone _timezone;

    /**
     * No property is marked required, so an empty JSON object yields an instance whose three
     * fields are all null.
     */
    @JsonCreator
    public ProfilePersonalData(
        @JsonProperty("birthday") @Nullable final Date birthday,
        @JsonProperty("birthdayVisibility") @Nullable final BirthdayVisibility birthdayVisibility,
        @JsonProperty("timezone") @Nullable final TimeZone timezone
    ) {
        _birthday = Dates.clone(birthday);
        _birthdayVisibility = birthdayVisibility;
        _timezone = timezone;
    }

    @CheckForNull
    public Date getBirthday() {
        // The converters above read the birthday through this getter, so they receive the result
        // of Dates.clone rather than the stored field itself.
        return Dates.clone(_birthday);
    }

    @CheckForNull
    public BirthdayVisibility getBirthdayVisibility() {
        return _birthdayVisibility;
    }

    @CheckForNull
    public TimeZone getTimezone() {
        return _timezone;
    }
}
