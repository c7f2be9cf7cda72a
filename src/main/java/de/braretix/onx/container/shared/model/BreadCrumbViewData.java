package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A response object containing view data for breadcrumbs.
 *
 */
@ParametersAreNonnullByDefault
public class BreadCrumbViewData implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Both lists start as empty immutable lists, so a fresh instance returns non-null lists.
   */
  private List<BreadCrumbLink> _parents = ImmutableList.of();
  private List<BreadCrumbLink> _children = ImmutableList.of();
  private String _typeLabel;

  /**
   * Gibt die übergeordneten Links zurück.
   *
   * @return the Liste der gefundenen Links
   */
  @Nonnull
  public List<BreadCrumbLink> getParents() {
    return _parents;
  }

  /**
   * Setzt die übergeordneten Links.
   *
   * @param parents die Liste der gefundenen Links
   */
  public void setParents(final List<BreadCrumbLink> parents) {
    // Stores the list as passed, without copying. A mutable list stays shared with the caller.
    _parents = parents;
  }

  /**
   * Gibt die untergeordneten Links zurück.
   *
   * @return the Liste der gefundenen Links
   */
  @Nonnull
  public List<BreadCrumbLink> getChildren() {
    return _children;
  }

  /**
   * Setzt die untergeordneten Links.
   *
   * @param children the Liste der gefundenen Links
   */
  public void setChildren(final List<BreadCrumbLink> children) {
    _children = children;
  }

  @Override
  public String toString() {
    // Only list sizes are printed, to keep the output short. Null lists print as null.
    return MoreObjects.toStringHelper(this).add("parents", _parents == null ? null : _parents.size())
        .add("children", _children == null ? null : _children.size()).add("typeLabel", _typeLabel).toString();
  }

}
