/*
 * Restricts drive search to document kinds, file or folder. Equality and hash follow the selected
 * set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Subfilter for restriction to a drive document type.
 */
public class DriveDocumentTypeSubFilter implements MultiSelectSubfilter<DriveDocumentSearchResultBadgeModel.DocumentType> {
  private static final long serialVersionUID = 1L;

  /**
   * Null only after the deprecated constructor.
   */
  private ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> _documentTypes;

  /**
   * Default constructor
   */
  @Deprecated
  public DriveDocumentTypeSubFilter() {}

  public DriveDocumentTypeSubFilter(@Nonnull ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> documentTypes) {
    _documentTypes = documentTypes;
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    // Sends itself to the visitor's drive document type case.
    return visitor.visitDriveDocumentTypeSubFilter(this);
  }

  @Override
  public ImmutableSet<DriveDocumentSearchResultBadgeModel.DocumentType> getFilterValues() {
    return _documentTypes;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_documentTypes);
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || (obj != null && (obj instanceof DriveDocumentTypeSubFilter)
                           && Objects.equal(_documentTypes, ((DriveDocumentTypeSubFilter)obj)._documentTypes));
  }

  @Override
  public String toString() {
    // Prints only how many kinds are selected, such as 2 for {FILE, FOLDER}, or null when unset.
    return MoreObjects.toStringHelper(this).add("documentTypes", _documentTypes == null ? null : _documentTypes.size()).toString();
  }
}
