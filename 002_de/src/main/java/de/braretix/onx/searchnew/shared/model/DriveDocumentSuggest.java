/*
 * Suggestion entry for a drive document: its kind, parent item id, mime type, size, and expiration
 * and modification dates. Both dates pass through Dates.clone when stored and when read. The
 * expiration date is exposed through HasExpirationDate.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel.DocumentType;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Suggest model for drive document.
 *
 */
@ParametersAreNonnullByDefault
public class DriveDocumentSuggest extends SuggestModel<DriveDocumentId, ItemType> implements HasExpirationDate {
  private static final long serialVersionUID = 1L;

  /**
   * Set only by the typed constructor.
   */
  private DocumentType _documentType;

  private ItemId _parentId;

  private String _mimeType;

  /**
   * Stays 0 until setFileSize is called.
   */
  private long _fileSize = 0;

  private Date _expirationDate;

  private Date _modifyDate;

  public DriveDocumentSuggest(DocumentType docType) {
    super();
    _documentType = docType;
  }

  /**
   * Default constructor
   */
  @Deprecated
  public DriveDocumentSuggest() {}

  /**
   * Sends itself to the suggest visitor's drive document case.
   */
  @Override
  public <T> T visit(SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitDriveDocument(this);
  }

  @Nonnull
  public DocumentType getDocumentType() {
    return _documentType;
  }

  @CheckForNull
  public String getMimeType() {
    return _mimeType;
  }

  public void setMimeType(@Nullable String mimeType) {
    _mimeType = mimeType;
  }

  /**
   * Null until setParentId is called.
   */
  @CheckForNull
  public ItemId getParentId() {
    return _parentId;
  }

  public void setParentId(@Nullable ItemId parentId) {
    _parentId = parentId;
  }

  /**
   * Required by HasExpirationDate; like the modify date, the value goes through Dates.clone on the
   * way out.
   */
  @Override
  public Date getExpirationDate() {
    return Dates.clone(_expirationDate);
  }

  public void setExpirationDate(@Nullable Date expirationDate) {
    this._expirationDate = Dates.clone(expirationDate);
  }

  public long getFileSize() {
    return _fileSize;
  }

  public void setFileSize(long fileSize) {
    this._fileSize = fileSize;
  }

  /**
   * Date value is cloned.
   */
  @CheckForNull
  public Date getModifyDate() {
    return Dates.clone(_modifyDate);
  }

  /**
   * Date value is cloned.
   */
  public void setModifyDate(@Nullable Date modifyDate) {
    this._modifyDate = Dates.clone(modifyDate);
  }
}
