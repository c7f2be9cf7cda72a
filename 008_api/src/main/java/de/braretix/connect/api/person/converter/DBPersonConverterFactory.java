/*
 * Builds mapping functions that turn a stored DBPerson into the API's Person or CurrentPerson
 * model. Both returned lambdas take the id and image URLs through UrlService and call the
 * constructor. They then pass the result to fillExtraPersonFields for the remaining setters.
 * Because that helper reads the servlet request being served when a lambda is applied, the lambdas
 * must run on a thread handling a web request, not merely where they were obtained.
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
     * Each call returns a fresh lambda, which can be reused for many records, for example as a
     * stream mapping step.
     */
    public Function<de.braretix.onx.person.model.DBPerson, Person> converterToPerson() {
        return dbPerson -> {
            final ProfileId personId = dbPerson.getId().asProfileId();
            final String imageUrl = _urlService.getUserImageUrl(dbPerson.getImage());
            final String imageUrlPattern = _urlService.getUserImageUrlPattern(dbPerson.getImage());

            final Person result = new Person(personId, dbPerson.getFullName(), dbPerson.getFirstName(), dbPerson.getLastName(), imageUrl, imageUrlPattern, dbPerson.getLanguageId(), null, true, dbPerson.isActive(),
                                             dbPerson.isBlocked(), dbPerson.isDeleted());
            fillExtraPersonFields(result, dbPerson);
            return result;
        };
    }

    /**
     * The tenantId is captured once and copied into every CurrentPerson this converter produces,
     * null included, while the terms acceptance status is computed per record from the settings
     * and the stored person.
     */
    public Function<de.braretix.onx.person.model.DBPerson, CurrentPerson> converterToCurrentPerson(final @Nullable TenantId tenantId) {
        return dbPerson -> {
            final ProfileId personId = dbPerson.getId().asProfileId();
            final String imageUrl = _urlService.getUserImageUrl(dbPerson.getImage());
            final String imageUrlPattern = _urlService.getUserImageUrlPattern(dbPerson.getImage());

            final CurrentPerson result = new CurrentPerson(personId, tenantId, dbPerson.getFullName(), dbPerson.getFirstName(), dbPerson.getLastName(), imageUrl, imageUrlPattern, dbPerson.getLanguageId(), null, true,
                                                           dbPerson.isActive(), dbPerson.isBlocked(), dbPerson.isDeleted(), CurrentPerson.TermsAcceptanceStatus.getStatus(_settings, dbPerson));
            fillExtraPersonFields(result, dbPerson);
            return result;
        };
    }

    /**
     * Shared by both converters, so any field added here appears on Person and CurrentPerson
     * alike.
     */
    private void fillExtraPersonFields(final Person result, final DBPerson dbPerson) {
        final ProfileId personId = dbPerson.getId().asProfileId();
        // The base is the URI of the request currently being served, so the link lands beneath
        // whatever endpoint triggered the conversion.
        final String basePath = ServletUriComponentsBuilder.fromCurrentRequestUri().build().toUriString();
        final String dynamicAttributesUrl = UriComponentsBuilder.fromHttpUrl(Strings.nullToEmpty(basePath) + "/{id}/attributes")
            .buildAndExpand(personId.asString())
            .toUriString();

        result.setBirthday(dbPerson.getBirthday());
        result.setDynamicAttributesResourceUrl(dynamicAttributesUrl);
        result.setEmail(dbPerson.getEmail());
        result.setTitle(dbPerson.getTitle());
        result.setAdditionalTitle(dbPerson.getAdditionalTitle());
        }
}
