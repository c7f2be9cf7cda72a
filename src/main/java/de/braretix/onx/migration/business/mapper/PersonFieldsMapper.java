/*
 * Builds and serves a lookup from import field keys, such as "person.email", to SetCommand objects
 * that write one incoming field onto a PersonImportModel or the DBPerson inside it. The
 * constructor fills the map with fixed person-field commands; addDynamicAttributeCommands adds one
 * command per configured profile attribute under "person.dynamic." plus its name, and getCommand
 * hands a command to the caller by key. Several commands read only the first value and write it
 * only when the predicate SetCommands builds from the synchronize parameter accepts it. Dynamic
 * commands join all values, may split them again by a multiValueSeparator parameter, and replace
 * that attribute inside the profile block of its section.
 */
package de.braretix.onx.migration.business.mapper;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.mapper.commands.ActiveCommand;
import de.braretix.onx.migration.business.mapper.commands.BirthdayVisibilityCommand;
import de.braretix.onx.migration.business.mapper.commands.BlockedCommand;
import de.braretix.onx.migration.business.mapper.commands.DBPersonImportCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommands;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Maps import fields to {@link SetCommand}s that set them on a {@link PersonImportModel}.
 */
@ParametersAreNonnullByDefault
public class PersonFieldsMapper {

    /**
     * Used only to report birthday strings that fail to parse; the import then continues with the
     * birthday left unchanged.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PersonFieldsMapper.class);

    /**
     * Joins the several values of a dynamic field into one string before trimming, so the values
     * ["x", "y"] become "x, y".
     */
    private static final String DYNAMIC_FIELD_VALUE_SEPARATOR = ", ";

    /**
     * Splits group id lists without trimming, so "g1,g2" gives the pieces "g1" and "g2" that each
     * go to UserGroupId.fromString.
     */
    private static final String USER_GROUP_MEMBERSHIPS_DELIMITER = ",";

    /**
     * Keyed by import field name; a later put with the same key replaces the earlier command, so
     * calling addDynamicAttributeCommands again with a configuration overwrites the dynamic
     * commands for the same attribute names.
     */
    private final Map<String, SetCommand<PersonImportModel<?>>> _commandMap = new HashMap<>();

    /**
     * Read only by the person.password command, which stores the encoder's hash instead of the
     * plain password.
     */
    private final PasswordEncoder _passwordEncoder;

    /**
     * Constructor with all needed dependencies.
     * 
     * @param    jucoPasswordEncoder
     *           the {@link PasswordEncoder} for the persons' password
     */
    public PersonFieldsMapper(final PasswordEncoder jucoPasswordEncoder) {
        _passwordEncoder = jucoPasswordEncoder;
        // Only the fixed commands are registered here; dynamic "person.dynamic." commands exist
        // only after addDynamicAttributeCommands has been called with a configuration.
        initCommands();
    }

    private void initCommands() {
        // A value the save-value predicate rejects leaves the current language untouched.
        _commandMap.put("person.language", new DBPersonImportCommand() {

            @Override
            protected void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {

                final String value = SetCommands.getSingleString(values);

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    object.setLanguageId(value);
                }
            }
        });

