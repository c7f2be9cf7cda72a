/*
 * Serves I18nextService translations over HTTP, either as a JavaScript file that sets the model as
 * a global variable named in the path or as a JSON map. Both endpoints split the space-separated
 * lng and ns parameters into lists, so lng="de en" gives ["de", "en"]; ns defaults to
 * "translation" and both flags default to true. The JSON map is wrapped in TranslationMap so that
 * JsonPrefixMessageConverter, wherever it writes the response, leaves out its prefix.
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

/**
 * see {@link I18nextService}
 */
@Controller
@RequestMapping(value = "/api/v1/i18n")
@Tag(name = "Translation")
public class I18nController{
    /**
     * The marker is found through the runtime class of the returned object, which is why a
     * dedicated HashMap subclass is returned instead of a plain map.
     */
    @JsonPrefixMessageConverter.IgnorePrefixMessageConverter
    private static class TranslationMap<K, V> extends HashMap<K, V> {
        private static final long serialVersionUID = -7078700771810784763L;

        public TranslationMap(final Map<K, V> source) {
            super(source);
        }
    }

    /**
     * Splits on each single space without dropping empty parts, so "de  en" with two spaces yields
     * ["de", "", "en"].
     */
    private static final Splitter SPLITTER = Splitter.on(" ");


    @Autowired
    private I18nextService _i18nextService;

    /**
     * The returned String is written as the script body with the JavaScript content type; for
     * "/translation/app.js" the path variable varName is "app".
     */
    @ResponseBody
    @RequestMapping(value = "/translation/{varName}.js", method = RequestMethod.GET, produces = "application/javascript; charset=UTF-8")
    @Operation(description = "Get the javascript import file which sets the json translation model as global variable $varName.")
    public String translationJs(@RequestParam("lng") final String languagesParam, @RequestParam(value = "ns", defaultValue = "translation") final String namespacesParam, @RequestParam(value = "mergeNamespace", defaultValue = "true") final boolean mergeNamespace, @RequestParam(value = "addDefaultWording", defaultValue = "true") final boolean addDefaultWording, @PathVariable("varName") final String varName) throws JsonProcessingException {
        return this._i18nextService.getTranslationAsJavaScript(SPLITTER.splitToList(languagesParam),
                                                                SPLITTER.splitToList(namespacesParam),
                                                                mergeNamespace,
                                                                varName,
                                                                addDefaultWording);
    }

    @ResponseBody
    @RequestMapping(value = "/translation", method = RequestMethod.GET)
    @Operation(description = "Get the json translation model with dynamic attributes translation for entity and profiles.")
    public TranslationMap<String, Object> translation(@RequestParam("lng") final String languagesParam, @RequestParam(value = "ns", defaultValue = "translation") final String namespacesParam, @RequestParam(value = "mergeNamespace", defaultValue = "true") final boolean mergeNamespace, @RequestParam(value = "addDefaultWording", defaultValue = "true") final boolean addDefaultWording) {
        // Copies the service's map into a TranslationMap so the prefix-skipping annotation applies
        // to this response.
        return new TranslationMap<>(this._i18nextService.getTranslation(SPLITTER.splitToList(languagesParam),
                                                                         SPLITTER.splitToList(namespacesParam),
                                                                         mergeNamespace,
                                                                         addDefaultWording));
    }
}
