package de.braretix.onx.container.shared.model.teasers;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * This can be used to show a memo label and a description box.
 */
public final class MemoTeaser implements TeaserType, Serializable {
  /**
   * Serialized form covers icon, color and collapsed length; changing the fields breaks older
   * serialized teasers unless the version is changed.
   */
  private static final long serialVersionUID = 1L;

  /**
   * This is the icon that should be shown at the boxes left side.
   */
  private String _icon;

  /**
   * This is the color that should be used to show the background blob of the icon.
   */
  private String _color;

  /**
   * The number of visible chars that should be shown in collapsed mode.
   */
  private int _collapsedDescriptionLength;

  /**
   * Leaves icon and color null and the length 0; only the three-argument constructor sets them.
   */
  @Deprecated
  public MemoTeaser() {}

  public MemoTeaser(
    @Nonnull final String icon,
    @Nonnull final String color,
    final int collapsedDescriptionLength) {
    _icon = icon;
    _color = color;
    _collapsedDescriptionLength = collapsedDescriptionLength;
  }

  @Override
  public <T> T accept(final TeaserTypeVisitor<T> v) {
    // Passes itself, since only this teaser type carries data the visitor needs.
    return v.visitMemoTeaser(this);
  }

  /**
   * The color that should be used to show the background blob of the icon.
   */
  @Nonnull
  public String getColor() {
    return _color;
  }

  /**
   * This is the icon that should be shown at the boxes left side.
   */
  @Nonnull
  public String getIcon() {
    return _icon;
  }

  /**
   * The number of chars that should be visible in collapsed mode.
   */
  public int getCollapsedDescriptionLength() {
    return _collapsedDescriptionLength;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("color", _color)
      .add("icon", _icon)
      .add("collapsedDescriptionLength", _collapsedDescriptionLength)
      .toString();
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj
      || (obj instanceof MemoTeaser && Arrays.equals(((MemoTeaser)obj).hashObjects(), hashObjects()));
  }

  @Override
  public int hashCode() {
    // Built from the same array as equals, so equal teasers always hash alike.
    return Arrays.hashCode(hashObjects());
  }

  /**
   * Color, icon and length are the whole identity; a new field belongs here so equals and hashCode
   * both see it. The int is boxed, so it compares by value.
   */
  @Nonnull
  private Object[] hashObjects() {
    return new Object[] { _color, _icon, _collapsedDescriptionLength };
  }
}
