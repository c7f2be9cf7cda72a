/*
 * Defines the Ehcache regions of the person services, each tied to the name string that
 * getCacheName reports, with one shared element limit for all of them.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public enum PersonServiceEhCacheName implements EhCacheName {

    /**
     * Shared by the by-id and by-uid person accessors, so both key kinds live in this one region.
     */
    PERSON("person.id"),

    PERSON_ROLES("person.roles"),

    PROFILE_COMPONENTS("profile.components"),

    PERSON_EMAIL_NOTIFICATION_SETTINGS("person.emailNotificationSettings.id"),

    ACTIVE_USERS_COUNT("person.activeUsersCount"),

    USED_USERS_LICENCE("person.usedUsersLicence"),

    /**
     * The only region that overrides time to live, at 10 minutes, which is 600 seconds.
     */
    UP_COMMING_BIRTHDAYS("profile.upcomming.birthdays") {
        @Override
        public long getTimeToLiveSeconds() {
            return TimeUnit.MINUTES.toSeconds(10);
        }
    },

    ;

    private final String _prefix;

    PersonServiceEhCacheName(@Nonnull final String prefix) {
        _prefix = prefix;
    }

    @Override
    public String getCacheName() {
        // Returned unchanged, so the string passed to the constructor is the region's name.
        return _prefix;
    }

    /**
     * Every region has the same limit of 5000 elements.
     */
    @Override
    public int getMaxElements() {
        return 5000;
    }
}