        // Written without the save-value check, so whatever getSingleString returns replaces the
        // current email; the first and last name commands below behave the same way.
        _commandMap.put("person.email", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {

                object.setEmail(SetCommands.getSingleString(values));
            }
        });

        _commandMap.put("person.firstname", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {
                object.setFirstName(SetCommands.getSingleString(values));
            }
        });

        _commandMap.put("person.lastname", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {
                object.setLastName(SetCommands.getSingleString(values));
            }
        });

        _commandMap.put("person.title", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {

                final String value = SetCommands.getSingleString(values);

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    object.setTitle(value);
                }
            }
        });

        // A Date is taken as it is; a String must have the form yyyy-MM-dd, for example
        // "1980-04-07", and is parsed in the default time zone; any other type is ignored.
        _commandMap.put("person.birthday", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {

                final Object value = Iterables.getFirst(values, null);

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    if (value instanceof Date) {
                        object.setBirthday(new DateWithoutTimezone((Date)value));
                    } else if (value instanceof String) {
                        // A new formatter per call keeps SimpleDateFormat, which is not
                        // thread-safe, from being shared; its default lenient parsing rolls
                        // "1980-13-01" over to January 1981.
                        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                        try {
                            object.setBirthday(new DateWithoutTimezone(df.parse((String)value)));
                        } catch (final ParseException e) {
                            LOG.error("Could not parse birthday " + value, e);
                        }
                    }
                }
            }
        });

        // Same steps as person.birthday, but strings use the day-first form dd.MM.yyyy, for
        // example "07.04.1980".
        _commandMap.put("person.birthdayGerman", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {

                final Object value = Iterables.getFirst(values, null);

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    if (value instanceof Date) {
                        object.setBirthday(new DateWithoutTimezone((Date)value));
                    } else if (value instanceof String) {
                        final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

                        try {
                            object.setBirthday(new DateWithoutTimezone(df.parse((String)value)));
                        } catch (final ParseException e) {
                            LOG.error("Could not parse birthday " + value, e);
                        }
                    }
                }
            }
        });

        // Visibility, active and blocked flags are handled by dedicated command classes, not
        // inline like the fields around them.
        _commandMap.put("person.birthdayVisibility", new BirthdayVisibilityCommand());

        _commandMap.put("person.active", new ActiveCommand());
        _commandMap.put("person.blocked", new BlockedCommand());

        _commandMap.put("person.terms", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {

                final Object value = Iterables.getFirst(values, null);

                // A Boolean is used directly; a String goes through BooleanUtils.toBooleanObject,
                // which accepts forms such as "true", "yes", "on" or "y" and gives null for
                // unrecognised text, so setTermsAccepted then receives null.
                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    if (value instanceof Boolean) {
                        object.setTermsAccepted((Boolean)value);
                    } else if (value instanceof String) {
                        object.setTermsAccepted(BooleanUtils.toBooleanObject((String)value));
                    }
                }
            }
        });

        // No save-value check here: byte arrays and strings both become the plain password, while
        // null or any other type leaves the stored hash unchanged.
        _commandMap.put("person.password", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                    final List<Object> values,
                    final ParameterAccessor parameterAccess) {

                final Object value = Iterables.getFirst(values, null);
                String password = null;

                // byte arrays are decoded as UTF-8
                if (value instanceof byte[]) {
                    password = new String((byte[])value, Charsets.UTF_8);
                } else if (value instanceof Byte[]) {
                    password = new String(ArrayUtils.toPrimitive((Byte[])value), Charsets.UTF_8);
                } else if (value instanceof String) {
                    password = (String)value;
                }

                if (password != null) {
                    object.setPasswordHash(_passwordEncoder.encode(password));
                }
            }
        });

        // Works on the import model itself, not the DBPerson: "a,b" becomes two UserGroupId values
        // that replace the list of memberships to add; a null value keeps the current list.
        _commandMap.put("person.userGroupMemberships", (importModel, values, parameterAccess) -> {
            final String value = SetCommands.getSingleString(values);
            if (value == null) {
                return;
            }
            final List<UserGroupId> userGroupMemberships = Arrays.stream(value.split(USER_GROUP_MEMBERSHIPS_DELIMITER))
                    .map(UserGroupId::fromString)
                    .collect(Collectors.toList());
            importModel.setAddedUserGroupMemberships(userGroupMemberships);
        });

        // Mirrors the command above but fills the list of memberships to remove, so one import row
        // can both add and remove groups.
        _commandMap.put("person.removedUserGroupMemberships", (importModel, values, parameterAccess) -> {
            final String value = SetCommands.getSingleString(values);
            if (value == null) {
                return;
            }
            final List<UserGroupId> userGroupMemberships = Arrays.stream(value.split(USER_GROUP_MEMBERSHIPS_DELIMITER))
                    .map(UserGroupId::fromString)
                    .collect(Collectors.toList());
            importModel.setRemovedUserGroupMemberships(userGroupMemberships);
        });

        // Like title, the additional title is only overwritten when the save-value predicate
        // accepts the value.
        _commandMap.put("person.additionalTitle", new DBPersonImportCommand() {

            @Override
            public void setValue(final DBPerson object,
                                 final List<Object> values,
                                 final ParameterAccessor parameterAccess) {

                final String value = SetCommands.getSingleString(values);

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    object.setAdditionalTitle(value);
                }
            }
        });

    }

    /**
     * Adds dynamically the command map methods for all attributes
     * described in the given {@link ProfileAttributesConfiguration}.
     * 
     * @param    config
     *           the {@link ProfileAttributesConfiguration}, not <code>null</code>
     */
    public void addDynamicAttributeCommands(final ProfileAttributesConfiguration config) {

        // Fetched once per call and captured by every lambda below, so each command finds its
        // section from this snapshot of the configuration.
        final ImmutableMap<String, String> attributesToSectionsMap = config.getAttributesToSectionsConfigMap();

        for (final ProfileAttributeConfiguration conf : config.getAllAttributeConfigurations()) {

            final String attributeName = conf.getName();
            // Each lambda captures its own attribute configuration and name, so the map holds one
            // independent command per configured attribute.
            _commandMap.put("person.dynamic." + attributeName, (object, values, parameterAccess) -> {
                // Blank results become null, so a list of only empty values is treated as no value
                // by the predicate and by the blank checks below.
                final String value = StringUtils.trimToNull(Joiner.on(DYNAMIC_FIELD_VALUE_SEPARATOR)
                    .join(SetCommands.getMultipleString(values)));

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    // The block may be null when the person has no block for this section yet;
                    // updateProfileAttributeBlock then builds a new one.
                    final String sectionName = attributesToSectionsMap.get(attributeName);
                    final de.braretix.onx.profile.model.ProfileAttributeBlock block = object
                        .getProfileAttributeBlocks()
                        .get(sectionName);

                    final de.braretix.onx.profile.model.ProfileAttributeBlock toAdd;
                    // Read on every call from the command parameters; with ";" the value "a; b"
                    // becomes ["a", "b"], and with "," the joined ", " text of several values is
                    // split back into those values.
                    final String multiValueSeparator = parameterAccess.getParameter("multiValueSeparator");
                    if (!StringUtil.isBlank(multiValueSeparator) &&
                        !StringUtil.isBlank(value)) {
                        final ImmutableList<String> multiValue = getMultiValue(value, multiValueSeparator);
                        toAdd = updateProfileAttributeBlock(conf, multiValue, block);
                    } else {
                        // A blank value reaches updateProfileAttributeBlock as null and ends up as
                        // an empty value list, which clears the attribute.
                        toAdd = updateProfileAttributeBlock(conf, value, block);
                    }

                    // The rebuilt block is stored under the section name, putting the new
                    // attribute values in place of the block read above.
                    object.addProfileAttributeBlock(sectionName, toAdd);
                }
            });
        }
    }

    /**
     * Each piece is trimmed, so "a | b" with "|" gives ["a", "b"], and the result is an immutable
     * list.
     */
    @Nonnull
    private ImmutableList<String> getMultiValue(final String value, final String separator) {
        // The separator is quoted, so a separator such as "|" or "." is matched literally.
        // Trailing empty pieces are dropped and inner ones stay, so "a;;b;" with ";" gives
        // ["a", "", "b"].
        return Arrays.stream(value.split(Pattern.quote(separator)))
            .map(String::trim)
            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    /**
     * Wraps a single value into a list: null or blank gives an empty list, any other text a
     * one-element list.
     */
    @Nonnull
    private ProfileAttributeBlock updateProfileAttributeBlock(
            final ProfileAttributeConfiguration conf,
            final @Nullable String value,
            final @Nullable de.braretix.onx.profile.model.ProfileAttributeBlock block) {

        final ImmutableList<String> attributeValues = StringUtil.isBlank(value)
                ? ImmutableList.of()
                : ImmutableList.of(value);
        return updateProfileAttributeBlock(conf, attributeValues, block);
    }

    /**
     * Returns a new block instead of changing the given one.
     */
    @Nonnull
    private ProfileAttributeBlock updateProfileAttributeBlock(
            final ProfileAttributeConfiguration conf,
            final ImmutableList<String> attributeValues,
            final @Nullable de.braretix.onx.profile.model.ProfileAttributeBlock block) {

        final String attributeName = conf.getName();

        // With no existing block, a block holding just this attribute is built from its
        // configuration.
        if (block == null) {
            return ProfileAttributeBlock.builder(null).addAttributeValues(conf, attributeValues).build();
        }

        // replace any existing attribute of the same name with the new values
        final ImmutableList<ProfileAttribute> attributes =
                FluentIterable.from(block.getAttributes())
                    .filter(attribute -> attribute != null && !Objects.equals(attribute.getName(), attributeName))
                    .append(new ProfileAttribute(attributeName, conf.getType(), attributeValues))
                    .toList();

        // The updated attribute moves to the end and null entries are dropped: updating b in [a,
        // b, c] gives [a, c, b'].
        return new de.braretix.onx.profile.model.ProfileAttributeBlock(null, attributes);
    }

    /**
     * Returns null for any key without a command; dynamic keys resolve only after
     * addDynamicAttributeCommands has run.
     */
    @CheckForNull
    public SetCommand<PersonImportModel<?>> getCommand(final String personField) {
        return _commandMap.get(personField);
    }
}
