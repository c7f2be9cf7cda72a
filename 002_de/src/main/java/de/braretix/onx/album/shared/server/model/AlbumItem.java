/*
 * Wraps a stored album as an Item under the albums module, exposing its id and parent GlobalId to
 * generic container code and to ItemVisitor dispatch. FROM_DBALBUM maps albums to items through
 * of. Because of is protected, code outside this package and its subclasses must use the function
 * or the constructor.
 */
package de.braretix.onx.album.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AlbumItem implements Item<AlbumId> {

	public static final Function<DBAlbum, AlbumItem> FROM_DBALBUM = new Function<DBAlbum, AlbumItem>() {
		@Override
		public AlbumItem apply(DBAlbum input) {
			return AlbumItem.of(input);
		}
	};

	/**
	 * Set once in the constructor and never reassigned; every getter reads from it.
	 */
	private final DBAlbum _album;

	public AlbumItem(@Nonnull final DBAlbum album) {
		_album = album;
	}

	@CheckForNull
	protected static AlbumItem of(@Nullable final DBAlbum album) {
		return album != null ? new AlbumItem(album) : null;
	}

	@Nonnull
	public DBAlbum getAlbum() {
		return _album;
	}

	@Override
	public AlbumId getId() {
		return _album.getId();
	}

	@Override
	public GlobalId getParentId() {
		return _album.getParentId();
	}

	@Override
	public ComponentType getModuleType() {
		return StaticComponentType.ALBUMS;
	}

	@Override
	public <T> T accept(final ItemVisitor<T> v) {
		return v.visit(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("album", _album).toString();
	}
}
