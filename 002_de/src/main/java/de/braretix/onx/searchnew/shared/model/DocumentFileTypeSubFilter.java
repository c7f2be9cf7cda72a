/*
 * Restricts document search to a set of file type ids and sends itself to the visitor's document
 * file type case. Two instances are equal when their id sets are equal.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Subfilter for restriction to a file type identified by id
 */
public class DocumentFileTypeSubFilter implements MultiSelectSubfilter<Long> {
  private static final long serialVersionUID = 1L;

  /**
   * Null after the deprecated constructor; equals, hashCode and toString all accept that.
   */
  private ImmutableSet<Long> _fileTypeIds;

  /**
   * Default constructor
   */
  @Deprecated
  public DocumentFileTypeSubFilter() {}

  /**
   * Wraps one id into a one-element set, so 7 becomes {7}.
   */
  public DocumentFileTypeSubFilter(@Nonnull Long fileTypeId) {
    _fileTypeIds = ImmutableSet.of(fileTypeId);
  }

  public DocumentFileTypeSubFilter(@Nonnull ImmutableSet<Long> fileTypeIds) {
    _fileTypeIds = fileTypeIds;
  }

  @Override
  public ImmutableSet<Long> getFilterValues() {
    return _fileTypeIds;
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitDocumentFileType(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_fileTypeIds);
  }

  @Override
  public boolean equals(Object obj) {
    //@formatter:off
    return this == obj
        || (obj != null
            && obj instanceof DocumentFileTypeSubFilter
            && Objects.equal(_fileTypeIds, ((DocumentFileTypeSubFilter)obj)._fileTypeIds));
    //@formatter:on
  }

  @Override
  public String toString() {
    // Prints only the number of ids, or null when the set is unset.
    return MoreObjects.toStringHelper(this).add("fileTypeIds", _fileTypeIds == null ? null : _fileTypeIds.size()).toString();
  }
}
