package de.braretix.onx.profile.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The different search behaviors of {@link ProfileAttributeConfiguration}.
 */
@ParametersAreNonnullByDefault
public enum ProfileAttributeSearchType {
  /**
   * Profile search
   */
  SEARCH,
  /**
   * completely deactivated attribute
   */
  OFF,
  /**
   * sub-type of {@link #SEARCH} with additional facet information
   */
  FACET;

  /**
   * @return <code>true</code> if and only if <code>searchable</code> is not
   *         <code>null</code> and different from {@link #OFF}, <code>false</code> else.
   */
  public static boolean isSearchable(@Nullable final ProfileAttributeSearchType searchable) {
    // Both SEARCH and FACET count as searchable; null and OFF do not.
    return searchable != null && !OFF.equals(searchable);
  }

  /**
   * @return <code>true</code> if and only if {@link ProfileAttributeConfiguration#getSearchable()} represents
   *         something searchable.
   */
  public static boolean isSearchable(@Nullable final ProfileAttributeConfiguration configuration) {
    return configuration != null && isSearchable(configuration.getSearchable());
  }

  /**
   * @see ProfileAttributeSearchType#FACET
   * @return <code>true</code> if and only if <b>configuration</b> is
   *         "facetable"/"aggregatable".
   */
  public static boolean isFacetable(@Nullable final ProfileAttributeConfiguration configuration) {
    // Only FACET; a plain SEARCH attribute is searchable but not facetable.
    return configuration != null && FACET.equals(configuration.getSearchable());
  }

  /**
   * @return <code>searchable</code> or <code>null</code> if searchable equals
   *         {@link #OFF}
   */
  @CheckForNull
  public static ProfileAttributeSearchType offToNull(@Nullable final ProfileAttributeSearchType searchable) {
    // Folds OFF into null so both "not searchable" forms compare the same; null stays null.
    return OFF.equals(searchable) ? null : searchable;
  }

}
