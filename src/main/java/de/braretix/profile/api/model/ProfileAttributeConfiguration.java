/*
 * Describes how one profile attribute is configured and maps it between JSON and the
 * business-model configuration. The configuration covers a type, a name, several optional flags, a
 * search type, allowed values, a length limit and two name sets. The three converters build the
 * result the same way: each flag goes through falseToNull, the search type through offToNull, and
 * the values and both sets through emptyToNull, while type, name and maxLength pass unchanged. The
 * profile-specific converter differs only in how readOnly is derived, taking the caller's manager
 * flag as a second argument. Every optional getter is left out of serialized JSON when null, so
 * any null those helpers return never appears in the output.
 */
package de.braretix.profile.api.model;

import static com.ellebex.toro.common.shared.util.ObjectUtil.falseToNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.BiFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributeConfiguration {
    /**
     * Takes the business-model attribute and whether the caller is a manager; `!isManager` unboxes
     * that Boolean, so passing null throws a NullPointerException.
     */
    public static final BiFunction<de.braretix.onx.profile.model.ProfileAttributeConfiguration, Boolean, ProfileAttributeConfiguration> FROM_BUSINESS_MODEL_FOR_PROFILE =
        (final de.braretix.onx.profile.model.ProfileAttributeConfiguration attribute, final Boolean isManager) -> {
            // for managers an attribute is never read-only
            final boolean readOnly = !isManager && Boolean.TRUE.equals(attribute.isReadOnly());
            // readOnly is true only for a non-manager whose stored flag is Boolean.TRUE. For
            // example, isManager=false with isReadOnly()=TRUE gives true, isManager=false with
            // isReadOnly() null gives false, and isManager=true gives false whatever is stored.
            // Unlike FROM_BUSINESS_MODEL, a null stored flag is settled to false here before
            // falseToNull sees it; every other argument is built the same way.
            return new ProfileAttributeConfiguration(
                attribute.getType(),
                attribute.getName(),
                falseToNull(readOnly),
                falseToNull(attribute.isRequired()),
                ObjectUtil.falseToNull(attribute.isVisibleOnBadge()),
                ProfileAttributeSearchType.offToNull(attribute.getSearchable()),
                falseToNull(attribute.isClickable()),
                falseToNull(attribute.isMultiple()),
                falseToNull(attribute.isPhoneNumber()),
                CollectionUtil.emptyToNull(attribute.getValues()),
                attribute.getMaxLength(),
                CollectionUtil.emptyToNull(attribute.getVisibleFor()),
                CollectionUtil.emptyToNull(attribute.getAvailableFor())
            );
        };

    /**
     * Profile-independent conversion: readOnly comes straight from the stored flag, including
     * null, so managers get no special treatment here.
     */
    public static final Function<de.braretix.onx.profile.model.ProfileAttributeConfiguration, ProfileAttributeConfiguration> FROM_BUSINESS_MODEL =
        new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributeConfiguration, ProfileAttributeConfiguration>() {
            @Override
            protected ProfileAttributeConfiguration applySafe(final de.braretix.onx.profile.model.ProfileAttributeConfiguration attribute) {
                return new ProfileAttributeConfiguration(
                    attribute.getType(),
                    attribute.getName(),
                    falseToNull(attribute.isReadOnly()),
                    falseToNull(attribute.isRequired()),
                    ObjectUtil.falseToNull(attribute.isVisibleOnBadge()),
                    ProfileAttributeSearchType.offToNull(attribute.getSearchable()),
                    falseToNull(attribute.isClickable()),
                    falseToNull(attribute.isMultiple()),
                    falseToNull(attribute.isPhoneNumber()),
                    CollectionUtil.emptyToNull(attribute.getValues()),
                    attribute.getMaxLength(),
                    CollectionUtil.emptyToNull(attribute.getVisibleFor()),
                    CollectionUtil.emptyToNull(attribute.getAvailableFor())
                );
            }
        };

    /**
     * Reverse direction, building the business-model configuration with the same per-field
     * helpers; the API getters already return nullable values, so the flags reach falseToNull as
     * Boolean objects that may be null.
     */
    public static final Function<ProfileAttributeConfiguration, de.braretix.onx.profile.model.ProfileAttributeConfiguration> TO_BUSINESS_MODEL =
        new NullPermeableFunction<ProfileAttributeConfiguration, de.braretix.onx.profile.model.ProfileAttributeConfiguration>() {
            @Override
            protected de.braretix.onx.profile.model.ProfileAttributeConfiguration applySafe(final ProfileAttributeConfiguration attribute) {
                return new de.braretix.onx.profile.model.ProfileAttributeConfiguration(
                    attribute.getType(),
                    attribute.getName(),
                    falseToNull(attribute.isReadOnly()),
                    falseToNull(attribute.isRequired()),
                    ObjectUtil.falseToNull(attribute.isVisibleOnBadge()),
                    ProfileAttributeSearchType.offToNull(attribute.getSearchable()),
                    falseToNull(attribute.isClickable()),
                    falseToNull(attribute.isMultiple()),
                    falseToNull(attribute.isPhoneNumber()),
                    CollectionUtil.emptyToNull(attribute.getValues()),
                    attribute.getMaxLength(),
                    CollectionUtil.emptyToNull(attribute.getVisibleFor()),
                    CollectionUtil.emptyToNull(attribute.getAvailableFor())
                );
            }
        };

    private final ProfileAttributeType _type;
    private final String _name;

    private final Boolean _readOnly;
    private final Boolean _required;
    private final Boolean _visibleOnBadge;

    private final ProfileAttributeSearchType _searchable;

    private final Boolean _clickable;
    private final Boolean _multiple;
    private final Boolean _phoneNumber;
    /**
     * An ImmutableList keeps the order and any duplicates of the allowed values, whereas
     * visibleFor and availableFor are sets.
     */
    private final ImmutableList<String> _values;
    private final ImmutableSet<String> _visibleFor;
    private final ImmutableSet<String> _availableFor;
    /**
     * Optional limit that every converter passes through unchanged; no range check happens in this
     * class.
     */
    private final Integer _maxLength;

    @JsonCreator
    public ProfileAttributeConfiguration(
        @JsonProperty(value = "type", required = true) final ProfileAttributeType type,
        @JsonProperty(value = "name", required = true) final String name,
        @JsonProperty(value = "readOnly", required = false) @Nullable final Boolean readOnly,
        @JsonProperty(value = "required", required = false) @Nullable final Boolean required,
        @JsonProperty(value = "visibleOnBadge", required = false) @Nullable final Boolean visibleOnBadge,
        @JsonProperty(value = "searchable", required = false) @Nullable final  ProfileAttributeSearchType searchable,
        @JsonProperty(value = "clickable", required = false) @Nullable final Boolean clickable,
        @JsonProperty(value = "multiple", required = false) @Nullable final Boolean multiple,
        @JsonProperty(value = "phoneNumber", required = false) @Nullable final Boolean phoneNumber,
        @JsonProperty(value = "values", required = false) @Nullable final ImmutableList<String> values,
        @JsonProperty(value = "maxLength", required = false) @Nullable final Integer maxLength,
        @JsonProperty(value = "visibleFor", required = false) @Nullable final ImmutableSet<String> visibleFor,
        @JsonProperty(value = "availableFor", required = false) @Nullable final ImmutableSet<String> availableFor
    ) {
        _type = type;
        _name = name;
        _readOnly = readOnly;
        _required = required;
        _visibleOnBadge = visibleOnBadge;
        _searchable = searchable;
        _clickable = clickable;
        _multiple = multiple;
        _phoneNumber = phoneNumber;
        _values = values;
        _maxLength = maxLength;
        _visibleFor = visibleFor;
        _availableFor = availableFor;
    }

    @Nonnull
    public ProfileAttributeType getType() {
        return _type;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * NON_NULL omits this property from serialized JSON when it is null; every getter below that
     * carries the same annotation behaves this way.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public Boolean isReadOnly() {
        return _readOnly;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public Boolean isRequired() {
        return _required;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public Boolean isVisibleOnBadge() {
        return _visibleOnBadge;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public ProfileAttributeSearchType getSearchable() {
        return _searchable;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public Boolean isClickable() {
        return _clickable;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public Boolean isMultiple() {
        return _multiple;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public Boolean isPhoneNumber() {
        return _phoneNumber;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public ImmutableList<String> getValues() {
        return _values;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public ImmutableSet<String> getVisibleFor() {
        return _visibleFor;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public ImmutableSet<String> getAvailableFor() {
        return _availableFor;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @CheckForNull
    public Integer getMaxLength() {
        return _maxLength;
    }
}
