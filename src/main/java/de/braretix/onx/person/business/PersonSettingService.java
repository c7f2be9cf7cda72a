/*
 * Contract for per-person settings held as raw name-value strings, plus typed accessors for home
 * screen apps per tenant and for the translation language. Raw reads accept a null person id, and
 * a null value may be written.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.translation.model.TranslationLanguage;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonSettingService {

  @Nonnull
  ImmutableMap<String, String> getRawSettings(@Nullable PersonId personId);

  void setRawSetting(PersonId personId, String name, @Nullable String value);

  void deleteDependentSettings(final Set<PersonId> personIds);

  /**
   * Sets multiple settings of the given person with a single call.
   */
  @Nonnull
  ImmutableMap<String, String> setRawSettings(PersonId personId, ImmutableMap<String, String> settings);

  /**
   * Home screen apps form a list of lists of AppId, kept per person and tenant; deletion works for
   * one person or for a whole tenant.
   */
  @Nonnull
  ImmutableList<ImmutableList<AppId>> getHomeScreenApps(PersonId personId, TenantId tenantId);

  void deleteHomeScreenApps(PersonId personId);

  void deleteHomeScreenApps(TenantId tenantId);

  void setHomeScreenApps(PersonId personId, ImmutableList<ImmutableList<AppId>> apps, TenantId tenantId);

  /**
   * Returns an Optional instead of null, and the matching setter accepts a null language.
   */
  @Nonnull
  Optional<TranslationLanguage> getTranslationLanguage(PersonId personId);

  void setTranslationLanguage(PersonId personId, @Nullable TranslationLanguage language);

}
