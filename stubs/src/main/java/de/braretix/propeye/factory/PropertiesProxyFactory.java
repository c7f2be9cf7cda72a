// Stand-in for propeye's PropertiesProxyFactory: makes JDK proxies of a property interface. A
// method's key is the interface's @KeyPrefix followed by the method name; its value comes from the
// handler for the proxy's domain (e.g. a language), with {0}, {1}... replaced by the arguments.
// With a dimension, the key followed by "." and the dimension is asked first.
package de.braretix.propeye.factory;

import de.braretix.propeye.handler.InitPropertyException;
import de.braretix.propeye.handler.PropertiesHandler;
import de.braretix.propeye.property.Properties;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.Description;
import de.braretix.propeye.property.Properties.KeyPrefix;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PropertiesProxyFactory<T extends Properties> {

    /** how a dimension's value relates to the value without dimension */
    public enum DimensionStrategy {
        /** the value of the dimension, else the value without dimension */
        FALLBACK_TO_DEFAULT,
        /** only the value of the dimension */
        DIMENSION_ONLY
    }

    private final Class<T> _type;
    private final PropertiesHandler _handler;
    private final List<String> _dimensions = new ArrayList<>();
    private final DimensionStrategy _strategy;

    /**
     * @throws IllegalArgumentException if the handler refuses a property
     */
    public PropertiesProxyFactory(final Class<T> type, final PropertiesHandler handler) {
        this(type, handler, Collections.<String> emptyList(), DimensionStrategy.FALLBACK_TO_DEFAULT, true);
    }

    public PropertiesProxyFactory(final Class<T> type, final PropertiesHandler handler,
            final Iterable<String> optionalDimensions, final DimensionStrategy strategy,
            final boolean initPropertiesWithoutDimension) {
        _type = type;
        _handler = handler;
        _strategy = strategy;
        optionalDimensions.forEach(_dimensions::add);
        for (final Method method : type.getMethods()) {
            if (method.getDeclaringClass() == Object.class || method.isDefault()) {
                continue;
            }
            final DefaultValue defaultValue = method.getAnnotation(DefaultValue.class);
            final Description description = method.getAnnotation(Description.class);
            final String key = keyOf(method);
            final String def = defaultValue != null ? defaultValue.value() : null;
            final String desc = description != null ? description.value() : null;
            try {
                if (initPropertiesWithoutDimension) {
                    handler.initProperty(type, key, def, desc, method.getReturnType(), null, null, null);
                }
                for (final String dimension : _dimensions) {
                    handler.initProperty(type, key + "." + dimension, def, desc, method.getReturnType(), null, null,
                            null);
                }
            } catch (final InitPropertyException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }

    private String keyOf(final Method method) {
        final KeyPrefix prefix = findKeyPrefix(method.getDeclaringClass());
        return (prefix != null ? prefix.value() : "") + method.getName();
    }

    private KeyPrefix findKeyPrefix(final Class<?> declaring) {
        final KeyPrefix own = _type.getAnnotation(KeyPrefix.class);
        if (own != null) {
            return own;
        }
        return declaring.getAnnotation(KeyPrefix.class);
    }

    /**
     * @param domain the domain of the values, e.g. a language code
     * @param dimension the dimension of the values, null for none
     */
    public T createPropertiesProxy(final String domain, final String dimension) throws Exception {
        final Object proxy = Proxy.newProxyInstance(_type.getClassLoader(), new Class<?>[] { _type },
                (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return self == args[0];
                            case "hashCode":
                                return System.identityHashCode(self);
                            default:
                                return _type.getSimpleName() + "[" + domain + "]";
                        }
                    }
                    final String value = valueOf(keyOf(method), domain, dimension);
                    if (value == null || args == null || args.length == 0) {
                        return value;
                    }
                    return new MessageFormat(value, domain != null ? Locale.forLanguageTag(domain) : Locale.ENGLISH)
                            .format(args);
                });
        return _type.cast(proxy);
    }

    private String valueOf(final String key, final String domain, final String dimension) {
        if (dimension != null) {
            final String value = _handler.getPropertyStringRepresentation(_type, key + "." + dimension, domain);
            if (value != null || _strategy == DimensionStrategy.DIMENSION_ONLY) {
                return value;
            }
        }
        return _handler.getPropertyStringRepresentation(_type, key, domain);
    }
}
