/*
 * Sends every facet-count kind to one visitDefault result, so subclasses override only the cases
 * they treat differently.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Default implementation for a {@link SearchFacetCounts.SearchFacetCountsVisitor} which prohibits null values.
 */
public abstract class DefaultSearchFacetCountsVisitor<T> implements SearchFacetCounts.SearchFacetCountsVisitor<T> {
  @Override
  public T visit(SimpleSearchFacetCounts simpleSearchFacetCounts) {
    return visitDefault();
  }

  @Override
  public T visit(PersonModelSearchFacetCounts personModelSearchFacetCounts) {
    return visitDefault();
  }

  @Override
  public T visit(EntityStatusSearchFacetCounts entityStatusSearchFacetCounts) {
    return visitDefault();
  }

  /**
   * Must not return null, since each visit method not overridden returns this value.
   */
  @Nonnull
  public abstract T visitDefault();
}
