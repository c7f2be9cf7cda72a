/*
 * Names the person service's cache regions, each constant carrying the string that getCacheName
 * returns for CacheKey instances built with it.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.cache.CacheName;

import javax.annotation.Nonnull;

public enum PersonServiceCacheName implements CacheName {

    /**
     * IS_SUPER_ADMIN, EMPLOYMENT and ACCOUNT_SETTINGS are the regions keyed by person id that
     * PersonReadWriteDataServiceImpl evicts whenever that person changes.
     */
    IS_SUPER_ADMIN("person.isSuperAdmin.id"),

    PERSON_DYNAMIC_ATTRIBUTE("person.dynamicAttributes.id"),

    EMPLOYMENT("person.employments.id"),
    ACCOUNT_SETTINGS("person.accountsettings.id"),
    EMAIL_NOTIFICATION_SETTINGS("EmailNotificationSettings"),
    GENERIC("PersonServiceGeneric"),

    OCCUPATIONS_PREFIX("Occupations"),
    INDUSTRIES_PREFIX("Industries"),
    JOBSTATUS_PREFIX("JobStatus"),
    UNIVERSITY_DEPARTMENT_PREFIX("UniversityDepartment");

    private final String _prefix;

    PersonServiceCacheName(@Nonnull final String prefix) {
        _prefix = prefix;
    }

    @Override
    public String getCacheName() {
        return _prefix;
    }
}
