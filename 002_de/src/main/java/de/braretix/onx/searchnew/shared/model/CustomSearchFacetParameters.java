/*
 * Carries an explicit set of search facets and sends itself to the visitor's custom facets case.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * {@link SearchFacetParameters} implementation for displaying search facets without configuration.
 */
@ParametersAreNonnullByDefault
public class CustomSearchFacetParameters implements SearchFacetParameters {
  private static final long serialVersionUID = 1L;

  /**
   * Null after the deprecated no-argument constructor; the other constructor stores the given set
   * as it is.
   */
  private ImmutableSet<SearchFacet> _searchFacets;

  /**
   * Default constructor
   */
  @Deprecated
  public CustomSearchFacetParameters() {}

  public CustomSearchFacetParameters(ImmutableSet<SearchFacet> searchFacets) {
    _searchFacets = searchFacets;
  }

  @Override
  public <T> T accept(SearchFacetParameters.Visitor<T> visitor) {
    return visitor.visitCustomFacets(this);
  }

  @Nonnull
  public ImmutableSet<SearchFacet> getSearchFacets() {
    return _searchFacets;
  }

  @Override
  public String toString() {
    // Prints the facets themselves, not just their count.
    return MoreObjects.toStringHelper(this).add("searchFacets", _searchFacets).toString();
  }
}
