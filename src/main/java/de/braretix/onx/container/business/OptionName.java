/*
 * Defines a fixed, typed set of configuration options, each pairing a string key with an
 * OptionType<R> describing its value and a default value of the same type R. Every option is a
 * public static constant built through the private create factory, so no other instances can
 * exist. The constants are gathered into VALUES, which is indexed by key into a map at class
 * initialization; optionNameForString uses that map to turn a key string back into its constant.
 * Equality and hashing depend on the key alone.
 */
package de.braretix.onx.container.business;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * R is the Java type of the option's value; binding the OptionType and the default to the same R
 * lets code holding a concrete constant such as OptionName<Boolean> read a typed value without
 * casts, while code holding only OptionName<?> must treat the value generically.
 */
public final class OptionName<R> {
	/**
	 * Each constant passes its own field name as the key string; lookup matches on that string, so
	 * renaming the field without the string (or the reverse) changes which key the option answers
	 * to.
	 */
	public static final OptionName<Long> WORKSTREAM_MESSAGE_DISPLAYED_LENGTH = create("WORKSTREAM_MESSAGE_DISPLAYED_LENGTH", OptionType.LONG_TYPE, 370L);
	public static final OptionName<Integer> COMMENTS_DISPLAYED_LENGTH = create("COMMENTS_DISPLAYED_LENGTH", OptionType.INT_TYPE, 370);
	public static final OptionName<Long> NOTIFICATION_MESSAGE_DISPLAYED_LENGTH = create("NOTIFICATION_MESSAGE_DISPLAYED_LENGTH", OptionType.LONG_TYPE, 370L);
	public static final OptionName<Boolean> EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT = create("EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE = create("EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE", OptionType.BOOL_TYPE, true);
	public static final OptionName<Long> AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW = create("AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW", OptionType.LONG_TYPE, 3L);
	public static final OptionName<Boolean> ENTITY_NAME_PRESET = create("ENTITY_NAME_PRESET", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> CLOSING_DATE_ACTIVATED = create("CLOSING_DATE_ACTIVATED", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> FREETEXT_LOCATION_ACTIVATED = create("FREETEXT_LOCATION_ACTIVATED", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> LINKED_ENTITY_REQUIRED = create("LINKED_ENTITY_REQUIRED", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED = create("NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED = create("NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_DELETE_ACTIVATED = create("NOTIFY_MEMBER_ON_DELETE_ACTIVATED", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> LOGO_ACTIVATED = create("LOGO_ACTIVATED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> ICON_ACTIVATED = create("ICON_ACTIVATED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> DELETE_BY_ADMIN_ACTIVATED = create("DELETE_BY_ADMIN_ACTIVATED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> ENTITY_TYPE_ACTIVATED = create("ENTITY_TYPE_ACTIVATED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY = create("DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> SHOW_OPTION_AGGREGATE_WORKSTREAM = create("SHOW_OPTION_AGGREGATE_WORKSTREAM", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> DEFAULT_AGGREGATE_WORKSTREAM = create("DEFAULT_AGGREGATE_WORKSTREAM", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> DEFAULT_STREAM_WORKSTREAM_TO_PARENTS = create("DEFAULT_STREAM_WORKSTREAM_TO_PARENTS", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS = create("SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> SHOW_NUMBER_OF_SUBSCRIBERS = create("SHOW_NUMBER_OF_SUBSCRIBERS", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> SHOW_TAB_COUNTS = create("SHOW_TAB_COUNTS", OptionType.BOOL_TYPE, true);
	public static final OptionName<String> EDITOR_TOOLBAR = create("EDITOR_TOOLBAR", OptionType.STRING_TYPE, "");
	public static final OptionName<Boolean> SHOW_DESCRIPTION_IN_SEARCH_BADGE = create("SHOW_DESCRIPTION_IN_SEARCH_BADGE", OptionType.BOOL_TYPE, false );
	public static final OptionName<Boolean> LEAVE_ALLOWED = create("LEAVE_ALLOWED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Long> MIN_PARENT_COUNT = create("MIN_PARENT_COUNT", OptionType.LONG_TYPE, 0L);
	public static final OptionName<Long> MAX_PARENT_COUNT = create("MAX_PARENT_COUNT", OptionType.LONG_TYPE, 10000L);
	public static final OptionName<Boolean> DISPLAY_AS_LIST_BOX = create("DISPLAY_AS_LIST_BOX", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> ICON_VISIBLE_ON_HEADER = create("ICON_VISIBLE_ON_HEADER", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> ADD_CONTENT_BUTTON_ENABLED = create("ADD_CONTENT_BUTTON_ENABLED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> INHERITS_ADMIN_ENABLED = create("INHERITS_ADMIN_ENABLED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> INHERITS_ADMIN_DEFAULT_VALUE = create("INHERITS_ADMIN_DEFAULT_VALUE", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> INHERITS_MEMBER_ENABLED = create("INHERITS_MEMBER_ENABLED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> INHERITS_MEMBER_DEFAULT_VALUE = create("INHERITS_MEMBER_DEFAULT_VALUE", OptionType.BOOL_TYPE, false);
	/**
	 * Collection-valued options are described by composing OptionType factories, here a set of
	 * strings whose default holds the single element "ALL".
	 */
	public static final OptionName<ImmutableSet<String>> VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES = create("VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES", OptionType.setType(OptionType.STRING_TYPE), ImmutableSet.of("ALL"));
	public static final OptionName<Boolean> CHECK_ENTITY_DUPLICATE_NAME = create("CHECK_ENTITY_DUPLICATE_NAME", OptionType.BOOL_TYPE, true);
	public static final OptionName<Boolean> SHOW_ARCHIVE_SEARCH_FILTER = create("SHOW_ARCHIVE_SEARCH_FILTER", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> SHOW_ENTITY_STATUS_SEARCH_FILTER = create("SHOW_ENTITY_STATUS_SEARCH_FILTER", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> JUCO_PRINT_BUTTON_VISIBLE = create("JUCO_PRINT_BUTTON_VISIBLE", OptionType.BOOL_TYPE, false);
	public static final OptionName<Long> ENTITY_TAB_COUNT = create("ENTITY_TAB_COUNT", OptionType.LONG_TYPE, 2L);
	public static final OptionName<Optional<String>> SOCIAL_APP_START_TOKEN = create("SOCIAL_APP_START_TOKEN", OptionType.optionalType(OptionType.STRING_TYPE), Optional.<String>absent());
	public static final OptionName<Boolean> APP_SWITCHER_ENABLED = create("APP_SWITCHER_ENABLED", OptionType.BOOL_TYPE, false);
	public static final OptionName<ImmutableSet<PersonRole>> DEFAULT_PERSON_ROLES = create("DEFAULT_PERSON_ROLES", OptionType.setType(OptionType.PERSON_ROLE), ImmutableSet.<PersonRole>of());
	/**
	 * The default enables every ThemeAttributeType constant, because ImmutableSet.copyOf(values())
	 * takes the whole enum; the listed strings go to presentEnumSetType, which defines how they
	 * are used.
	 */
	public static final OptionName<ImmutableSet<ThemeAttributeType>> EDITABLE_THEME_ATTRIBUTES = create("EDITABLE_THEME_ATTRIBUTES", OptionType.presentEnumSetType(ThemeAttributeType.class, ImmutableSet.of("APP_CHAT_ICON", "APP_CONNECT_ICON", "APP_WIKI_ICON", "APP_DRIVE_ICON", "APP_TASKS_ICON","APP_PEOPLE_ICON","APP_NEWS_ICON", "APP_WIKI_BACKGROUND_COLOR", "MOBILE_LOGO_IMAGE", "EMAIL_SHADED_BOX_COLOR", "EMAIL_BACKGROUND_COLOR")), ImmutableSet.copyOf(ThemeAttributeType.values()));
	public static final OptionName<Boolean> HEADER_CALENDAR_ICON_ENABLED = create("HEADER_CALENDAR_ICON_ENABLED", OptionType.BOOL_TYPE, true);
	public static final OptionName<Long> CALENDAR_FEED_EVENT_MAX_AGE = create("CALENDAR_FEED_EVENT_MAX_AGE", OptionType.LONG_TYPE, 1826L);
	public static final OptionName<Boolean> REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED = create("REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED", OptionType.BOOL_TYPE, false);
	public static final OptionName<Boolean> CONTENT_BUTTONS_SHOW_SUBPAGES = create("CONTENT_BUTTONS_SHOW_SUBPAGES", OptionType.BOOL_TYPE, true);
	/**
	 * Static fields initialize in textual order, so VALUES must stay below every constant it
	 * lists: placed earlier it would see nulls, which ImmutableList.of rejects with a
	 * NullPointerException, failing class initialization. A new constant must also be added here
	 * or optionNameForString cannot find it; the order in this list need not follow declaration
	 * order.
	 */
	public static final ImmutableList<OptionName<?>> VALUES = ImmutableList.<OptionName<?>>of(WORKSTREAM_MESSAGE_DISPLAYED_LENGTH, COMMENTS_DISPLAYED_LENGTH, NOTIFICATION_MESSAGE_DISPLAYED_LENGTH, EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT, EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE, AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW, ENTITY_NAME_PRESET, CLOSING_DATE_ACTIVATED, FREETEXT_LOCATION_ACTIVATED, LINKED_ENTITY_REQUIRED, NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED, NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED, NOTIFY_MEMBER_ON_DELETE_ACTIVATED, LOGO_ACTIVATED, ICON_ACTIVATED, DELETE_BY_ADMIN_ACTIVATED, ENTITY_TYPE_ACTIVATED, DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY, SHOW_OPTION_AGGREGATE_WORKSTREAM, DEFAULT_AGGREGATE_WORKSTREAM, SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS, DEFAULT_STREAM_WORKSTREAM_TO_PARENTS, SHOW_NUMBER_OF_SUBSCRIBERS, SHOW_TAB_COUNTS, EDITOR_TOOLBAR, SHOW_DESCRIPTION_IN_SEARCH_BADGE, LEAVE_ALLOWED, MIN_PARENT_COUNT, MAX_PARENT_COUNT, DISPLAY_AS_LIST_BOX, ICON_VISIBLE_ON_HEADER, ADD_CONTENT_BUTTON_ENABLED, INHERITS_ADMIN_ENABLED, INHERITS_ADMIN_DEFAULT_VALUE, INHERITS_MEMBER_ENABLED, INHERITS_MEMBER_DEFAULT_VALUE, VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES, CHECK_ENTITY_DUPLICATE_NAME, SHOW_ARCHIVE_SEARCH_FILTER, JUCO_PRINT_BUTTON_VISIBLE, ENTITY_TAB_COUNT, SHOW_ENTITY_STATUS_SEARCH_FILTER, SOCIAL_APP_START_TOKEN, APP_SWITCHER_ENABLED, DEFAULT_PERSON_ROLES, EDITABLE_THEME_ATTRIBUTES, HEADER_CALENDAR_ICON_ENABLED, CALENDAR_FEED_EVENT_MAX_AGE, REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED, CONTENT_BUTTONS_SHOW_SUBPAGES);
	/**
	 * Maps.uniqueIndex throws IllegalArgumentException if two options share a key, so a duplicate
	 * name string breaks class initialization instead of one option silently shadowing another.
	 * This field must come after VALUES for the same ordering reason.
	 */
	private static final ImmutableMap<String, OptionName<?>> OPTION_NAME_BY_NAME_STRING = Maps.uniqueIndex(VALUES, OptionName::getName);
	/**
	 * All three fields are final and set once in the constructor, so a constant's key, type and
	 * default never change after class loading.
	 */
	private final String _name;
	private final OptionType<R> _optionType;
	private final R _defaultValue;
	private OptionName(@Nonnull String name, @Nonnull OptionType<R> optionType, @Nonnull R defaultValue) {
		_name = name;
		_optionType = optionType;
		_defaultValue = defaultValue;
	}

	/**
	 * Private factory used by every constant; with the constructor also private, only the
	 * constants declared in this class can exist.
	 */
	@Nonnull
	private static <R> OptionName<R> create(@Nonnull String name, @Nonnull OptionType<R> optionType, @Nonnull R defaultValue) {
		return new OptionName<>(name, optionType, defaultValue);
	}

	/**
	 * Looks up the key by exact, case-sensitive match: "LOGO_ACTIVATED" yields LOGO_ACTIVATED,
	 * while "logo_activated" or any key not in VALUES yields null. The result is wildcard-typed,
	 * so callers learn the value type from getOptionType.
	 */
	@CheckForNull
	public static OptionName<?> optionNameForString(@Nonnull String name) {
		return OPTION_NAME_BY_NAME_STRING.get(name);
	}

	@Nonnull
	public OptionType<R> getOptionType() {
		return _optionType;
	}

	@Nonnull
	public R getDefaultValue() {
		return _defaultValue;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	/**
	 * Uses only the key, consistent with equals, so options work as map keys and set members.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(_name);
	}

	/**
	 * Two options are equal when their keys match, regardless of their types or defaults; since
	 * keys are unique among the constants, this acts like identity for them.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj ||
				((obj != null) && (obj instanceof OptionName)
						&& Objects.equal(_name, ((OptionName<?>) obj)._name));
	}

	/**
	 * Produces for example OptionName(LOGO_ACTIVATED) for display; use getName, not this, for key
	 * lookup.
	 */
	@Override
	public String toString() {
		return "OptionName(" + _name + ")";
	}
}
