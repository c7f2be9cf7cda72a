/*
 * Holds the badge data for a drive document search result: file or folder, parent info, mime type
 * and file size. It sends itself to two visitor families.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Search result badge model for a drive document.
 */
@ParametersAreNonnullByDefault
public class DriveDocumentSearchResultBadgeModel extends AbstractSearchResultBadgeModel<DriveDocumentId, ItemType> {
  private static final long serialVersionUID = 1L;

  public static final String FOUND_IN_DESCRIPTION = "description";
  public static final String FOUND_IN_AUTHOR = "author";
  public static final String FOUND_IN_COMMENTS = "comments";
  public static final String FOUND_IN_CONTENT = "content";

  public enum DocumentType {
    FILE,
    FOLDER,
  };

  /**
   * Set only by the typed constructor, with no setter.
   */
  private DocumentType _documentType;

  private ParentItemInfo _parentItemInfo;

  private String _mimeType;

  /**
   * Stays 0 until setFileSize is called.
   */
  private long _fileSize;

  /**
   * Default constructor
   */
  @Deprecated
  public DriveDocumentSearchResultBadgeModel() {}

  public DriveDocumentSearchResultBadgeModel(DocumentType documentType) {
    _documentType = documentType;
  }

  /**
   * Dispatch for badge visitors, to their drive document case.
   */
  @Override
  public <R> R visit(SearchResultBadgeVisitor<R> visitor) {
    return visitor.visitDriveDocument(this);
  }

  /**
   * Dispatch for federated search entry visitors, which handle it through their generic badge
   * model case.
   */
  @Override
  public <V> V invite(FederatedSearchResultEntryVisitor<V> visitor) {
    return visitor.visitSearchResultBadgeModel(this);
  }

  @Nonnull
  public DocumentType getDocumentType() {
    return _documentType;
  }

  /**
   * Null until setParentItemInfo is called.
   */
  @CheckForNull
  public ParentItemInfo getParentItemInfo() {
    return _parentItemInfo;
  }

  public void setParentItemInfo(ParentItemInfo parentItemInfo) {
    _parentItemInfo = parentItemInfo;
  }

  /**
   * @return The mime type. Will be null if there is no mime type e.g. can not be detected.
   */
  @CheckForNull
  public String getMimeType() {
    return _mimeType;
  }

  public void setMimeType(@Nullable String mimeType) {
    _mimeType = mimeType;
  }

  public long getFileSize() {
    return _fileSize;
  }

  public void setFileSize(long fileSize) {
    _fileSize = fileSize;
  }
}
