/*
 * Business layer over the theme read and write data services that shapes themes before they are
 * returned and before they are stored. Reads pass through enrichWithDefaults. The default theme
 * keeps only editable attributes and has every missing attribute type filled with its factory
 * value. Any other theme is cut down to editable entity-scope attributes and then filled from the
 * enriched default theme. Both public write methods need the ADMIN_MODIFY_DEFAULT_DESIGN action
 * and a target that is the default theme, and afterwards they call onThemeUpdated from the
 * superclass. The editable attribute set is loaded lazily from ConfigService and reloaded on each
 * configuration file change event, which fires an update for the default theme when its enriched
 * form changes.
 */
package de.braretix.onx.design.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.design.business.ThemeReadDataService;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.business.ThemeUpdateSource;
import de.braretix.onx.design.business.ThemeWriteDataService;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.persistence.model.DBThemeAttribute;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.SameAttributePredicate;
import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Deprecated
public class ThemeServiceImpl extends ThemeUpdateSource implements ServerEventHandler, ThemeService {

    private final ThemeReadDataService _themeReadDataService;

    private final ThemeWriteDataService _themeWriteDataService;

    private final ConfigService _configService;

    /**
     * Editable attribute types from the configuration. The field is null until
     * getEditableAttributes first loads it, and refreshEditableAttributes replaces it.
     */
    private ImmutableSet<ThemeAttributeType> _editableThemeAttributes = null;

    /**
     * Keeps only attributes whose type is in the editable set. For example, with editable types
     * {A}, a theme holding A and B comes back holding just A.
     */
    private final Function<Theme, Theme> _removeNotEditableAttributesFunction = new NullPermeableFunction<Theme, Theme>() {
        @Override protected Theme applySafe(final Theme origin) {
            final ImmutableSet<ThemeAttribute> editableAttributes = FluentIterable
                    .from(origin.getThemeAttributes()).filter(new NullIsFalsePredicate<ThemeAttribute>() {
                        @Override protected boolean applySafe(final ThemeAttribute input) {
                            return getEditableAttributes().contains(input.getAttributeType());
                        }
                    }).toSet();

            return Theme.copyWithNewAttributes(origin, editableAttributes);
        };
    };

    /**
     * Keeps only attributes whose type has ENTITY_THEME scope; attributes of every other scope are
     * dropped.
     */
    private final Function<Theme, Theme> _removeNonEntityThemeAttributesFunction = new NullPermeableFunction<Theme, Theme>() {
        @Override protected Theme applySafe(final Theme origin) {
            final ImmutableSet<ThemeAttribute> entityThemeAttributes = FluentIterable
                    .from(origin.getThemeAttributes()).filter(new NullIsFalsePredicate<ThemeAttribute>() {
                        @Override protected boolean applySafe(final ThemeAttribute input) {
                            return input.getAttributeType().getScope() == ThemeAttributeType.Scope.ENTITY_THEME;
                        }
                    }).toSet();
            return Theme.copyWithNewAttributes(origin, entityThemeAttributes);
        };
    };

    /**
     * Functions.compose applies its second argument first, so non-editable attributes are removed
     * before the gaps are filled. Every attribute type still missing then gets its factory value,
     * or null when the factory gives none. A non-editable type therefore comes back with its
     * factory value instead of the stored one.
     */
    private final Function<Theme, Theme> _applyFactoryDefaultsToThemeFunction =Functions
            .compose((new NullPermeableFunction<Theme, Theme>() {
        @Override protected Theme applySafe(final Theme theme) {
            final ImmutableSet<ThemeAttributeType> currentAttributeTypes = FluentIterable.from(theme.getThemeAttributes())
                    .transform(ThemeAttribute::getAttributeType)
                    .toSet();
            final ImmutableSet.Builder<ThemeAttribute> newAttributesBuilder = ImmutableSet.builder();
            for (final ThemeAttributeType type : ThemeAttributeType.values()) {
                if (!currentAttributeTypes.contains(type)) {
                    newAttributesBuilder.add(new ThemeAttribute(theme.getId(), type.accept(DefaultThemeAttributeValueFactory.INSTANCE).orElse(null), type));
                }
            }
            final ImmutableSet<ThemeAttribute> newAttributes = newAttributesBuilder.build();
            if (!newAttributes.isEmpty()) {
                // The added attributes all have types absent from the theme, so none shares a type
                // with an existing one. The live union view is copied into an immutable set.
                final Sets.SetView<ThemeAttribute> newSet = Sets.union(newAttributes, theme.getThemeAttributes());
                return Theme.copyWithNewAttributes(theme, ImmutableSet.copyOf(newSet));
            }
            return theme;
        }
    }), _removeNotEditableAttributesFunction);

