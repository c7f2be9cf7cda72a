package de.braretix.onx.raweditor.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.server.model.AbstractItem;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * Item representing a raw editor.
 */
public class RawEditorItem extends AbstractItem<RawEditorId> {
	
	/**
	 * Creates a {@link RawEditorItem} from a {@link DBRawEditorVersion}.
	 */
	public static final Function<DBRawEditorVersion, RawEditorItem> FROM_DB_RAW_EDITOR_VERSION = new NullPermeableFunction<DBRawEditorVersion, RawEditorItem>() {
		@Override
		protected RawEditorItem applySafe(final DBRawEditorVersion input) {
			return new RawEditorItem(input);
		}
	};
	
	/**
	 * Creates a new {@link RawEditorItem}.
	 * 
	 * @param version version to create item from
	 */
	public RawEditorItem(@Nonnull final DBRawEditorVersion version) {
		// Only the editor type, editor id and parent id reach the item; version number, text,
		// author and date are not carried over. A null version fails here with a
		// NullPointerException.
		super(version.getEditorType(), version.getRawEditorId(), version.getParentId());
	}
	
	@Override
	public <T> T accept(final ItemVisitor<T> v) {
		// Calls the visitor's RawEditorItem overload, so every visitor must handle this item type.
		return v.visit(this);
	}
	
}
