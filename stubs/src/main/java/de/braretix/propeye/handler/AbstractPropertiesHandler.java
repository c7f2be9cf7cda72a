// Stand-in for propeye's AbstractPropertiesHandler: checks the properties it is told of, a
// subclass gives their values.
package de.braretix.propeye.handler;

import de.braretix.propeye.converter.model.PropertyConverter;
import de.braretix.propeye.property.Properties;

public abstract class AbstractPropertiesHandler implements PropertiesHandler {

    @Override
    public void initProperty(final Class<? extends Properties> clazz, final String key,
            final String defaultStringValue, final String description, final Class<?> returnType,
            final Class<? extends PropertyConverter<?>> converterType, final String properties,
            final String arraySeparator) throws InitPropertyException {
        if (key == null || key.isEmpty()) {
            throw new InitPropertyException("property of " + clazz.getName() + " without key");
        }
        if (returnType != String.class && converterType == null) {
            throw new InitPropertyException("property " + key + " of type " + returnType.getName()
                    + " needs a converter");
        }
    }
}
