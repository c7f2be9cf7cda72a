package de.braretix.gwt.i18n.dynamic.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker of a dictionary: an interface whose methods give the texts of one language, loaded at run
 * time under the dictionary's name.
 */
public interface DynamicI18n {

	/**
	 * The name the dictionary is known by; without it, the interface's simple name.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface DynamicI18nDictionaryName {
		String value();
	}
}
