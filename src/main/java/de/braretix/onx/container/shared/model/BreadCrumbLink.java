package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.Link;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Contains a breadcrumb link for visualizing it in the app shell.
 */
public class BreadCrumbLink implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Null only on instances built through the serialization constructor. getLink is marked
   * non-null, so the runtime constructor must receive a link.
   */
  private Link _link;

  /**
   * DesignTime-Konstruktor für Serialisierung.
   *
   * @deprecated Just for serialization.
   */
  @Deprecated
  public BreadCrumbLink() {
    // Just for RPC
  }

  /**
   * Runtime-Konstruktor.
   *
   * @param link der Link
   */
  public BreadCrumbLink(@Nonnull final Link link) {
    this._link = link;
  }

  /**
   * Returns the link.
   *
   * @return der Link
   */
  @Nonnull
  public Link getLink() {
    return _link;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("link", _link).toString();
  }

}
