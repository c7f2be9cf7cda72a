/*
 * Wraps a stored album image as an Item, so generic container code can read its id, parent album
 * and module type, and can dispatch on it through an ItemVisitor. Instances come from the
 * constructor or from of, and FROM_DBIMAGE uses of, so mapping a collection of images turns null
 * images into null items.
 */
package de.braretix.onx.album.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AlbumImageItem implements Item<AlbumImageId> {

	/**
	 * Delegates to of rather than the constructor, so a null element maps to a null item instead
	 * of to a wrapper holding null.
	 */
	public static final Function<DBAlbumImage, AlbumImageItem> FROM_DBIMAGE = new Function<DBAlbumImage, AlbumImageItem>() {
		@Override
		public AlbumImageItem apply(DBAlbumImage input) {
			return AlbumImageItem.of(input);
		}
	};
	private final DBAlbumImage _albumImage;

	public AlbumImageItem(@Nonnull final DBAlbumImage albumImage) {
		_albumImage = albumImage;
	}

	@Override
	public AlbumImageId getId() {
		return _albumImage.getId();
	}

	@Override
	public AlbumId getParentId() {
		return _albumImage.getAlbumId();
	}

	@Override
	public ComponentType getModuleType() {
		return StaticComponentType.ALBUMS;
	}

	@Override
	public <T> T accept(final ItemVisitor<T> v) {
		return v.visit(this);
	}

	@Nonnull
	public DBAlbumImage getAlbumImage() {
		return _albumImage;
	}

	@CheckForNull
	public static AlbumImageItem of(@Nullable final DBAlbumImage image) {
		// A null image gives null; each non-null image gets a new wrapper on every call, so two
		// calls with the same image return distinct objects.
		return image != null ? new AlbumImageItem(image) : null;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("albumImage", _albumImage).toString();
	}
}
