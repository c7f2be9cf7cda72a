package de.braretix.onx.common.business.configfile.pathmatcher;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.boolexpr.BoolContexts;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Ein Pfad aus Wörtern mit zugehörigem Kontext, optional mit einem Action-Parameter.
 */
public final class Path extends AbstractImmutableEqualsObject
{
    /**
     * Single-element path: the word GLOBAL_SETTINGS with an empty context and no action parameter.
     */
    public static final Path GLOBAL_SETTINGS = builder().add("GLOBAL_SETTINGS").build();

    private final ImmutableList<PathMatchElement<ImmutableBoolContext>> _path;
    private final String _actionParameter;

    /**
     * Erstellt ein Path
     * @param path der Pfad
     * @param actionParameter ein Parameter (kommt aus dem Funktionstring)
     */
    private Path(@Nonnull final ImmutableList<PathMatchElement<ImmutableBoolContext>> path, @Nullable final String actionParameter)
    {
        // Only the element list goes to the superclass; the action parameter is kept beside it.
        super(path);
        _path = path;
        _actionParameter = actionParameter;
    }

    /**
     * Erstellt einen neuen Builder
     * @return ein neuer Builder
     */
    @Nonnull
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Baut einen Path
     */
    public static final class Builder
    {
        private final ImmutableList.Builder<PathMatchElement<ImmutableBoolContext>> _path = ImmutableList.builder();

        /**
         * NUR FÜR DIE STATISCHE MEHODE innerhalb der Klasse zugänglich
         */
        private Builder()
        {
        }

        /**
         * Fügt ein einfaches Wort hinzu, ohne dazugehörigen Kontext
         * @param word das Wort
         * @return ein Builder
         */
        @Nonnull
        private Builder add(@Nonnull final String word)
        {
            return add(word, BoolContexts.EMPTY_CONTEXT);
        }

        /**
         * Fügt das Wort einer Action mit ihrem Parameter hinzu und erstellt den Path
         * @param action Action, von der das Wort extrahiert wird
         * @return einen Path
         */
        @Nonnull
        public Path buildWithAction(@Nonnull final Action action)
        {
            // Only a DynamicAction carries a parameter. Any other action yields null here, which
            // gives an empty context and a null action parameter.
            final String actionParameter = action instanceof DynamicAction ? ((DynamicAction) action).getParameter() : null;
            // The action word is appended to this builder as the last element, with the parameter
            // as its context. The builder keeps that element, so a later build from the same
            // builder still ends with it.
            return new Path(add(action.getName(), actionParameter).buildPath(), actionParameter);
        }

        /**
         * Fügt ein Paar Wort und Kontext hinzu
         * @param word ein Wort
         * @param param der dazugehörige Parameter
         * @return ein Builder
         */
        @Nonnull
        private Builder add(@Nonnull final String word, @Nullable final String param)
        {
            // A null parameter gives the empty context rather than a single match on null.
            return add(word, param != null ? BoolContexts.singleMatch(param) : BoolContexts.EMPTY_CONTEXT);
        }

        /**
         * Fügt ein Paar Wort und Kontext hinzu
         * @param word ein Wort
         * @param context ein Kontext zu dem Wort
         * @return ein Builder
         */
        @Nonnull
        private Builder add(@Nonnull final String word, @Nonnull final ImmutableBoolContext context)
        {
            return add(new PathMatchElement<>(word, context));
        }

        /**
         * Fügt ein Item hinzu
         * @param item das neue Item
         * @return ein Builder
         */
        @Nonnull
        public Builder add(@Nonnull final Item<?> item)
        {
            // The word is the type name of the item id, so all items of one type share a word.
            // Only profile items get a non-empty context, built from their roles.
            return add(item.getId().accept(new ItemIdPathVisitor()), item.accept(new ItemContextVisitor()));
        }

        /**
         * Fügt ein Profil mit Rollen hinzu
         * @param roles die Rollen des Profils
         * @return ein Builder
         */
        @Nonnull
        public Builder addProfile(@Nonnull final Set<PersonRole> roles)
        {
            // Uses the PROFILE type name as word and builds the role context the same way as for a
            // ProfileItem, without needing the item itself.
            return add(ItemType.PROFILE.name(), createProfileBoolContext(roles));
        }

        /**
         * Fügt ein neues Element hinzu
         * @param e das neue Element
         * @return ein Builder
         */
        @Nonnull
        public Builder add(@Nonnull final PathMatchElement<ImmutableBoolContext> e)
        {
            _path.add(e);
            return this;
        }

        /**
         * Erstellt den Path
         * @return einen Path
         */
        @Nonnull
        public Path build()
        {
            // A path built this way never has an action parameter; buildWithAction sets one.
            return new Path(buildPath(), null);
        }

        @Nonnull
        private ImmutableList<PathMatchElement<ImmutableBoolContext>> buildPath()
        {
            return _path.build();
        }
    }

    /**
     * Gibt den Pfad zurück
     * @return eine Liste von Pfadelementen
     */
    @Nonnull
    public ImmutableList<PathMatchElement<ImmutableBoolContext>> getPath()
    {
        return _path;
    }

    /**
     * Gibt den Actions-Parameter zurück
     * @return den Parameter oder null
     */
    @CheckForNull
    public String getActionParameter()
    {
        return _actionParameter;
    }

    @Override
    public String toString()
    {
        // Only the words are shown, joined by slashes; contexts and the action parameter are left
        // out. Example: words A and B give path=A/B.
        final String pathString = Joiner.on('/').skipNulls().join(Iterables.transform(_path, PathMatchElement::getWord));

        return MoreObjects.toStringHelper(this).add("path", pathString).toString();
    }

    /**
     * Erstellt einen Kontext aus den Rollen eines Profils
     * @param roles die Rollen des Profils
     * @return einen Kontext
     */
    @Nonnull
    private static ImmutableBoolContext createProfileBoolContext(@Nonnull final Set<PersonRole> roles)
    {
        // Roles are collected into a set, so roles with equal NameAndParam count once. An empty
        // role set gives a multi-match over an empty set.
        final ImmutableSet.Builder<NameAndParam> roleStrings = ImmutableSet.builder();
        for (final PersonRole personRole : roles)
        {
            roleStrings.add(personRole.getNameAndParam());
        }
        return BoolContexts.multiMatch(roleStrings.build());
    }

    /**
     * Liefert den Typnamen einer ItemId als Wort
     */
    @ParametersAreNonnullByDefault
    private static final class ItemIdPathVisitor implements DefaultItemIdVisitor<String>
    {
        @Override
        public String visitDefault(final ItemId itemId)
        {
            // Only the type is used; the id's own value never reaches the path.
            return itemId.getType().name();
        }
    }

    /**
     * Holt sich den Kontext
     */
    private static final class ItemContextVisitor extends ItemVisitor.DefaultItemVisitor<ImmutableBoolContext>
    {
        @Override
        public ImmutableBoolContext visit(final ProfileItem profileItem)
        {
            // Profile items are the only items whose context depends on their content.
            return createProfileBoolContext(profileItem.getRoles());
        }

        @Override
        protected ImmutableBoolContext visitDefault(final Item<?> item)
        {
            return BoolContexts.EMPTY_CONTEXT;
        }
    }
}
