/*
 * Resolves property strings per language from the locales/toro and locales/toro_standard bundles.
 * When a bundle has no entry, it falls back to the default recorded when the property was
 * initialized. So initProperty must run for a key before its default is known; until then a
 * missing entry yields a "No translation for '...' found." text. A FlushCacheEvent clears the
 * cached bundles so they are read again.
 */
package de.braretix.onx.common.business;

import com.ellebex.toro.server.business.event.FlushCacheEvent;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.propeye.converter.model.PropertyConverter;
import de.braretix.propeye.handler.AbstractPropertiesHandler;
import de.braretix.propeye.handler.InitPropertyException;
import de.braretix.propeye.property.Properties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.stereotype.Service;

@Service("resourceBundlePropertyHandler")
@ParametersAreNonnullByDefault
public class ResourceBundlePropertyHandler extends AbstractPropertiesHandler implements ServerEventHandler {

  /**
   * Filled only by initProperty and keyed by property key alone, so the same key in two property
   * classes keeps the default put last.
   */
  private final Map<String, String> _default = new HashMap<>();

  private final ReloadableResourceBundleMessageSource _messageSource =
      messageSource("locales/toro", "locales/toro_standard");

  public String getPropertyStringRepresentation(final Class<? extends Properties> clazz,
                                                final String key,
                                                String domain) {
    try {
      // The domain becomes the locale's language, e.g. "de" gives German; a key missing for that
      // locale falls back to the English bundles before an exception is thrown.
      return _messageSource.getMessage(key, null, new Locale(domain));
    } catch (NoSuchMessageException e) {
      return _default.getOrDefault(key, "No translation for '" + key + "' found.");
    }
  }

  @Override
  public void initProperty(
                           final Class<? extends Properties> clazz,
                           final String key,
                           final String defaultStringValue,
                           final String description,
                           final Class<?> returnType,
                           final Class<? extends PropertyConverter<?>> converterType,
                           final String properties,
                           final String arraySeparator) throws InitPropertyException {
    super.initProperty(clazz, key, defaultStringValue, description, returnType, converterType, properties,
        arraySeparator);
    _default.put(key, defaultStringValue);
  }

  private static ReloadableResourceBundleMessageSource messageSource(final String... basenames) {
    ReloadableResourceBundleMessageSource source = new ReloadableResourceBundleMessageSource();
    source.setDefaultEncoding("UTF-8");
    source.setBasenames(basenames);
    source.setFallbackToSystemLocale(false);
    source.setDefaultLocale(Locale.ENGLISH);
    // With this off, a missing key throws NoSuchMessageException instead of returning the key,
    // which the catch in getPropertyStringRepresentation relies on.
    source.setUseCodeAsDefaultMessage(false);
    return source;
  }

  @Subscribe
  public void onFlushCacheEvent(@Nonnull final FlushCacheEvent event) {
    // Also clears parent message sources, so later lookups reload the bundle files.
    _messageSource.clearCacheIncludingAncestors();
  }
}
