/*
 * Serializable bean naming a translation by dictionary name and key, plus its argument list. It
 * keeps Object's equals and hashCode, so identity is what I18nMessagesFactory.messageAsArgument
 * hashes into its key.
 */
package de.braretix.gwt.i18n.dynamic.shared.model;

import java.io.Serializable;
import java.util.List;

public class I18nMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _dictionaryName;
	private String _key;
	private List<I18nArgument> _arguments;

	public String getDictionaryName() {
		return _dictionaryName;
	}

	public void setDictionaryName(final String dictionaryName) {
		this._dictionaryName = dictionaryName;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(final String key) {
		this._key = key;
	}

	public List<I18nArgument> getArguments() {
		return _arguments;
	}

	public void setArguments(final List<I18nArgument> arguments) {
		this._arguments = arguments;
	}
}
