package de.braretix.onx.common.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface I18nService {

  enum DimensionType {
    /**
     * The only dimension type. getDimensionType returns it or null.
     */
    APPS;
  }

  @Nonnull
  ServerLocalizedMessages getLocalizedMessages(@Nonnull String language);

  @Nonnull
  DateFormatter dateFormatter(@Nonnull String language);

  /**
   * Unlike the other overloads, this one accepts a null language.
   */
  @Nonnull
  public <T extends DynamicProperty> T createProxy(@Nonnull Class<T> interfaceClass, @Nullable String language);

  @Nonnull
  public <T extends DynamicProperty> T createProxy(@Nonnull String interfaceName, @Nonnull String language);

  @Nonnull
  <T extends DynamicProperty> T createProxy(
                                            final @Nonnull Class<T> interfaceClass,
                                            final @Nonnull String language,
                                            final @Nullable String dimension);

  /**
   * Returns null for interfaces that have no dimension type.
   */
  @CheckForNull
  public DimensionType getDimensionType(@Nonnull String interfaceName);

  /**
   * Initializes the metadata that is needed for the given property class.
   *
   * @param clazz the class to initialize
   */
  public void initPropertyClassData(@Nonnull Class<? extends DynamicProperty> clazz);

  /**
   * Languages are plain strings here, whereas I18nextService reports Language values.
   */
  @Nonnull
  public ImmutableSet<String> getAvailableLanguages();

  /**
   * This is an annotation for classes that should not be translated and only be available on the backend.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ ElementType.TYPE })
  public @interface ServerOnly {
  }
}
