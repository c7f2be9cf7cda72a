/*
 * Restricts drive search to a set of file type strings. Equality and hash follow that set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Filter for online editor (MS Word, ...), mail file and other drive documents filetypes.
 */
@ParametersAreNonnullByDefault
public class DriveFileTypeSubFilter implements MultiSelectSubfilter<String> {
  private static final long serialVersionUID = 1L;

  /**
   * Starts as an empty set, so the deprecated constructor leaves a non-null value, unlike the id
   * and document type sub-filters.
   */
  private ImmutableSet<String> _values = ImmutableSet.of();

  /**
   * Default constructor
   */
  @Deprecated
  public DriveFileTypeSubFilter() {}

  /**
   * Passes a one-element set to the set constructor.
   */
  public DriveFileTypeSubFilter(String value) {
    this(ImmutableSet.of(value));
  }

  public DriveFileTypeSubFilter(ImmutableSet<String> values) {
    this._values = values;
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitDriveFileTypeSubFilter(this);
  }

  @Override
  public ImmutableSet<String> getFilterValues() {
    return _values;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_values);
  }

  @Override
  public boolean equals(Object obj) {
    //@formatter:off
    return this == obj
        || (obj != null
            && obj instanceof DriveFileTypeSubFilter
            && Objects.equal(_values, ((DriveFileTypeSubFilter)obj)._values));
    //@formatter:on
  }

  @Override
  public String toString() {
    // Prints the values themselves, not their count.
    return MoreObjects.toStringHelper(this).add("values", _values).toString();
  }
}
