/*
 * Holds one stored version of a raw editor's content as a serializable bean: its own id, the
 * editor id, parent id, editor type, version number, text, author and creation date. Each field is
 * read and written only through its getter and setter, with no checks on the values. GET_TEXT is a
 * Guava function that maps a version to its text, so callers can turn a collection of versions
 * into their texts. The creation date passes through Dates.clone both when it is set and when it
 * is read.
 */
package de.braretix.onx.raweditor.shared.model.db;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersionId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a version of an {@link GlobalId} container field that contains an rawEditor component.
 */
public class DBRawEditorVersion implements Serializable {
	
	/**
	 * Gets the text from the DBRawEditorVersion.
	 */
	public static final Function<DBRawEditorVersion, String> GET_TEXT = new NullPermeableFunction<DBRawEditorVersion, String>() {
		@Override
		protected String applySafe(final DBRawEditorVersion input) {
			// Reads only the text field of the version that GET_TEXT is applied to.
			return input.getText();
		}
	};
	
	/**
	 * A fixed serial id keeps existing serialized forms readable after compatible changes to the
	 * class; changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 6646152070309471876L;
	
	private RawEditorVersionId _id;

	private RawEditorId        _rawEditorId;

	private GlobalId           _parentId;

	private ComponentType      _editorType;

	/**
	 * Because this is a primitive int, a version whose number was never set reads as 0 rather than
	 * null.
	 */
	private int                _version;

	private String             _text;

	private PersonId           _authorId;

	private Date               _createDate;

	/**
	 * @see #_id
	 */
	public RawEditorVersionId getId() {
		return _id;
	}
	
	/**
	 * @see #_id
	 */
	public void setId(final RawEditorVersionId id) {
		_id = id;
	}

	/**
	 * @see #_rawEditorId
	 */
	public RawEditorId getRawEditorId() {
		return _rawEditorId;
	}

	/**
	 * @see #_rawEditorId
	 */
	public void setRawEditorId(final RawEditorId rawRditorId) {
		_rawEditorId = rawRditorId;
	}

	/**
	 * @see #_parentId
	 */
	public GlobalId getParentId() {
		return _parentId;
	}

	/**
	 * @see #_parentId
	 */
	public void setParentId(final GlobalId parentId) {
		_parentId = parentId;
	}

	/**
	 * @see #_editorType
	 */
	public ComponentType getEditorType() {
		return _editorType;
	}

	/**
	 * @see #_editorType
	 */
	public void setEditorType(final ComponentType editorType) {
		_editorType = editorType;
	}

	/**
	 * @see #_version
	 */
	public int getVersion() {
		return _version;
	}

	/**
	 * @see #_version
	 */
	public void setVersion(final int version) {
		_version = version;
	}

	/**
	 * @see #_text
	 */
	public String getText() {
		return _text;
	}

	/**
	 * @see #_text
	 */
	public void setText(final String text) {
		_text = text;
	}

	/**
	 * @see #_authorId
	 */
	public PersonId getAuthorId() {
		return _authorId;
	}

	/**
	 * @see #_authorId
	 */
	public void setAuthorId(final PersonId author) {
		_authorId = author;
	}

	/**
	 * @see #_createDate
	 */
	public Date getCreateDate() {
		// The getter and the setter both route the date through Dates.clone, so the field is
		// handled the same way in both directions.
		return Dates.clone(_createDate);
	}

	/**
	 * @see #_createDate
	 */
	public void setCreateDate(final Date createDate) {
		_createDate = Dates.clone(createDate);
	}

	@Override
	public String toString() {
		// The full text is included in the output, so the string grows with the length of the
		// stored content.
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("rawEditorId", _rawEditorId)
				.add("parentId", _parentId)
				.add("editorType", _editorType)
				.add("version", _version)
				.add("text", _text)
				.add("authorId", _authorId)
				.add("createDate", _createDate)
				.toString();
	}
		
}
