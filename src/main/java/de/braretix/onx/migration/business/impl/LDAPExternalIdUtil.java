/*
 * Turns the external id of an LDAP entry into a string, reading it either from
 * DirContextOperations or from raw Attributes. Byte values of a GUID field go through
 * GUIDIterator, which walks a fixed table of byte positions and dash separators to build a grouped
 * hex string. Other byte values are decoded as UTF-8, and any other value uses toString. A null
 * source, an absent attribute or a GUID that cannot be converted yields null.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.AbstractIterator;

import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ExternalIdField;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.support.LdapUtils;

@ParametersAreNonnullByDefault
public class LDAPExternalIdUtil {
	/**
	 * Gets the external id at field {@link ExternalIdField#getFieldName()} and
	 * converts it to a string if the related value is not {@code null}
	 *
	 * @param dirContextOperations shall not be {@code null} but this method is open for those
	 * @param externalIdField type of field that contains the external id. Must not be {@code null}
	 *
	 * @return the external id as string or {@code null}
	 */
	@CheckForNull
	public static String getExternalIdAsString(final @Nullable DirContextOperations dirContextOperations,
			final ExternalIdField externalIdField) {
		if (dirContextOperations == null) {
			return null;
		}
		// The two overloads fetch the raw value differently but share getObjectIdAsString, so the
		// conversion rules are identical for either source.
		final Object objectId = dirContextOperations.getObjectAttribute(externalIdField.getFieldName());
		return getObjectIdAsString(objectId, externalIdField.isGuid());
	}

	@CheckForNull
	public static String getExternalIdAsString(final @Nullable Attributes attributes,
			final ExternalIdField externalIdField) {
		if (attributes == null) {
			return null;
		}
		final Object objectId = getObjectAttribute(externalIdField.getFieldName(), attributes);
		return getObjectIdAsString(objectId, externalIdField.isGuid());
	}

	@CheckForNull
	private static String getObjectIdAsString(final @Nullable Object objectId, boolean isGuidField) {

		if (objectId == null) {
			return null;
		}

		// A byte array from a field that is not a GUID is read as UTF-8 text; the GUID path
		// returns null when the array is not 16 bytes long.
		if (objectId instanceof byte[]) {
			return isGuidField ? GUIDConverter.INSTANCE.convert((byte[]) objectId)
					: new String((byte[]) objectId, Charsets.UTF_8);
		}
		return objectId.toString();
	}

	/**
	 * Gets an attribute value from the Attributes.
	 *
	 * @param name name of the attribute
	 * @param attributes the attributes
	 * @return single attribute value or null, if the attribute does not exists
	 * @throws org.springframework.ldap.NamingException if a NamingException occurs
	 */
	@CheckForNull
	private static Object getObjectAttribute(final String name,
			final Attributes attributes) {

		try {
			final Attribute oneAttr = attributes.get(name);
			// An attribute that is absent or has no values gives null; for a multi-valued
			// attribute only the first value is returned.
			if (oneAttr == null || oneAttr.size() == 0) {
				return null;
			}
			return oneAttr.get();
		} catch (NamingException e) {
			// Rethrown as Spring's unchecked NamingException, so callers need no checked handling.
			throw LdapUtils.convertLdapException(e);
		}
	}

	private enum GUIDConverter implements ValueConverter {
		INSTANCE;

		@Override
		public String convert(final byte[] objectGUID) {
			// Both catches turn a conversion error into a logged null: IllegalArgumentException
			// for an array that is not 16 bytes long, IndexOutOfBoundsException for a table
			// position outside the array.
			try {
				final GUIDIterator iterator = new GUIDIterator(objectGUID);

				final StringBuilder result = new StringBuilder();
				while (iterator.hasNext()) {
					result.append(iterator.next());
				}

				return result.toString();
			} catch (IllegalArgumentException e) {
				PersonImportService.IMPORT_LOG.error("objectGUID is not a valid id", e);
				return null;
			} catch (IndexOutOfBoundsException e) {
				PersonImportService.IMPORT_LOG.error("Error occured while converting objectGUID", e);
				return null;
			}
		}

	}

	private interface ValueConverter {
		@CheckForNull
		String convert(byte[] values);
	}

	private static final class ToHexString implements ValueConverter {

		private final int _position;

		private ToHexString(final int position) {
			_position = position;
		}

		@Override
		public String convert(final byte[] values) {
			// The position is checked against the array so that an out-of-range table entry fails
			// with a message naming both the length and the position.
			if (_position < 0 || _position >= values.length) {
				throw new IndexOutOfBoundsException(
						"Cannot access values of lenght " + values.length + " at position " + _position);
			} else {
				return getMaskedHexString(values[_position]);
			}
		}

		@Nonnull
		private String getMaskedHexString(final byte objectGUID) {
			// Masking removes sign extension: byte -1 becomes 255 and prints as ff, whereas the
			// unmasked int would print as ffffffff.
			final int maskedValue = objectGUID & 0xFF;
			return addLeadingZero(maskedValue);
		}

		@Nonnull
		private String addLeadingZero(final int k) {
			// Pads values up to 15 to two digits, e.g. 10 gives 0a, so every byte contributes
			// exactly two characters.
			return k <= 0xF ? "0" + Integer.toHexString(k)
					: Integer.toHexString(k);
		}

	}

	private static final class ToDashString implements ValueConverter {

		@Override
		public String convert(final byte[] values) {
			// Ignores the bytes; it only marks a group boundary in the table.
			return "-";
		}

	}

	@ParametersAreNonnullByDefault
	private static final class GUIDIterator extends AbstractIterator<String> {

		/**
		 * Twenty entries: the first four bytes reversed, then two pairs each swapped, then bytes 8
		 * to 15 in order, with dashes splitting the output into groups of 8, 4, 4, 4 and 12 hex
		 * digits. For bytes 00 to 0f in order the result is 03020100-0504-0706-0809-0a0b0c0d0e0f.
		 */
		private static final ValueConverter[] BYTE_SEQUENCE = new ValueConverter[] {
				new ToHexString(3), new ToHexString(2), new ToHexString(1), new ToHexString(0),
				new ToDashString(),
				new ToHexString(5), new ToHexString(4),
				new ToDashString(),
				new ToHexString(7), new ToHexString(6),
				new ToDashString(),
				new ToHexString(8), new ToHexString(9),
				new ToDashString(),
				new ToHexString(10), new ToHexString(11), new ToHexString(12), new ToHexString(13), new ToHexString(14),
				new ToHexString(15)
		};

		private final byte[] _guid;
		private int _position = 0;

		private GUIDIterator(final byte[] guid) {
			// Checking the length up front guarantees that every table position from 0 to 15 is
			// valid for the array.
			if (guid.length != 16) {
				throw new IllegalArgumentException("guid must be 16 bytes!");
			}

			_guid = guid;
		}

		@Override
		protected String computeNext() {
			// Each call converts one table entry and advances; after all twenty the iterator ends,
			// so one instance yields 36 characters in total.
			if (_position >= BYTE_SEQUENCE.length) {
				return endOfData();
			} else {
				final String result = BYTE_SEQUENCE[_position].convert(_guid);
				_position++;
				return result;
			}
		}

	}
}
