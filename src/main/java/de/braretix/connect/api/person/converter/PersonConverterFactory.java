/*
 * Maps a PersonTeaserModel to the API Person model, offered both as a direct convert method and as
 * a Function. The teaser's logo supplies both image URLs through UrlService. Only constructor
 * fields are set, so birthday, email, titles and the attributes link stay at whatever Person
 * defaults to.
 */
package de.braretix.connect.api.person.converter;

import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PersonConverterFactory {

	@Autowired
	private UrlService _urlService;

	public Function<PersonTeaserModel, Person> converter() {
		return this::convert;
	}

	public Person convert(final PersonTeaserModel teaser) {
		return new Person(
			teaser.getId().asProfileId(),
			teaser.getFullName(),
			teaser.getFirstname(),
			teaser.getLastname(),
			_urlService.getUserImageUrl(teaser.getLogo()),
			_urlService.getUserImageUrlPattern(teaser.getLogo()),
			teaser.getLanguageId(),
			null,
			true,
			teaser.isActive(),
			teaser.isBlocked(),
			teaser.isDeleted()
		);
	}
}
