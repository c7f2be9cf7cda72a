/*
 * Declares how translations are served: for given languages and namespaces, either as a nested map
 * or as a JavaScript string built around a variable name, together with the languages on offer and
 * the resource URLs for namespaces.
 */
package de.braretix.onx.common.business;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.person.business.attributes.i18n.Language;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null unless marked otherwise, so callers pass empty lists rather than null.
 */
@ParametersAreNonnullByDefault
public interface I18nextService {
  @Nonnull
  Map<String, Object> getTranslation(
                                     List<String> languages,
                                     List<String> resources,
                                     boolean includeMissing,
                                     boolean resolveNested);

  /**
   * The checked JsonProcessingException is Jackson's, so callers must handle a failure while the
   * translation is written out as JSON text.
   */
  @Nonnull
  String getTranslationAsJavaScript(
                                    List<String> languages,
                                    List<String> namespaces,
                                    boolean includeMissing,
                                    String varName,
                                    boolean minified) throws JsonProcessingException;

  @Nonnull
  ImmutableSet<Language> getAvailableLanguages();

  @Nonnull
  ImmutableList<URL> getResourceURLs(List<String> namespaces);
}
