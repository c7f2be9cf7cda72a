/*
 * Names the components that can anchor an entity and offers two lookups: from a component type
 * through its visitor, and from a string through a prebuilt map. The map lookup returns null
 * rather than failing on unknown or null input.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.common.shared.util.Enums2;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Enum for anchor components of an entity.
 */
@ParametersAreNonnullByDefault
public enum EntityAnchorComponent {

  /** The (plain) description. */
  DESCRIPTION,

  /** WYSIWYG wiki-editor. */
  WIKI_EDITOR,

  /** Component for multiple wiki-instances. */
  MULTI_WIKI,

  /**
   * These four constants correspond to the visitRawEditor1 to visitRawEditor4 overrides in
   * fromComponentType.
   */
  RAW_EDITOR1,
  RAW_EDITOR2,
  RAW_EDITOR3,
  RAW_EDITOR4;

  /**
   * Built once in the static block from all constants; safeValueOf reads it instead of calling
   * valueOf, which would throw for an unknown string.
   */
  private static final ImmutableMap<String, EntityAnchorComponent> MAP;

  static {
    MAP = Enums2.index(values());
  }

  @Nonnull
  public static Optional<EntityAnchorComponent> fromComponentType(final ComponentType componentType) {
    // Six overrides map component types to anchors; visitDefault gives absent. No override returns
    // DESCRIPTION, so this method never produces it.
    return componentType.accept(new DefaultComponentTypeVisitor<Optional<EntityAnchorComponent>>() {
      @Override
      protected Optional<EntityAnchorComponent> visitDefault() {
        return Optional.absent();
      }

      @Override
      public Optional<EntityAnchorComponent> visitRawEditor1() {
        return Optional.of(EntityAnchorComponent.RAW_EDITOR1);
      }

      @Override
      public Optional<EntityAnchorComponent> visitRawEditor2() {
        return Optional.of(EntityAnchorComponent.RAW_EDITOR2);
      }

      @Override
      public Optional<EntityAnchorComponent> visitRawEditor3() {
        return Optional.of(EntityAnchorComponent.RAW_EDITOR3);
      }

      @Override
      public Optional<EntityAnchorComponent> visitRawEditor4() {
        return Optional.of(EntityAnchorComponent.RAW_EDITOR4);
      }

      @Override
      public Optional<EntityAnchorComponent> visitWikiEditor() {
        return Optional.of(EntityAnchorComponent.WIKI_EDITOR);
      }

      @Override
      public Optional<EntityAnchorComponent> visitMultiWiki() {
        return Optional.of(EntityAnchorComponent.MULTI_WIKI);
      }
    });
  }

  /**
   * @param s The name
   * @return The EntityAnchorComponent if <code><i>s</i></code> is valid, else <code>null</code>
   */
  @CheckForNull
  public static EntityAnchorComponent safeValueOf(@Nullable final String s) {
    // ImmutableMap.get returns null for a null or unknown key, so this never throws.
    return MAP.get(s);
  }

}
