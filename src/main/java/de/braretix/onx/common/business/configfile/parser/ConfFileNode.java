/*
 * Collects parsed config-file elements (actions, authority hierarchies, options, configurations
 * and person roles) in lists, then checkAndAnalyze validates them and compiles them into a
 * ConfFile. It builds an authority table from static enums plus the declared person roles. It
 * turns the hierarchy entries into an is-a multimap and expands that transitively into OR
 * expressions, which replace authority variables in every action and option expression before they
 * go into reversed path matchers. Unknown path words only log warnings, and deprecated names in
 * IGNORED_WORDS are skipped. All add calls must happen before checkAndAnalyze, which also rewrites
 * option expressions in place.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.DeprecatedRoleNames;
import de.braretix.onx.authorization.business.InvalidAuthorityException;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatcher;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.util.Enums2;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class ConfFileNode extends AbstractConfNode {
    /**
     * Name-to-creator table of every built-in authority, filled by createStaticValues;
     * ImmutableMap.Builder.build throws on a duplicate key, so a name shared by two of the enums
     * would fail class initialization.
     */
    public static final ImmutableMap<String, AuthorityCreator> STATIC_ALL_AUTHORITIES = createStaticValues();
    /**
     * Extra path word accepted only for configuration blocks in getConfiguration, on top of the
     * item type names.
     */
    public static final String GLOBAL_SETTINGS = "GLOBAL_SETTINGS";
    /** All deprecated words that are ignored in the config file. */
    public static final ImmutableSet<String> IGNORED_WORDS = ImmutableSet.of(
            "NEWSLETTER", "ADMIN_SEND_NEWSLETTER_TO_CURRENT_USER",
            "ADMIN_REMOVE_OBSOLETE_PERSONS", "GET_LINK_INFO", "PERSON_SEE_PRESENCE", "PROFILE_MODIFY_PRIVACY",
            "PROFILE_READ", "ADMIN_GET_CHAT_PASSWORD", "ADMIN_MODIFY_DEFAULT_NAVIGATION", "REPORT_VIOLATION",
            "PERSON_GREET", "GREETINGS", "ADMIN_EXPORT_MODIFIED_PERSONS", "INVITE_EXTERNAL",
            "ENTITY_INVITE_EXTERNAL", "NEWSBLOG", "NEWSBLOG_CREATE", "NEWSBLOG_READ", "NEWSBLOG_DELETE", "NEWSBLOG_UPDATE",
            "NEWSBLOG_ARTICLE", "NEWSBLOG_ARTICLE_AUTHOR", "ADMIN_IMPORT_I18N", "ADMIN_EXPORT_I18N",
            "ADMIN_SUPEROPERTY_TRANSLATION_EDIT", "ADMIN_SYNC_JABBER_CONTACTS", "CONVERSATION", "CONVERSATION_CREATE",
            "CONVERSATION_READ", "CONVERSATION_MODIFY", "CONVERSATION_DELETE", "CONNECT_USE",
            "CHAT_MESSAGE", "CHAT_MESSAGE_DELETE", "DOCUMENT_MODIFY", "DOCUMENT_DELETE", "DOCUMENT_VERSION_CREATE",
            "DOCUMENT_VERSION_READ", "DOCUMENT_VERSION_DELETE", "DOCUMENT_SHOW_ACTIONS", "VIDEOLINK_READ", "VIDEOLINK_CREATE",
            "VIDEOLINK_DELETE", "VIDEOLINK_UPDATE", "VIDEOLINK_SHOW_ACTIONS", "VIDEOLINK", "VIDEO", "WORKSTREAM_PIN",
            "WORKSTREAM_FORCE_SUBSCRIPTION_MAIL", "PROFILE_FRIENDS", "SEARCH_TEXTBOX_FILTER_SEARCH_CONTEXT",
            "SEARCH_TEXTBOX_FILTER_PROVIDER", "SEARCH_TEXTBOX_FILTER", "SEARCH_TEXTBOX_FILTER_ID",
            "SEARCH_TEXTBOX_TYPE_FILTER", "DEFAULT_HIERARCHY_CHILD_FILTER", "HIERARCHY_CHILD_FILTER",
            "NAVIGATOR_DEFAULT_SORT_TYPE", "NAVIGATOR_SEARCHABLE", "USE_EXTERNAL_SEARCH_PROVIDER",
            "WORKSTREAM_FILTERS", "PREVENT_ACTIVITY_MESSAGE_TYPES", "WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE",
            "WORKSTREAM", "ALBUMS", "ALBUM_CREATE", "ALBUM_READ", "ALBUM_UPDATE", "ALBUM_DELETE", "ALBUM_SHOW_ACTIONS",
            "COMMENTS", "COMMENT_CREATE", "COMMENT_EDIT", "COMMENT_DELETE", "COMMENTS_READ", "STARTPAGE",
            "SURVEY", "SURVEY_CREATE", "SURVEY_DELETE", "SURVEY_UPDATE", "SURVEY_READ", "SURVEY_PARTICIPATE",
            "SURVEY_CHANGE_OWN_GIVEN_ANSWER", "SURVEY_READ_RESULT", "MULTI_WIKI",
            "MULTI_WIKI_READ", "MULTI_WIKI_SAVE", "MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK", "MULTI_WIKI_VIEW_AS_ROLE",
            "WIKI_DELETE", "WIKI_READ_VERSIONS", "WIKI_READ_BACKUP", "WIKI_READ_BACKUP_TEASER", "WIKI_READ",
            "WIKI_SAVE", "WIKI_EDITOR", "ENABLE_BROWSER_SEARCH", "HIERARCHY_ENTITY_TYPES", "ENTITY_SUGGEST_PARENTS_FOR_TYPES",
            "ENTITY_VERSION_REVIEWER_OPTIONS", "SOCIAL_APP_START_ENTITY_ID", "WIKI_APP_ENTITY_TYPES", "WIKI_APP_START_ENTITY_ID",
            "DURATION_TIME_OPTION", "ENTITY_SHOW_SAVE_BUTTON", "ENTITY_INHERIT_SETTINGS", "CHILD_ENTITY_TEASER_SORT_ORDER",
            "RELEASE_ACTIVATION_DATE_VISIBILITY", "RELEASE_EXPIRATION_DATE_VISIBILITY", "RELEASE_VERSION_TYPE_VISIBILITY",
            "RELEASE_CHANGE_MESSAGE_VISIBILITY", "RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY", "ENTITY_MEMBER_WORKFLOW",
            "ENTITY_TAB_ORDER", "HEADER_CALENDAR_ENTITY_TYPE", "TEASER_LEFT", "TEASER_CENTER", "TEASER_RIGHT",
            "RELEASE_PROCESS_MANDATORY", "RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD", "ENTITY_VERSION_MAX_ACTIVE_DAYS", "WORKSTREAM_PUBLIC_ROLES",
            "COPY_ADDRESS_ICON_ACTIVATED", "TAGS_ENABLED", "TAGS_DOCUMENTS_ENABLED",
            "SHOW_PINNED_WORKSTREAM", "ENTITY_ADMIN", "ENTITY_MEMBER",
            "ENTITY_MEMBER_OF_PARENT", "ENTITY_ADMIN_OF_PARENT", "ENTITY_HAS_REJECTED", "ENTITY_HAS_SEND_JOINREQUEST",
            "ENTITY_UNDECIDED", "ENTITY_HAS_INVITATION", "CO_ADMIN", "ADMIN", "SURVEY_PARTICIPANT",
            "EVENT_HAS_NO_STATUS", "EVENT_IS_ATTENDING", "EVENT_IS_NOT_ATTENDING", "EVENT_IS_MAYBE_ATTENDING",
            "EVENT_IS_ON_WAITINGLIST", "EVENT_IS_INVITED", "EVENT_HAS_REJECTED_INVITATION", "PERSON_HAS_INVITED",
            "PERSON_HAS_INVITATION", "PERSON_MEMBER_OF_SAME_ENTITY", "ENTITY_VERSION_REVIEWER",
            "UNSUBSCRIBER", "ENTITY_CO_ADMIN",
            "WORKSTREAM_MESSAGE_AUTHOR", "WIKI_VERSION_AUTHOR", "WIKI_BACKUP_AUTHOR", "ENTITY_ASSIGNEE"
    );
    /** All deprecated variables. */
    public static final ImmutableSet<String> IGNORED_VARIABLES = ImmutableSet.of("CONVERSATION_PARTICIPANT",
            "DOCUMENT_OWNER_OF_ALL_VERSIONS", "DOCUMENT_VERSION_AUTHOR", "VIDEOLINK_AUTHOR", "PERSON_FRIEND",
            "SEARCH_TEXTBOX_FILTER_SEARCH_CONTEXT", "SEARCH_TEXTBOX_FILTER_PROVIDER",
            "SEARCH_TEXTBOX_FILTER", "SEARCH_TEXTBOX_FILTER_ID", "SEARCH_TEXTBOX_TYPE_FILTER", "DEFAULT_HIERARCHY_CHILD_FILTER", "HIERARCHY_CHILD_FILTER",
            "NAVIGATOR_DEFAULT_SORT_TYPE", "NAVIGATOR_SEARCHABLE", "USE_EXTERNAL_SEARCH_PROVIDER", "entitytypes",
            "ENTITY_READ", "ENTITY_READ_DETAILS", "ENTITY_WRITE", "ENTITY_EDIT");
    /**
     * Boolean-expression keywords plus the name of every static role; checkPersonRoles rejects a
     * person role whose name is in this set.
     */
    private static final ImmutableSet<String> FORBIDDEN_ROLE_NAMES = ImmutableSet.<String>builder().add("TRUE", "FALSE",
            "and", "or", "not", "null").addAll(FluentIterable.from(StaticRoles.VALUES).transform(StaticRole.TO_NAME))
            .build();
    private static final Logger LOG = LoggerFactory.getLogger(ConfFileNode.class);
    /**
     * The five lists keep insertion order and are handed out directly by their getters, so callers
     * see and can change the live contents.
     */
    private final List<ConfAction> _actions = Lists.newLinkedList();
    private final List<ConfAuthHierarchy> _authHierarchies = Lists.newLinkedList();
    private final List<ConfOptionsFor> _optionsFor = Lists.newLinkedList();
    private final List<ConfigurationFor> _configurationFor = Lists.newLinkedList();
    private final List<ConfPersonRole> _personRoles = Lists.newLinkedList();

    /**
     * The position may be null and is simply passed to the base node.
     */
    public ConfFileNode(@Nullable final ConfFilePosition pos) {
        super(pos);
    }

    @SuppressWarnings("deprecation")
    @Nonnull
    private static ImmutableMap<String, AuthorityCreator> createStaticValues() {
        // Insertion order is predefined roles, permission roles, then deprecated names; any key
        // repeated across them makes build() throw.
        final ImmutableMap.Builder<String, AuthorityCreator> all = ImmutableMap.builder();
        addAllEnumValues(all, StaticPredefinedRole.class);
        addAllEnumValues(all, StaticPermissionRole.class);
        // DeprecatedRoleNames contains roles that are still accepted by the config file parser
        addAllEnumValues(all, DeprecatedRoleNames.class);

        return all.build();
    }

    /**
     * The bound guarantees every constant implements AuthorityCreator, so the cast cannot fail;
     * the map key is getName(), not the enum constant name.
     */
    private static <E extends Enum<?> & AuthorityCreator> void addAllEnumValues(final ImmutableMap.Builder<String, AuthorityCreator> builder, final Class<E> clz) {
        for (final Enum<?> e : clz.getEnumConstants()) {
            builder.put(((AuthorityCreator) e).getName(), (AuthorityCreator) e);
        }
    }

    public void addAction(final ConfAction confAction) {
        _actions.add(confAction);
    }

    @Nonnull
    public List<ConfAction> getActions() {
        return _actions;
    }

    public void addAuthHierarchy(final ConfAuthHierarchy confAuthHierarchy) {
        _authHierarchies.add(confAuthHierarchy);
    }

    @Nonnull
    public List<ConfAuthHierarchy> getAuthHierarchies() {
        return _authHierarchies;
    }

    public void addOption(final ConfOptionsFor confOptionsFor) {
        _optionsFor.add(confOptionsFor);
    }

    public void addFacilities(final ConfigurationFor facilitiesFor) {
        _configurationFor.add(facilitiesFor);
    }

    @Nonnull
    public List<ConfOptionsFor> getOptionsFor() {
        return _optionsFor;
    }

    @Nonnull
    public List<ConfigurationFor> getConfigurationFor() {
        return _configurationFor;
    }

    /**
     * Resolves each hierarchy entry and each of its is-names to an Authority through the given
     * table and records an edge from the entry to every is-name. A deprecated entry name or
     * is-name is skipped with a warning; any other resolution failure becomes a
     * LoadConfigFileException at the entry's position.
     */
    @Nonnull
    private ImmutableSetMultimap<Authority, Authority> extractAuthorityIsA(final Map<String, AuthorityCreator> authorities) throws LoadConfigFileException {
        final ImmutableSetMultimap.Builder<Authority, Authority> result = ImmutableSetMultimap.builder();
        for (final ConfAuthHierarchy h : getAuthHierarchies()) {
            try {
                final Authority a = AuthorityUtil.valueOf(authorities, h.getNameAndParam());
                for (final NameAndParam is : h.getIsNameParam()) {
                    // Deprecated is-names are filtered before resolution, so they never reach
                    // valueOf and never add an edge.
                    if (!IGNORED_WORDS.contains(is.getName())) {
                        result.put(a, AuthorityUtil.valueOf(authorities, is));
                    } else {
                        LOG.warn("config contains deprecated option {}", is.getName());
                    }
                }
            } catch (IllegalArgumentException e) {
                // Only the InvalidAuthorityException subtype carries the offending name, which is
                // needed to tell a deprecated authority apart from a real error.
                if (e instanceof InvalidAuthorityException) {
                    final String invalidAuthority = ((InvalidAuthorityException) e).getInvalidAuthority();
                    if (IGNORED_WORDS.contains(invalidAuthority)) {
                        LOG.warn("config contains deprecated authority {}", invalidAuthority);
                        // Leaves this entry early; edges already put for earlier is-names of the
                        // same entry stay in the builder.
                        continue;
                    }
                }
                // Wraps the failure with the entry's own position and uses the exception's
                // toString as the message.
                throw new LoadConfigFileException(h.getPos(), e.toString(), e);
            }
        }

        return result.build();
    }

    /**
     * Inverts the is-a edges so each authority maps to those declared to be it, then runs a
     * breadth-first walk from each such target. The target's name-and-param maps to the OR of the
     * target and every authority that reaches it transitively. Example: A is B, B is C gives C ->
     * C or B or A, B -> B or A. A is no key of the inverted map, so it gets no entry and stays
     * unchanged.
     */
    @Nonnull
    private Map<NameAndParam, BoolExpr> extractAuthoritySubstitude(final ImmutableSetMultimap<Authority, Authority> replacements) {
        final ImmutableSetMultimap<Authority, Authority> inverted = replacements.inverse();

        final ImmutableMap.Builder<NameAndParam, BoolExpr> authoritySubstitude = ImmutableMap.builder();
        for (final Authority a : inverted.keySet()) {
            final Set<BoolExpr> or = Sets.newHashSet();
            final Queue<Authority> q = Lists.newLinkedList();
            q.add(a);
            // poll returns null on an empty queue, which ends the walk; expansion only continues
            // when add reports a new variable, so repeated or cyclic edges do not requeue.
            for (Authority b = q.poll(); b != null; b = q.poll()) {
                if (or.add(BoolExpr.var(b.getNameAndParam()))) {
                    q.addAll(inverted.get(b));
                }
            }
            authoritySubstitude.put(a.getNameAndParam(), BoolExpr.or(or));
        }

        return authoritySubstitude.build();
    }

    /**
     * Applies transform to each node and throws at that node's position on the first value found
     * in the forbidden set, formatting msg with that value.
     */
    private static <T extends ConfNode, O> void checkList(final Iterable<T> listToCheck, final Function<? super T, O> transform, final Set<? extends O> forbidden, final String msg) {
        for (final T t : listToCheck) {
            final O o = transform.apply(t);
            if (forbidden.contains(o)) {
                throw new LoadConfigFileException(t.getPos(), String.format(msg, o));
            }
        }
    }

    /**
     * Rejects the first role whose name is forbidden, then the first whose name is longer than 15
     * characters (for example, a 16-character name fails). Both getAllPersonRoles and
     * getHiddenPersonRoles run it.
     */
    private void checkPersonRoles() {
        checkList(_personRoles, Functions.compose(Role.TO_NAME, ConfPersonRole::getRole), FORBIDDEN_ROLE_NAMES, "You may not use '%s' for a role name.");
        for (final ConfPersonRole role : _personRoles) {
            final String roleName = role.getRole().getName();
            if (roleName.length() > 15) {
                throw new LoadConfigFileException(role.getPos(), "person role \"" + roleName + "\" is too long, a role should have at most 15 characters");
            }
        }
    }

    /**
     * Compiles the collected nodes into a ConfFile. failOnMissingAuthorities decides whether each
     * action and option expression is checked against the known authority names. Without it, those
     * checks are skipped and unknown variables pass through substitution.
     */
    @Nonnull
    public ConfFile checkAndAnalyze(final boolean failOnMissingAuthorities) throws LoadConfigFileException {
        // Copies the static table so per-file person roles never change the shared constant; a
        // person role whose name is already in the table replaces that entry.
        final HashMap<String, AuthorityCreator> authorities = Maps.newHashMap(STATIC_ALL_AUTHORITIES);
        final ImmutableSet<PersonRole> personRoles = getAllPersonRoles();
        for (final PersonRole role : personRoles) {
            authorities.put(role.getName(), role);
        }

        // The hierarchy can name person roles only because they were added to the table first.
        final ImmutableSetMultimap<Authority, Authority> replacements = extractAuthorityIsA(authorities);
        final Map<NameAndParam, BoolExpr> authoritySubstitude = extractAuthoritySubstitude(replacements);

        // A live key-set view of the table, which includes both static authorities and person
        // roles.
        final Set<String> authorityNames = authorities.keySet();

        final Set<String> items = new HashSet<>();
        final Set<String> itemsAndActions = new HashSet<>();
        final Set<String> itemsAndComponents = new HashSet<>();
        final Set<String> itemsComponentAndRights = new HashSet<>();

        // Every ItemType name is allowed in all path kinds.
        for (final ItemType i : ItemType.values()) {
            items.add(i.name());
            itemsAndActions.add(i.name());
            itemsComponentAndRights.add(i.name());
            itemsAndComponents.add(i.name());
        }

        // Action enum names are added only to itemsAndActions, so only action paths accept them
        // without a warning.
        final ImmutableSet.Builder<Enum<?>> actionBuilder = ImmutableSet.builder();
        actionBuilder.add(StaticAction.values());
        actionBuilder.add(DynamicActionCreator.values());
        actionBuilder.add(StaticPermissionAction.values());
        itemsAndActions.addAll(FluentIterable.from(actionBuilder.build()).transform(Enums2.NAME).toSet());

        // The action, option and configuration matchers are built in this order; getOptionsFor
        // replaces option expressions before getAllAuthorities reads them.
        final PathMatcher<BoolExpr, ImmutableBoolContext> actions = getActions(authoritySubstitude, authorityNames, itemsAndActions, failOnMissingAuthorities);

        final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor = getOptionsFor(authoritySubstitude, authorityNames, itemsComponentAndRights, failOnMissingAuthorities);

        final PathMatcher<ConfigurationFor, ImmutableBoolContext> configurationFor = getConfiguration(itemsAndComponents);

        final ImmutableListMultimap<OptionName<?>, Object> allConfigurations = getAllConfigurations();

        // getHiddenPersonRoles runs the role checks a second time before building the result.
        return new ConfFileImpl(actions, optionsFor, configurationFor, allConfigurations, personRoles, getHiddenPersonRoles(), getAllAuthorities());
    }

    /**
     * Union of all variables used in option and action expressions. Options now hold their
     * substituted expressions, but _actions still holds the unsubstituted ones, because only
     * copies went into the action matcher.
     */
    @Nonnull
    private ImmutableSet<NameAndParam> getAllAuthorities() {
        final Iterable<BoolExpr> boolExprsFromActions = FluentIterable.from(_actions).transform(ConfAction.GET_EXPR);
        return FluentIterable.from(_optionsFor).transformAndConcat(ConfOptionsFor.GET_CONF_OPTIONS)
                .transform(ConfOption.GET_EXPR).append(boolExprsFromActions).transformAndConcat(BoolExpr.GET_USED_VARIABLES).toSet();
    }

    private static void checkAllowedWords(final Set<String> allowedWords, final List<? extends ConfPathElement> path) {
        for (final ConfPathElement pathElement : path) {
            checkAllowedWord(allowedWords, pathElement);
        }
    }

    /**
     * Empty, "*" and "**" path words are never checked. Any other unknown word only logs a warning
     * and the path is still used.
     */
    private static void checkAllowedWord(final Set<String> allowedWords, final ConfPathElement pathElement) {
        final String word = pathElement.getWord();
        switch (word) {
        case "":
        case "*":
        case "**":
            // ignore special paths
            return;

        default:
            if (!allowedWords.contains(word)) {
                LOG.warn("{} - The value \"{}\" is deprecated or was deleted and is getting ignored. Please remove this value from configuration.", pathElement.getPos(), word);
            }
            return;
        }
    }

    /**
     * For each action it optionally checks the variables, warns on unknown path words, then stores
     * the substituted and simplified expression under the action's path. The ConfAction itself is
     * left unchanged.
     */
    @Nonnull
    private PathMatcher<BoolExpr, ImmutableBoolContext> getActions(final Map<NameAndParam, BoolExpr> authoritySubstitude, final Set<String> authorityNames, final Set<String> itemsAndActions, final boolean failOnMissingAuthorities) {
        final PathMatcher<BoolExpr, ImmutableBoolContext> actions = new PathMatcher.ReversedPathMatcher<>();
        for (final ConfAction a : getActions()) {
            if (failOnMissingAuthorities) {
                a.getExpr().checkVariables(authorityNames);
            }

            checkAllowedWords(itemsAndActions, a.getPath());

            actions.add(a.getPath(), a.getExpr().substitute(authoritySubstitude).simplify());
        }
        return actions;
    }

    @Nonnull
    private PathMatcher<ConfOptionsFor, ImmutableBoolContext> getOptionsFor(final Map<NameAndParam, BoolExpr> authoritySubstitude, final Set<String> authorityNames, final Set<String> itemsComponentAndRights, final boolean failOnMissingAuthorities) {
        // Unlike actions, each option expression is replaced on the ConfOption itself, and the
        // whole ConfOptionsFor node is stored. Running this again would substitute the already
        // substituted expressions once more.
        final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor = new PathMatcher.ReversedPathMatcher<>();
        for (final ConfOptionsFor os : getOptionsFor()) {
            for (final ConfOption o : os.getOptions().values()) {
                if (failOnMissingAuthorities) {
                    o.getExpr().checkVariables(authorityNames);
                }
                o.setExpr(o.getExpr().substitute(authoritySubstitude).simplify());
            }

            // The word check happens after the expressions are rewritten, so a bad variable throws
            // before any warning about the path.
            checkAllowedWords(itemsComponentAndRights, os.getPath());
            optionsFor.add(os.getPath(), os);
        }
        return optionsFor;
    }

    /**
     * Allowed path words are the given item names plus GLOBAL_SETTINGS. The configuration nodes
     * are stored unchanged, with no expression handling.
     */
    @Nonnull
    private PathMatcher<ConfigurationFor, ImmutableBoolContext> getConfiguration(final Set<String> items) {
        final ImmutableSet<String> words = ImmutableSet.<String>builder().addAll(items).add(ConfFileNode.GLOBAL_SETTINGS).build();

        final PathMatcher<ConfigurationFor, ImmutableBoolContext> entityConfiguration = new PathMatcher.ReversedPathMatcher<>();
        for (final ConfigurationFor f : getConfigurationFor()) {
            checkAllowedWords(words, f.getPath());
            entityConfiguration.add(f.getPath(), f);
        }
        return entityConfiguration;
    }

    @Nonnull
    private ImmutableListMultimap<OptionName<?>, Object> getAllConfigurations() {
        // A list multimap keeps every value given for an option across all configuration blocks,
        // in list order, including repeated values.
        final ImmutableListMultimap.Builder<OptionName<?>, Object> result = ImmutableListMultimap.builder();
        for (final ConfigurationFor f : getConfigurationFor()) {
            result.putAll(Multimaps.forMap(f.getOptions()));
        }
        return result.build();
    }

    /**
     * Removes any entry equal to the role before appending it, so redeclaring a role replaces the
     * earlier one and moves it to the end.
     */
    public void addPersonRole(final ConfPersonRole role) {
        _personRoles.removeAll(ImmutableSet.of(role));
        _personRoles.add(role);
    }

    @Nonnull
    @VisibleForTesting
    ImmutableSet<PersonRole> getAllPersonRoles() {
        checkPersonRoles();
        return FluentIterable.from(_personRoles).transform(ConfPersonRole::getRole).toSet();
    }

    @Nonnull
    @VisibleForTesting
    ImmutableSet<PersonRole> getHiddenPersonRoles() {
        checkPersonRoles();
        return FluentIterable.from(_personRoles).filter(ConfPersonRole::isHidden).transform(ConfPersonRole::getRole).toSet();
    }
}