    /**
     * Runs right to left. It first drops non-entity-scope attributes, then non-editable ones, then
     * fills each missing type with the value the enriched default theme holds for it, or with null
     * if that theme holds none. For example, an entity theme storing a non-editable attribute of
     * type B shows the default theme's B instead.
     */
    private final Function<Theme, Theme> _addAttributesFromDefaultTheme =Functions
            .compose(Functions.compose((new NullPermeableFunction<Theme, Theme>() {
        @Override protected Theme applySafe(final Theme theme) {
            // getDefaultTheme creates and stores a default theme if none exists yet, so enriching
            // a non-default theme can cause a write.
            final Theme defaultTheme = getDefaultTheme();
            final ImmutableSet<ThemeAttributeType> currentAttributeTypes = FluentIterable.from(theme.getThemeAttributes())
                    .transform(ThemeAttribute::getAttributeType)
                    .toSet();
            final ImmutableSet.Builder<ThemeAttribute> newAttributesBuilder = ImmutableSet.builder();
            for (final ThemeAttributeType type : ThemeAttributeType.values()) {
                if (!currentAttributeTypes.contains(type)) {
                    final ThemeAttribute defaultAttribute = defaultTheme.getAttribute(type);
                    newAttributesBuilder.add(new ThemeAttribute(theme.getId(), defaultAttribute!=null?defaultAttribute.getValue():null, type));
                }
            }
            final ImmutableSet<ThemeAttribute> newAttributes = newAttributesBuilder.build();
            if (!newAttributes.isEmpty()) {
                final Sets.SetView<ThemeAttribute> newSet = Sets.union(newAttributes, theme.getThemeAttributes());
                return Theme.copyWithNewAttributes(theme, ImmutableSet.copyOf(newSet));
            }
            return theme;
        }
    }), _removeNotEditableAttributesFunction), _removeNonEntityThemeAttributesFunction);

    @Autowired
    @ParametersAreNonnullByDefault
    public ThemeServiceImpl(final ThemeReadDataService themeReadDataService, final ThemeWriteDataService themeWriteDataService,
            final ConfigService configService,
            @SuppressWarnings("unused") final Settings settings) {
        _themeReadDataService = themeReadDataService;
        _themeWriteDataService = themeWriteDataService;
        _configService = configService;
    }

    @Nonnull
    private ImmutableSet<ThemeAttributeType> getEditableAttributes() {
        if (_editableThemeAttributes==null) {
            _editableThemeAttributes = _configService.getEditableThemeAttributes();
        }
        return _editableThemeAttributes;
    }

    /**
     * Shapes an incoming theme for storage. Non-editable attributes are removed in every case, and
     * a non-default theme also loses attributes outside entity scope.
     */
    @Nonnull private Theme cleanUpTheme(@Nonnull final ITheme theme) {
        final Theme cleanTheme = _removeNotEditableAttributesFunction.apply(Theme.copyOf(theme));
        if (theme.isDefaultTheme()) {
            return cleanTheme;
        } else {
            return _removeNonEntityThemeAttributesFunction.apply(cleanTheme);
        }
    }

    @Override public Theme getDefaultTheme() {
        final Theme defaultTheme = _themeReadDataService.getDefaultTheme();
        if (defaultTheme!=null) {
            return enrichWithDefaults(defaultTheme);
        } else {
            // No default exists yet, so one named "default" is created, marked as the default, and
            // returned re-read and enriched. getByIdNonnull throws if the new id cannot be read
            // back.
            final ThemeId newDefault = _themeWriteDataService.createTheme("default");
            _themeWriteDataService.setDefaultTheme(newDefault);
            return getByIdNonnull(newDefault);
        }
    }

    @Nonnull
    private Theme getByIdNonnull(@Nonnull final ThemeId themeId) {
        final Theme theme = getByIdUnauthorized(themeId);
        if (theme==null) {
            throw new IllegalArgumentException("no theme with id "+themeId);
        }
        return theme;
    }

    @Override public Theme getById(final ThemeId themeId, @SuppressWarnings("unused") final AuthorizationCheckContext authorizationContext) {
        return getByIdUnauthorized(themeId);
    }

