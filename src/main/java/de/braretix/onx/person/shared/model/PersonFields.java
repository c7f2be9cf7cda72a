/*
 * Gathers string ids for person form fields as constants, most of them starting with "person.",
 * plus a helper that builds ids for dynamic attributes. The class has only static members, and its
 * private constructor blocks instantiation. getDynamicAttributeFieldId joins the dynamic prefix,
 * the attribute name, an underscore and a section version, so each version of one attribute gets
 * its own id.
 */
package de.braretix.onx.person.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PersonFields {

    private PersonFields() {
        // prevent instantiation
    }

    /**
     * The field id for the person itself.
     */
    public static final String FIELD_PERSON_PREFIX = "person";

    public static final String FIELD_PERSON_SETTINGS_PREFIX = "person.settings";

    /**
     * The trailing dot lets getDynamicAttributeFieldId append the attribute name directly, with no
     * separator of its own.
     */
    public static final String FIELD_PERSON_DYNAMIC_ATTRIBUTES_PREFIX = "person.dynamic.";

    public static final String FIELD_ID_LANGUAGE = "person.language";

    /**
     * The field id for all person fields.
     */
    public static final String FIELDS_PERSON = FIELD_PERSON_PREFIX + ".*";

    public static final String FIELD_ID_EMAIL = "person.email";

    public static final String FIELD_ID_FIRSTNAME = "person.firstname";

    public static final String FIELD_ID_LASTNAME = "person.lastname";

    public static final String FIELD_ID_NEW_EMAIL = "person.new.email";

    public static final String FIELD_ID_PASSWORD = "person.password";

    public static final String FIELD_ID_BIRTHDAY = "person.birthday";
    public static final String FIELD_ID_BIRTHDAY_GERMAN = "person.birthdayGerman";

    public static final String FIELD_ID_BIRTHDAY_VISIBILITY = "person.birthdayVisibility";

    public static final String FIELD_ID_TIMEZONE = "person.timezone";

    public static final String FIELD_ID_ACTIVE = "person.active";

    public static final String FIELD_ID_BLOCKED = "person.blocked";

    public static final String FIELD_ID_TITLE = "person.title";

    public static final String FIELD_ID_ADDITIONAL_TITLE = "person.additionalTitle";

    public static final String FIELD_ID_TERMS = "person.terms";

    public static final String FIELD_ID_ADDITIONAL_TERMS = "person.additionalTerms";

    public static final String FIELD_ID_USER_GROUP_MEMBERSHIPS = "person.userGroupMemberships";

    public static final String FIELD_ID_REMOVED_USER_GROUP_MEMBERSHIPS = "person.removedUserGroupMemberships";

    public static final String FIELD_ID_SETTINGS_KEY = "person.settings.key";

    public static final String FIELD_ID_SETTINGS_VALUE = "person.settings.key";

    /**
     * Unlike the other constants, this value has no "person." prefix; it is a parameter name
     * rather than a field id.
     */
    public static final String FIELD_PARAMETER_MULTI_VALUE_SEPARATOR = "multiValueSeparator";

    @Nonnull
    public static String getFieldIdNewEmail() {
        return FIELD_ID_NEW_EMAIL;
    }

    @Nonnull
    public static String getDynamicAttributeFieldId(final String attributeName, final int sectionVersion) {
        return PersonFields.FIELD_PERSON_DYNAMIC_ATTRIBUTES_PREFIX + attributeName + "_" + sectionVersion;
    }

}
