/*
 * Mutable bean that iBATIS fills through its setters and that toItem converts into a
 * DriveDocumentItem. The getters for id, parent, name and mimeType throw NullPointerException
 * through checkNotNull when the field is unset. The getters for publicity and changeDate return
 * the field unchecked.
 */
package de.braretix.onx.drive.integration.persistence.ibatis;

import static com.google.common.base.Preconditions.checkNotNull;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DriveDocumentItemIbatisModel {
	private DriveDocumentId _id;
	private DriveDocumentPublicity _publicity;
	private ItemId _parent;
	private String _name;
	private long _fileSize;
	private String _mimeType;
	private DateTime _changeDate;

	@Nonnull
	public DriveDocumentId getId() {
		return checkNotNull(_id);
	}

	public void setId(final DriveDocumentId id) {
		_id = id;
	}

	@Nonnull
	public DriveDocumentPublicity getPublicity() {
		// Not checked, so this returns null when setPublicity was never called.
		return _publicity;
	}

	public void setPublicity(final DriveDocumentPublicity publicity) {
		_publicity = publicity;
	}

	@Nonnull
	public ItemId getParent() {
		return checkNotNull(_parent);
	}

	public void setParent(final ItemId parent) {
		_parent = parent;
	}

	@Nonnull
	public String getName() {
		return checkNotNull(_name);
	}

	public void setName(final String name) {
		_name = name;
	}

	/**
	 * A primitive field, so it is 0 when no value was set.
	 */
	public long getFileSize() {
		return _fileSize;
	}

	public void setFileSize(final long fileSize) {
		_fileSize = fileSize;
	}

	@Nonnull
	public String getMimeType() {
		return checkNotNull(_mimeType);
	}

	public void setMimeType(final String mimeType) {
		_mimeType = mimeType;
	}

	public void setChangeDate(final DateTime changeDate) {
		_changeDate = changeDate;
	}

	@Nonnull
	public DateTime getChangeDate() {
		// Not checked; this returns null when no change date was set.
		return _changeDate;
	}

	@Nonnull
	public DriveDocumentItem toItem() {
		return new DriveDocumentItem(
			_id,
			_publicity,
			_parent,
			_name,
			_fileSize,
			_mimeType,
			_changeDate);
	}
}