    @Override public Theme getByIdUnauthorized(@Nonnull final ThemeId themeId) {
        final Theme theme = _themeReadDataService.getById(themeId);
        // Null passes through when no theme has this id; a theme that is found is enriched before
        // it is returned.
        return theme!=null?enrichWithDefaults(theme):null;
    }

    @Override
    public Theme updateDefaultTheme(final ITheme theme, final AuthorizationCheckContext authCtx) {
        authCtx.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        final ThemeId id = ObjectUtil.checkNotNull(theme.getId());
        // Both the incoming copy and the stored theme must be flagged as default, so this method
        // cannot overwrite a non-default theme or turn one into the default.
        if (!theme.isDefaultTheme() || !getByIdNonnull(id).isDefaultTheme()) {
            throw new PermissionDeniedException();
        }
        // The cleaned copy is stored, so attributes that are not editable are not written by this
        // method.
        _themeWriteDataService.updateTheme(DBTheme.copyOf(cleanUpTheme(theme)));
        // The check above guarantees that the flag passed here is true.
        onThemeUpdated(id, theme.isDefaultTheme());
        // Returns the theme re-read and enriched, not the caller's object.
        return getByIdNonnull(id);
    }

    @Override
    public void setDefaultThemeAttribute(final ThemeAttribute attribute, final AuthorizationCheckContext authCtx) {
        authCtx.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        final ThemeId themeId = attribute.getThemeId();
        // An attribute that is not tied to a theme cannot be checked against the default theme, so
        // it is refused the same way as an attribute for another theme.
        if (themeId==null) {
            throw new PermissionDeniedException();
        }
        // Throws IllegalArgumentException when no theme has this id.
        final Theme theme = getByIdNonnull(themeId);
        if (!theme.isDefaultTheme()) {
            throw new PermissionDeniedException();
        }
        updateThemeAttributeInternal(theme, attribute);
    }

    private void updateThemeAttributeInternal(@Nonnull final Theme theme,
            @Nonnull final IThemeAttribute attribute) {
        // The theme passed in comes from getByIdNonnull and so is in enriched form; the write
        // starts from this copy rather than from the stored row.
        final DBTheme dbTheme = DBTheme.copyOf(theme);
        final Iterable<DBThemeAttribute> currentAttributes = dbTheme.getThemeAttributes();

        // Removes every current attribute that SameAttributePredicate matches for the new one,
        // then appends the new attribute, converted to its database form, at the end of the list.
        final Iterable<DBThemeAttribute> otherAttributes =
                FluentIterable.from(currentAttributes)
                .filter(Predicates.not(new SameAttributePredicate(attribute)));
        dbTheme.setThemeElements(ImmutableList.copyOf(
                Iterables.concat(otherAttributes,
                        ImmutableList.of(DBThemeAttribute.FROM_ITHEME_ELEMENT.apply(attribute)))));
        _themeWriteDataService.updateTheme(dbTheme);

        // Listeners are notified only after the write has been issued.
        onThemeUpdated(theme.getId(), theme.isDefaultTheme());
    }

    /**
     * Guava event bus handler: any configuration file change reloads the editable set.
     */
    @Subscribe public void onConfigurationChanged(@Nonnull final ConfigFileChangeEvent e) {
        refreshEditableAttributes();
    }

    private void refreshEditableAttributes() {
        // read all editable theme attributes again and fire off theme change
        // if the result differs.
        final Theme beforeUpdate = getDefaultTheme();
        // The enriched default theme depends on the editable set, so it is compared before and
        // after the reload to decide whether listeners must be told.
        _editableThemeAttributes = _configService.getEditableThemeAttributes();
        final Theme afterUpdate = getDefaultTheme();
        if (!beforeUpdate.equals(afterUpdate)) {
            // The default theme is fetched a third time only for its id.
            onThemeUpdated(getDefaultTheme().getId(), true);
        }
    }

    @Nonnull private Theme enrichWithDefaults(@Nonnull final Theme theme) {
        // The default theme is filled from factory values. Any other theme is filled from the
        // default theme, which is itself enriched first.
        if (theme.isDefaultTheme()) {
            return _applyFactoryDefaultsToThemeFunction.apply(theme);
        } else {
            return _addAttributesFromDefaultTheme.apply(theme);
        }
    }

    @Override
    public Theme getFactoryDefaultTheme() {
        // Clears every attribute of the default theme before enriching it. If the copy keeps its
        // default flag, every attribute type ends up with its factory value.
        return enrichWithDefaults(Theme.copyWithNewAttributes(getDefaultTheme(), ImmutableSet.of()));
    }
}
