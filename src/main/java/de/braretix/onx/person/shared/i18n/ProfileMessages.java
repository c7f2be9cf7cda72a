package de.braretix.onx.person.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.KeyPrefix;

/**
 * The profile texts with parameters; the plain ones are in ProfileConstants.
 */
@DynamicI18nDictionaryName("ProfileMessages")
@KeyPrefix("Profile/Messages/")
public interface ProfileMessages extends DynamicPropertyMessages {
}
