/*
 * Catalogue of profile validation error codes, grouped into image, general, configuration, profile
 * data and organisation problems. Each constant carries a distinct string code, returned by
 * getCode, and that string is what identifies the error outside the Java code. Constant names and
 * code strings are independent: renaming a constant leaves its code unchanged, while editing a
 * string changes what consumers receive.
 */
package de.braretix.onx.profile.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ProfileValidationErrorCode {
    // images
    IMAGE_TYPE_INVALID("imageTypeInvalid"),
    IMAGE_SIZE_TOO_LARGE("imageSizeTooLarge"),
    IMAGE_DIMESIONS_TOO_LARGE("imageDimensionsTooLarge"),

    // other
    NAME_REQUIRED("nameRequired"),
    NAME_INVALID("nameInvalid"),
    ROLE_INVALID("roleInvalid"),

    // configuration
    VALUES_CONFIG_NOT_ALLOWED("valuesConfigNotAllowed"),
    VALUES_CONFIG_REQUIRED("valuesConfigRequired"),
    VALUE_CONFIG_INVALID("valueConfigInvalid"),
    DUPLICATED_DEFINITON_OF_VALUES("duplicatedDefinitionOfValues"),
    DUPLICATED_DEFINITON_OF_PERIOD_ATTRIBUTE("duplicatedDefinitionPeriodAttribute"),

    MAX_LENGTH_CONFIG_INVALID("maxLengthConfigInvalid"),
    MAX_LENGTH_CONFIG_NOT_ALLOWED("maxLengthConfigNotAllowed"),

    CHRONOLOGY_PERIOD_NEEDS_TO_BE_REQUIRED("chronologyPeriodNeedsToBeRequired"),
    SECTION_NAME_IN_USE("sectionNameInUse"),
    SECTION_NEEDS_ATTRIBUTES("sectionNeedsAttributes"),
    ATTRIBUTE_NAME_IN_USE("attributeNameInUse"),

    READONLY_REQUIRED_ATTRIBUTE_NOT_ALLOWED("readonlyRequiredAttributeNotAllowed"),
    ATTRIBUTE_MUST_BE_READONLY("attributeMustBeReadonly"),
    ATTRIBUTE_MUST_NOT_BE_SEARCHABLE("attributeMustNotBeSearchable"),

    // profile data validation
    EMPTY_BLOCK_NOT_ALLOWED("emptyBlockNotAllowed"),
    VALUE_TOO_LONG("valueTooLong"),
    VALUE_INVALID("valueInvalid"),
    /**
     * This code string starts with an upper-case letter, unlike its neighbours, so case-sensitive
     * comparisons must use it exactly as written.
     */
    VALUE_REQUIRED("ValueRequired"),
    FROM_DATE_AFTER_TO_DATE("fromDateAfterToDate"),
    MULTI_VALUES_NOT_ALLOWED("multiValuesNotAllowed"),
    ATTRIBUTE_NOT_EXISTS("attributeNotExists"),
    SECTION_NOT_EXISTS("sectionNotExists"),
    TOO_MANY_SECTION_BLOCKS("tooManySectionBlocks"),

    // organisation
    INVALID_TREE_PARENT("invalidTreeParent"),
    INVALID_TREE_NODE("invalidTreeNode");

    /**
     * Set once per constant by the private constructor and never changed afterwards.
     */
    private final String _code;

    private ProfileValidationErrorCode(final String code) {
        _code = code;
    }

    @Nonnull
    public String getCode() {
        return _code;
    }

}
