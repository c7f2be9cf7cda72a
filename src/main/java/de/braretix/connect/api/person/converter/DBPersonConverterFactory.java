/*
 * Supplies functions that map a DBPerson to the API's Person or CurrentPerson model. Both
 * converters take the id and two image URLs from UrlService, call the model constructor, and then
 * run fillExtraPersonFields to set the birthday, email, titles and a link to the person's
 * attributes. The link is built from the URI of the request being served, so the functions must
 * run on a thread bound to a servlet request.
 */
package de.braretix.connect.api.person.converter;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Strings;

import de.braretix.connect.api.person.model.CurrentPerson;
import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class DBPersonConverterFactory {

	@Autowired
	private UrlService _urlService;
	@Autowired
	private Settings _settings;

	/**
	 * Each call returns a new lambda, which uses the injected UrlService when it is applied, not
	 * when it is created.
	 */
	public Function<DBPerson, Person> converterToPerson() {
		return dbPerson -> {
			final ProfileId personId = dbPerson.getId().asProfileId();
			final String imageUrl = _urlService.getUserImageUrl(dbPerson.getImage());
			final String imageUrlPattern = _urlService.getUserImageUrlPattern(dbPerson.getImage());

			// The literal null and true are the same for every person; all other arguments come
			// straight from dbPerson or UrlService.
			final Person result = new Person(
				personId,
				dbPerson.getFullName(),
				dbPerson.getFirstName(),
				dbPerson.getLastName(),
				imageUrl,
				imageUrlPattern,
				dbPerson.getLanguageId(),
				null,
				true,
				dbPerson.isActive(),
				dbPerson.isBlocked(),
				dbPerson.isDeleted()
			);
			fillExtraPersonFields(result, dbPerson);
			return result;
		};
	}

	/**
	 * tenantId may be null and is captured once, so every person converted by the returned
	 * function gets the same tenant. The terms acceptance status, by contrast, is worked out per
	 * person from the injected Settings.
	 */
	public Function<DBPerson, CurrentPerson> converterToCurrentPerson(final @Nullable TenantId tenantId) {
		return dbPerson -> {
			final ProfileId personId = dbPerson.getId().asProfileId();
			final String imageUrl = _urlService.getUserImageUrl(dbPerson.getImage());
			final String imageUrlPattern = _urlService.getUserImageUrlPattern(dbPerson.getImage());

			final CurrentPerson result = new CurrentPerson(
				personId,
				tenantId,
				dbPerson.getFullName(),
				dbPerson.getFirstName(),
				dbPerson.getLastName(),
				imageUrl,
				imageUrlPattern,
				dbPerson.getLanguageId(),
				null,
				true,
				dbPerson.isActive(),
				dbPerson.isBlocked(),
				dbPerson.isDeleted(),
				CurrentPerson.TermsAcceptanceStatus.getStatus(_settings, dbPerson)
			);
			fillExtraPersonFields(result, dbPerson);
			return result;
		};
	}

	/**
	 * Runs after construction in both converters and sets values the constructors do not take;
	 * personId is derived again here rather than passed in.
	 */
	private void fillExtraPersonFields(final Person result, final DBPerson dbPerson) {
		final ProfileId personId = dbPerson.getId().asProfileId();
		// This is the scheme, host, port and path of the current request, without the query, so a
		// request to /persons?page=2 gives a base that ends in /persons.
		final String basePath = ServletUriComponentsBuilder
			.fromCurrentRequestUri()
			.build().toUriString();

		// path() appends to the base path and {id} is filled with the id string, so for id 42 the
		// base above becomes /persons/42/attributes.
		final String dynamicAttributesUrl = UriComponentsBuilder
			.fromUriString(Strings.nullToEmpty(basePath))
			.path("/{id}/attributes")
			.buildAndExpand(personId.asString())
			.toUriString();

		result.setBirthday(dbPerson.getBirthday());
		result.setDynamicAttributesResourceUrl(dynamicAttributesUrl);
		result.setEmail(dbPerson.getEmail());
		result.setTitle(dbPerson.getTitle());
		result.setAdditionalTitle(dbPerson.getAdditionalTitle());
	}
}
