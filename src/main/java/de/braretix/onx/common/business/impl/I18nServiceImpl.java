/*
 * Keeps one proxy factory per DynamicProperty interface, reachable both by class and by dictionary
 * name, and uses these factories to build locale-specific property proxies backed by the
 * "resourceBundlePropertyHandler". After construction a fixed list of interfaces is registered, so
 * name lookups work for them. Lookups by class register a missing interface on first use, while
 * lookups by name only find what is already registered. Both maps are concurrent and filled with
 * putIfAbsent, so racing registrations for the same class end up sharing one factory. It also
 * builds localized message and date formatter objects on top of itself and returns the available
 * language codes.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.ellebex.toro.common.shared.i18n.LoginConstants;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import de.braretix.gwt.i18n.dynamic.server.GWTDynamicI18nUtils;
import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.mail.i18n.CommonMails;
import de.braretix.onx.mail.i18n.EmailConstants;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.propeye.factory.PropertiesProxyFactory;
import de.braretix.propeye.handler.PropertiesHandler;
import de.braretix.propeye.property.Properties;

import jakarta.annotation.PostConstruct;

import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class I18nServiceImpl implements ServerEventHandler, I18nService {

  private static final Ordering<Class<?>> CLASS_BY_NAME_ORDERING = Ordering.<String>natural().onResultOf(
      new Function<Class<?>, String>() {
        @Override
        public String apply(final Class<?> input) {
          return input != null ? input.getName() : null;
        }
      });

  private final PropertiesHandler _propertiesHandler;
  private final LanguageService _languageService;
  /**
   * The factory's type parameter matches the key class, and the unchecked casts when reading this
   * map rely on that.
   */
  private final ConcurrentMap<Class<? extends DynamicProperty>, CustomPropertiesProxyFactory<? extends DynamicProperty>> _propertyFactoryMap =
      Maps.newConcurrentMap();
  /**
   * Keyed by the dictionary name GWTDynamicI18nUtils derives from each class; this is the only map
   * the name-based lookups use.
   */
  private final ConcurrentMap<String, CustomPropertiesProxyFactory<? extends DynamicProperty>> _propertyFactoryMapByName =
      Maps.newConcurrentMap();

  @Autowired
  @ParametersAreNonnullByDefault
  public I18nServiceImpl(@Qualifier("resourceBundlePropertyHandler") final PropertiesHandler propertiesHandler,
      final LanguageService languageService) {
    _propertiesHandler = propertiesHandler;
    _languageService = languageService;
  }

  /**
   * Runs once after injection. Two different BasicConstants interfaces, from different packages,
   * are both registered. Unless other code calls initPropertyClassData, this list decides which
   * names createProxy(String, String) and getDimensionType can resolve.
   */
  @PostConstruct
  protected void initTranslations() {
    initPropertyClassData(LoginConstants.class);
    initPropertyClassData(BasicConstants.class);
    initPropertyClassData(BasicMessages.class);
    initPropertyClassData(FooterpagesConstants.class);
    initPropertyClassData(ExceptionConstants.class);
    initPropertyClassData(ExceptionMessages.class);
    initPropertyClassData(CommonMails.class);
    initPropertyClassData(DocumentConstants.class);
    initPropertyClassData(ProfileConstants.class);
    initPropertyClassData(ProfileMessages.class);
    initPropertyClassData(CsvExportConstants.class);
    initPropertyClassData(de.braretix.onx.common.shared.i18n.BasicConstants.class);
    initPropertyClassData(EmailConstants.class);
    initPropertyClassData(EmailMessages.class);
    initPropertyClassData(AdministrationMessages.class);
    initPropertyClassData(ThemeI18nMessages.class);
    initPropertyClassData(ImportMessages.class);
  }

  /**
   * Just a little helper to put data into Maps.
   */
  @Nonnull
  private <T extends DynamicProperty> PropertiesProxyFactory<T> putIntoMaps(
      final Class<T> propertyClass,
      final CustomPropertiesProxyFactory<T> newPropFactory) {
    @SuppressWarnings("unchecked")
    final CustomPropertiesProxyFactory<T> existing1 =
        (CustomPropertiesProxyFactory<T>) _propertyFactoryMap.putIfAbsent(
            propertyClass, newPropFactory);
    // If another thread registered the class first, its factory wins and the new one is dropped.
    final CustomPropertiesProxyFactory<T> result1 = MoreObjects.firstNonNull(existing1, newPropFactory);

    @SuppressWarnings("unchecked")
    final PropertiesProxyFactory<T> existing2 =
        (CustomPropertiesProxyFactory<T>) _propertyFactoryMapByName.putIfAbsent(GWTDynamicI18nUtils.getDictonaryNameFromClass(
            propertyClass), result1);
    return MoreObjects.firstNonNull(existing2, result1);
  }

  /**
   * Returns the proxy factory that should be used to create proxies for the given property.
   */
  @Nonnull
  private <T extends DynamicProperty> PropertiesProxyFactory<T> determineProxyFactory(
      final Class<T> propertyClass) {
    @SuppressWarnings("unchecked")
    PropertiesProxyFactory<T> result = (CustomPropertiesProxyFactory<T>) _propertyFactoryMap.get(propertyClass);
    if (result != null) {
      return result;
    }
    // Otherwise a factory without dimension support is created and registered in both maps.
    return putIntoMaps(
        propertyClass, new CustomPropertiesProxyFactory<>(propertyClass));
  }

  @Override
  public <T extends DynamicProperty> T createProxy(final Class<T> interfaceType, final String locale) {
    return createPropertiesProxy(
        determineProxyFactory(interfaceType), locale);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends DynamicProperty> T createProxy(final String name,
      final String locale) {
    // There is no lazy registration by name: an unknown name gives a null factory, and the
    // resulting NullPointerException reaches the caller wrapped in an IllegalArgumentException.
    final PropertiesProxyFactory<T> result =
        (PropertiesProxyFactory<T>) _propertyFactoryMapByName.get(name);
    return createPropertiesProxy(result, locale);
  }

  @Override
  public DimensionType getDimensionType(final String name) {
    final CustomPropertiesProxyFactory<?> result = _propertyFactoryMapByName.get(name);
    // Returns null for unknown names and for factories without a dimension type, which includes
    // every factory determineProxyFactory creates.
    return result != null ? result.getDimensionType() : null;
  }

  @Override
  public <T extends DynamicProperty> T createProxy(final Class<T> interfaceType,
      final String locale, final String dimension) {
    return createPropertiesProxy(
        determineProxyFactory(interfaceType), locale,
        dimension);
  }

  @Nonnull
  private static <T extends DynamicProperty> T createPropertiesProxy(
      final PropertiesProxyFactory<T> factory,
      final String locale) {
    // Same as the three-argument form with no dimension.
    return createPropertiesProxy(factory, locale, null);
  }

  @Nonnull
  private static <T extends DynamicProperty> T createPropertiesProxy(
      final PropertiesProxyFactory<T> factory,
      final String locale, final @Nullable String dimension) {
    // Any exception from the factory, checked or unchecked, is rethrown as
    // IllegalArgumentException with the original as its cause.
    try {
      return factory.createPropertiesProxy(locale, dimension);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Registers the proxy factory for the given property class.
   */
  @Override
  public void initPropertyClassData(
      final Class<? extends DynamicProperty> interfaceType) {
    // Called only for its side effect of registering the class in both maps; the returned factory
    // is discarded.
    determineProxyFactory(interfaceType);
  }

  @Override
  public ImmutableSet<String> getAvailableLanguages() {
    return _languageService.getAvailableLanguageCode();
  }

  @Override
  public ServerLocalizedMessages getLocalizedMessages(final String locale) {
    // Builds a new messages object on each call, backed by this service.
    return new ServerLocalizedMessagesImpl(this, locale);
  }

  @Override
  public DateFormatter dateFormatter(final String locale) {
    return new ServerDateFormatter(getLocalizedMessages(locale),
        null);
  }

  /**
   * A non-static inner class, so its constructors can pass the outer service's _propertiesHandler
   * to the superclass; it also carries an optional dimension type.
   */
  @ParametersAreNonnullByDefault
  private class CustomPropertiesProxyFactory<T extends Properties> extends
      PropertiesProxyFactory<T> {

    private final DimensionType _dimensionType;

    CustomPropertiesProxyFactory(final Class<T> type) {
      super(type, _propertiesHandler);
      // Without a dimension type, the dimension argument is ignored when proxies are created.
      _dimensionType = null;
    }

    CustomPropertiesProxyFactory(final Class<T> type,
        final Iterable<String> optionalDimensions, final DimensionStrategy strategy,
        final boolean initPropertiesWithoutDimension, final DimensionType dimensionType) {
      super(type, _propertiesHandler, optionalDimensions, strategy,
          initPropertiesWithoutDimension);
      _dimensionType = dimensionType;
    }

    /**
     * @return the dimensionType
     */
    @CheckForNull
    final DimensionType getDimensionType() {
      return _dimensionType;
    }

    @Override
    public final T createPropertiesProxy(@Nullable final String domain, @Nullable final String dimension)
        throws Exception {
      // Example: with a null dimension type, a call with locale "de" and dimension "print" behaves
      // like the same call with a null dimension.
      return super.createPropertiesProxy(domain, _dimensionType != null ? dimension : null);
    }
  }
}
