package de.braretix.onx.common.shared.property.marker;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.propeye.property.Properties;

/**
 * Marker for the translated texts: an interface whose methods give the texts of one dictionary.
 */
public interface DynamicProperty extends Properties, DynamicI18n {

}
