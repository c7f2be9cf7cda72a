/*
 * Wraps one message argument as a tagged value whose type is String, Date, Number or a nested
 * I18nMessage. Each setValue overload records the type and fills only its own field, and getValue
 * reads back just the field for the recorded type. create converts a raw argument array into a
 * list of these wrappers.
 */
package de.braretix.gwt.i18n.dynamic.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class I18nArgument implements Serializable {

	private static final long serialVersionUID = 1L;

	public static enum Type {
		STRING, DATE, NUMBER, I18N_MESSAGE;
	}

	private Type _type;
	private String _stringValue;
	private Date _dateValue;
	private Number _numberValue;
	private I18nMessage _messageValue;

	public I18nArgument() {
		// nothing to be done here
	}

	/**
	 * A later setValue call switches the type but leaves the older field set; getValue ignores it,
	 * e.g. setValue("a") then setValue(5) yields 5.
	 */
	public void setValue(final String string) {
		_type = Type.STRING;
		_stringValue = string;
	}

	public void setValue(final Date date) {
		_type = Type.DATE;
		_dateValue = date;
	}

	public void setValue(final Number number) {
		_type = Type.NUMBER;
		_numberValue = number;
	}

	public void setValue(final I18nMessage message) {
		_type = Type.I18N_MESSAGE;
		_messageValue = message;
	}

	public Object getValue() {
		// A fresh instance with no setValue call has no type and yields null.
		if (_type == null) {
			return null;
		}
		switch (_type) {
		case I18N_MESSAGE:
			return _messageValue;
		case STRING:
			return _stringValue;
		case DATE:
			return _dateValue;
		case NUMBER:
			return _numberValue;
		default:
			return null;
		}
	}

	/**
	 * Creates a list of I18nArguments from the given arguments
	 *
	 * @param objects
	 *             the values to wrap
	 * @return the created arguments, in the given order
	 * @throws IllegalArgumentException
	 *             When the arguments are not String, Date, Number or
	 *             I18nMessage
	 */
	public static List<I18nArgument> create(final Object... objects) {
		List<I18nArgument> result = new ArrayList<I18nArgument>(objects.length);
		for (int i = 0; i < objects.length; i++) {
			Object obj = objects[i];
			I18nArgument arg = new I18nArgument();
			result.add(i, arg);
			// The overload is chosen by the cast, so Integer, Long or BigDecimal all land in
			// NUMBER.
			if (obj instanceof String) {
				arg.setValue((String) obj);
			} else if (obj instanceof Date) {
				arg.setValue((Date) obj);
			} else if (obj instanceof Number) {
				arg.setValue((Number) obj);
			} else if (obj instanceof I18nMessage) {
				arg.setValue((I18nMessage) obj);
			} else {
				throw new IllegalArgumentException("I18nArgument of type " + obj.getClass() + " not supported. Only String, Date or Number are allowed.");
			}
		}
		return result;
	}

}
