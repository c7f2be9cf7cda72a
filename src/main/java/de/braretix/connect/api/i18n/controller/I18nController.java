/*
 * Serves translation resources over GET under /api/v1/i18n, either as a JavaScript file that
 * assigns the model to a global variable or as a JSON map. Both endpoints split the
 * space-separated lng and ns query parameters into lists. They pass those lists, together with the
 * merge and default-wording flags, to I18nextService. The JSON result is wrapped in a private
 * HashMap subclass that carries the IgnorePrefixMessageConverter marker.
 */
package de.braretix.connect.api.i18n.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Splitter;

import de.braretix.connect.api.common.JsonPrefixMessageConverter;
import de.braretix.onx.common.business.I18nextService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/v1/i18n")
@Tag(name = "Translation")
public class I18nController {

  /**
   * Carries the IgnorePrefixMessageConverter marker on the response type. The constructor copies
   * the service's map entries into a new HashMap.
   */
  @JsonPrefixMessageConverter.IgnorePrefixMessageConverter
  private static class TranslationMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = -7078700771810784763L;

    public TranslationMap(final Map<K, V> source) {
      super(source);
    }
  }

  /**
   * Splits on every single space. For example, "de en" gives [de, en], while "de  en" with two
   * spaces gives [de, "", en], because empty strings are not omitted.
   */
  private static final Splitter SPLITTER = Splitter.on(" ");

  @Autowired
  private I18nextService _i18nextService;

  @ResponseBody
  @RequestMapping(value = "/translation/{varName}.js",
      method = RequestMethod.GET,
      produces = "application/javascript; charset=UTF-8")
  @Operation(
      description = "Get the javascript import file which sets the json translation model as "
          + "global variable $varName.")
  public String translationJs(
      @RequestParam(value = "lng") final String languagesParam,
      @RequestParam(value = "ns", defaultValue = "translation") final String namespacesParam,
      @RequestParam(value = "mergeNamespace", defaultValue = "true") final boolean mergeNamespace,
      @RequestParam(value = "addDefaultWording", defaultValue = "true")
          final boolean addDefaultWording,
      @PathVariable("varName") final String varName)
          throws JsonProcessingException {
    // The path pattern strips ".js", so /translation/i18n.js?lng=de gives varName "i18n",
    // languages [de], namespaces [translation] and both flags true.
    return _i18nextService.getTranslationAsJavaScript(SPLITTER.splitToList(languagesParam),
        SPLITTER.splitToList(namespacesParam), mergeNamespace, varName, addDefaultWording);
  }

  @ResponseBody
  @RequestMapping(value = "/translation", method = RequestMethod.GET)
  @Operation(
      description = "Get the json translation model with dynamic attributes translation "
          + "for entity and profiles.")
  public TranslationMap<String, Object> translation(
      @RequestParam(value = "lng") final String languagesParam,
      @RequestParam(value = "ns", defaultValue = "translation") final String namespacesParam,
      @RequestParam(value = "mergeNamespace", defaultValue = "true") final boolean mergeNamespace,
      @RequestParam(value = "addDefaultWording", defaultValue = "true")
          final boolean addDefaultWording) {
    // Wrapping copies the service's map, so the response object is separate from whatever map the
    // service returned.
    return new TranslationMap<>(
        _i18nextService.getTranslation(SPLITTER.splitToList(languagesParam),
            SPLITTER.splitToList(namespacesParam), mergeNamespace, addDefaultWording));
  }

}
