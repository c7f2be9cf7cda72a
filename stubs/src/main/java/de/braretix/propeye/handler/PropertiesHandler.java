// Stand-in for propeye's PropertiesHandler: the source the values of properties come from.
package de.braretix.propeye.handler;

import de.braretix.propeye.converter.model.PropertyConverter;
import de.braretix.propeye.property.Properties;

public interface PropertiesHandler {

    /**
     * Called once per property when a proxy factory for its interface is made.
     */
    void initProperty(Class<? extends Properties> clazz, String key, String defaultStringValue, String description,
            Class<?> returnType, Class<? extends PropertyConverter<?>> converterType, String properties,
            String arraySeparator) throws InitPropertyException;

    /**
     * @param domain the domain of the value, e.g. a language code
     * @return the value of the property in the domain
     */
    String getPropertyStringRepresentation(Class<? extends Properties> clazz, String key, String domain);
}
