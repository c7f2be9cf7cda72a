/*
 * Builds i18next translation resources for a set of languages and namespaces, either as a nested
 * map or as a JavaScript variable assignment. Each language is reduced to its main locale, and its
 * namespaces are processed last to first into a table of namespace rows. The first namespace can
 * receive generated wording for roles, footer pages and terms, and some namespace names pull
 * dynamic wording from the person and profile services. Every namespace then merges JSON from a
 * fallback classpath folder, the main classpath folder and a configured directory, each layer
 * overriding the one before. Merging is recursive for nested maps, so a later source replaces only
 * the leaves it names.
 */
package de.braretix.onx.common.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.server.util.Filenames;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class I18nextServiceImpl implements I18nextService {

	private static final Logger LOG = LoggerFactory.getLogger(I18nextServiceImpl.class);

	/** Namespace for connect role wordings. */
	private static final String CONNECT_PERSON_ROLES = "connect-person-roles";
	/**
	 * Namespace that gets a generated "searchFilters" entry built from the facet-searchable
	 * profile attributes.
	 */
	private static final String SEARCH_FILTERS = "search-filters";
	/**
	 * Namespace whose row receives the profile service's default attribute translations directly.
	 */
	private static final String PROFILE_ATTRIBUTES_DEFAULT = "profile-attributes-default";
	@Autowired
	private JucoObjectMapper _jucoObjectMapper;

	@Autowired
	private I18nService _i18nService;

	@Autowired
	private PersonService _personService;

	@Autowired
	private ProfileService _profileService;

	@Autowired
	private ProfileReadWriteDataService _profileReadWriteDataService;
	
	/**
	 * Directory holding locale JSON files that override the classpath ones; a leading tilde is
	 * replaced by the user's home directory before use.
	 */
	@Value("${i18n.json.path}")
	private String _localesPath;

	/**
	 * Maps every term of the person service's roles book to its text in the given language. The
	 * map is immutable, so JSON merged into it later goes through the copy made in mergeValues.
	 */
	@Nonnull
	private Map<String, Object> rolesTranslation(final Language language) {

		final ImmutableMap.Builder<String, Object> translatedTerms = ImmutableMap.builder();
		final MultiLangBook rolesTranslation = _personService.getRolesTranslation();
		for (final String term : rolesTranslation.getAllTerms()) {
			translatedTerms.put(term, rolesTranslation.getI18n(term).getFor(language));
		}
		return translatedTerms.build();
	}

	/**
	 * Keys the footer page texts by the names the front end uses, reading them from a
	 * FooterpagesConstants proxy created for the language's string form.
	 */
	@Nonnull
	private Map<String, Object> footerpagesTranslation(final Language language) {

		final ImmutableMap.Builder<String, Object> result = ImmutableMap.builder();
		final FooterpagesConstants constants = _i18nService.createProxy(FooterpagesConstants.class,
				language.toString());
		result.put("terms", constants.agb());
		result.put("privacy", constants.datenschutz());
		result.put("imprint", constants.impressum());
		result.put("help", constants.hilfe());
		result.put("press", constants.presse());
		result.put("about", constants.uebertoro());
		result.put("articlesOfAssociation", constants.articlesOfAssociation());
		return result.build();
	}

	/**
	 * Supplies the legal agreement header and text under "termsHeader" and "termsText", using the
	 * same proxy approach as the footer pages.
	 */
	@Nonnull
	private Map<String, Object> termsTranslation(final Language language) {

		final ImmutableMap.Builder<String, Object> result = ImmutableMap.builder();
		final BasicConstants constants = _i18nService.createProxy(BasicConstants.class,
				language.toString());
		result.put("termsHeader", constants.legalAgreementHeader());
		result.put("termsText", constants.legalAgreementText());
		return result.build();
	}

	/**
	 * Wraps getTranslation in a script statement: with varName "i18n" the result reads "var i18n =
	 * {...};", where the braces hold the JSON of the whole translation map. Serialization errors
	 * are passed on to the caller.
	 */
	@Override
	public String getTranslationAsJavaScript(final List<String> languages,
			final List<String> namespaces, final boolean mergeNamespace, final String varName, final boolean addDefaultWording)
			throws JsonProcessingException {

		final Map<String, Object> translation = getTranslation(languages, namespaces, mergeNamespace, addDefaultWording);

		return "var " + varName + " = " + _jucoObjectMapper.writeValueAsString(translation) + ";";
	}

	@Override
	public Map<String, Object> getTranslation(final List<String> languages, final List<String> namespaces,
			final boolean mergeNamespace, final boolean addDefaultWording) {

		// Keyed by main locale; each value is that language's map from namespace to its key/value
		// wording.
		final Map<String, Object> result = new HashMap<>();
		
		// Without a language or a namespace there is nothing to build, so an empty mutable map is
		// returned.
		if (namespaces.isEmpty() || languages.isEmpty())
		{
			return result;
		} else
		{
			// The first namespace is the main one: it receives the default wording and, when
			// mergeNamespace is set, the wording of every other namespace as well.
			final String mainNamespace = namespaces.get(0);

			for (final String language : languages)
			{
				// Only the part before the first hyphen counts, so "de-DE" and "de-AT" both land
				// under "de", and the later of the two replaces the earlier in the result.
				final String mainLocale = getMainLocale(language);
				final Language lng = Language.FROM_STRING.apply(mainLocale);
				// Locales that Language cannot parse are skipped silently, so the result may hold
				// fewer entries than languages were given.
				if (lng == null)
				{
					continue;
				}

				final HashBasedTable<String, String, Object> translationNamespaces = HashBasedTable.create();
				// Reverse order processes the main namespace last. When namespaces share one row,
				// its JSON is merged on top and wins on equal keys. For example, with
				// ["app","common"] and merging, "common" is merged first and "app" values override
				// it.
				for (final String namespace : ImmutableList.copyOf(namespaces).reverse())
				{
					addNamespace(translationNamespaces, lng, namespace, mainNamespace, mergeNamespace, addDefaultWording);
				}
				result.put(mainLocale, translationNamespaces.rowMap());
			}
		}
		return result;
	}

	@Override
	public ImmutableSet<Language> getAvailableLanguages() {

		// Collapses the I18nService's language codes to main locales; "en-US" and "en-GB" become
		// one entry because the result is a set.
		final ImmutableSet.Builder<Language> builder = ImmutableSet.builder();
		for (final String language : _i18nService.getAvailableLanguages()) {
			builder.add(Language.FROM_STRING.apply(getMainLocale(language)));
		}
		return builder.build();
	}

	private void addNamespace(
			final HashBasedTable<String, String, Object> destination, final Language language,
			final String namespace, final String mainNamespace, final boolean mergeNamespace, final boolean addDefaultWording) {

		// With merging, every namespace writes into the main namespace's row; otherwise each
		// namespace keeps its own row.
		final String usedNamespace = mergeNamespace ? mainNamespace : namespace;

		// Tests the source namespace rather than usedNamespace, so the default wording is added
		// once per language even when merging.
		if (addDefaultWording && namespace.equals(mainNamespace))
		{
			final ImmutableMap.Builder<String, Object> dynamicTranslationBuilder = ImmutableMap.builder();
			// Always an empty map here; JSON merged afterwards can still fill "dynamicAttributes"
			// because mergeValues copies it into a mutable map.
			destination.put(usedNamespace, "dynamicAttributes", dynamicTranslationBuilder.build());

			// These puts replace whatever earlier namespaces merged into this row under the same
			// keys. The main namespace's JSON, merged right after, can still extend or override
			// them.
			destination.put(usedNamespace, "roles", rolesTranslation(language));
			destination.put(usedNamespace, "footerPages", footerpagesTranslation(language));
			destination.put(usedNamespace, "terms", termsTranslation(language));
		}

		// Dynamic wording is added before the JSON files so that the files can override it key by
		// key.
		addConnectWording(destination, language, namespace, usedNamespace);
		// The row is a live view of the table, so merging into it writes straight into the table.
		addJsonResources(namespace, language, destination.row(usedNamespace));

	}

	private void addJsonResources(final String namespace, final Language language,
			final Map<String, Object> destination) {

		// The file name is the namespace, an underscore and the language's string form, followed
		// by ".json".
		final String jsonFileName = getJsonFileName(namespace, language);
		
		// The order sets precedence: fallback classpath first, then the main classpath, then the
		// external directory, each overriding equal keys of earlier layers. A missing or broken
		// source adds nothing, because the readers return empty maps.
		mergeIntoDestination(readJsonFromClasspath("locales/fallback", jsonFileName), destination);
		mergeIntoDestination(readJsonFromClasspath("locales", jsonFileName), destination);
		mergeIntoDestination(readJsonFromFile(jsonFileName), destination);
	}

	@Override
	public ImmutableList<URL> getResourceURLs(final List<String> namespaces) {
		// Lists candidate files in the same precedence order that addJsonResources uses, for every
		// namespace and every available language.
		final List<URL> optionalResultList = new ArrayList<>();
		for (final String namespace : namespaces) {
			for (final Language language : getAvailableLanguages())
			{
				final String jsonFileName = getJsonFileName(namespace, language);
				// A classpath lookup yields null when the resource does not exist.
				optionalResultList.add(getJsonClasspathResourceURL("locales/fallback", jsonFileName));
				optionalResultList.add(getJsonClasspathResourceURL("locales", jsonFileName));
				// A file URL is produced whether or not the file exists; it is null only when the
				// URL cannot be formed.
				optionalResultList.add(getJsonFileResourceURL(jsonFileName));
			}
		}
		// Drops the null entries and keeps the order.
		return optionalResultList.stream().filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
	}
	
	@Nonnull
	private File getJsonLocalesDirectory() {
		return new File(Filenames.replaceTildeByUserHome(_localesPath));
	}
	
	@Nonnull
	private String getJsonFileName(String namespace, Language language) {
		return namespace + "_" + language + ".json";
	}
	
	@Nonnull
	private File getJsonFile(String jsonFileName) {
		return new File(getJsonLocalesDirectory(), jsonFileName);
	}
	
	@CheckForNull
	private URL getJsonFileResourceURL(final String jsonFileName) {
		try {
			return getJsonFile(jsonFileName).toURI().toURL();
		} catch (final MalformedURLException e) {
			LOG.error("file url of " + jsonFileName + " is invalid", e);
			return null;
		}
	}

	@CheckForNull
	private URL getJsonClasspathResourceURL(final String path, final String jsonFileName) {
		final String resourceName = path + "/" + jsonFileName;
		// Resolved through the class loader, so the name is relative to the classpath root and
		// carries no leading slash.
		return getClass().getClassLoader().getResource(resourceName);
	}

	@Nonnull
	private Map<String, Object> readJsonFromFile(final String jsonFileName) {
		// Each failure case logs and falls through to an empty map; only a readable regular file
		// with parseable JSON returns its content.
		final File jsonFile = getJsonFile(jsonFileName);
		if (!jsonFile.exists()) {
			LOG.debug("i18n file:" + jsonFile.getAbsolutePath() + " not found!");
		} else if (!jsonFile.isFile()) {
			LOG.debug("i18n file:" + jsonFile.getAbsolutePath() + " is no file!");
		} else if (jsonFile.canRead()) {
			try {
				@SuppressWarnings("unchecked")
				final Map<String, Object> resultMap = _jucoObjectMapper.readValue(jsonFile, Map.class);
				return resultMap;
			} catch (final JsonProcessingException e) {
				LOG.error("i18n file:" + jsonFile.getAbsolutePath() + " has unreadable content!", e);
			} catch (final IOException e) {
				LOG.warn("i18n file:" + jsonFile.getAbsolutePath() + " can't be loaded!", e);
			}
		} else {
			LOG.debug("i18n file:" + jsonFile.getAbsolutePath() + " is not readable!");
		}
		// An empty map makes the missing or unusable file a no-op for mergeIntoDestination.
		return Maps.newHashMap();
	}

	@Nonnull
	private Map<String, Object> readJsonFromClasspath(final String path, final String jsonFileName) {
		final URL jsonResource = getJsonClasspathResourceURL(path, jsonFileName);
		// Unlike a missing file, a missing resource is not logged; it also yields an empty map.
		if (jsonResource != null) {
			try {
				@SuppressWarnings("unchecked")
				final Map<String, Object> resultMap = _jucoObjectMapper.readValue(jsonResource, Map.class);
				return resultMap;
			} catch (final JsonProcessingException e) {
				LOG.error("i18n classpath resource:" + path + "/" + jsonFileName + " has unreadable content!", e);
			} catch (final IOException e) {
				LOG.warn("i18n classpath resource:" + path + "/" + jsonFileName + " can't be loaded!", e);
			}
		}
		return Maps.newHashMap();
	}

	@SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "default case breaks a lot of tests")
	private void addConnectWording(final HashBasedTable<String, String, Object> destination,
			final Language language, final String srcNamespace, final String destNamespace) {

		// Dispatches on the source namespace even when writing into a merged row; namespaces not
		// listed here get no dynamic wording.
		switch (srcNamespace) {
		case CONNECT_PERSON_ROLES:
			// The same roles map as the "roles" default wording, here under the key "personRoles".
			destination.put(destNamespace, "personRoles", rolesTranslation(language));
			break;
		case PROFILE_ATTRIBUTES_DEFAULT:
			// Copies the default attribute translations into the row at top level, replacing equal
			// keys without merging nested maps.
			destination.row(destNamespace).putAll(_profileService.getProfileAttributesDefaultTranslations());
			break;
		case SEARCH_FILTERS:
			// Rebuilt from the current attribute configuration on every call.
			destination.put(destNamespace, "searchFilters", dynamicSearchFiltersTranslations());
			break;
		default:
			break;
		}
	}

	@Nonnull
	private Map<String, Object> dynamicSearchFiltersTranslations() {

		// A flat map of i18next nesting references; a value "$t(key)" makes i18next resolve it to
		// the text of that other key.
		final Map<String,String> result = new HashMap<>();

		final String profileAttributeFilterNameKey = "profileAttributeFilterName";
		final String profileAttributeOptionNameKey = "profileAttributeOptionName";
		final ProfileAttributesConfiguration config = _profileReadWriteDataService.getAttributesConfiguration();
		for (final ProfileSectionConfiguration section : config.getSections())
		{
			for (final ProfileAttributeConfiguration attribute : section.getAttributes())
			{
				// Only facet attributes get filter wording. For example, a facet attribute "city"
				// yields "profileAttributeFilterName_city" mapped to "$t(profileAttribute.city)".
				if (attribute.getSearchable() == ProfileAttributeSearchType.FACET) {
					result.put(profileAttributeFilterNameKey + "_" + attribute.getName(),
							"$t(profileAttribute." + attribute.getName() + ")");

					final ImmutableList<String> values = attribute.getValues();
					if (!CollectionUtil.isEmpty(values))
					{
						for (final String value : values)
						{
							// The key is lowercased but the reference keeps the value's case:
							// "Berlin" gives "profileAttributeOptionName_berlin" mapped to
							// "$t(profileAttribute.Berlin)". Values from different attributes that
							// lowercase alike share one key, and the last one written stays.
							result.put(profileAttributeOptionNameKey + "_" + value.toLowerCase(),
									"$t(profileAttribute." + value + ")");
						}
					}
				}
			}
		}

		// Nesting under "filter" makes the keys reachable as searchFilters.filter.<key> in the
		// namespace.
		return ImmutableMap.of(
				"filter", result
		);
	}

    /**
     *
     * @param translation
     * @param destination
     *
     * combines translation into destination and overrides duplicates
     */
	@SuppressWarnings("unchecked")
	private static void mergeIntoDestination(final Map<String, Object> translation,
			final Map<String, Object> destination) {

	    // A merged null is skipped, so a null value in the source never removes or blanks an
	    // existing entry.
	    for (final Map.Entry<String,Object> entry : translation.entrySet()) {
	        final Object oldValues = destination.get(entry.getKey());
	        final Object merged = mergeValues(oldValues, entry.getValue());
	        if (merged != null) {
	            destination.put(entry.getKey(), merged);
	        }
	    }
	}

    @CheckForNull
    private static Object mergeValues(@Nullable final Object oldValues, @Nullable final Object newValues) {
        // When both values are maps, the new entries are merged recursively into a copy of the old
        // map. Any other pairing replaces the old value with the new one.
        if (oldValues == null) {
            return newValues; // just overwrite the value.
        }

        // Example: old {a:1, b:{x:1}} merged with new {b:{y:2}} gives {a:1, b:{x:1, y:2}}; if the
        // new b were a string, it would replace the whole nested map.
        if ((newValues instanceof Map<?,?>) && (oldValues instanceof Map<?,?>)) {
            final Map<String,Object> newValuesMap = (Map<String,Object>) newValues;
            // a copy: the old map may be one of the immutable maps of the service wording
            final Map<String,Object> oldValuesMap = new HashMap<>((Map<String,Object>) oldValues);

            for (final Map.Entry<String,Object> entry : newValuesMap.entrySet()) {
                final Object oldSubValues = oldValuesMap.get(entry.getKey());
                final Object merged = mergeValues(oldSubValues, entry.getValue());
                if (merged != null) {
                    oldValuesMap.put(entry.getKey(), merged);
                }
            }

            // Returns the new map and leaves the old map untouched.
            return oldValuesMap;

        } else {
            return newValues; // just overwrite the value.
        }
    }

	@Nonnull
	private static String getMainLocale(final String language) {
		// Keeps the text before the first hyphen; a string without a hyphen, such as "fr", comes
		// back unchanged.
		return language.split("-")[0];
	}
}
