package de.braretix.connect.api.account.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.account.model.Registration;
import de.braretix.connect.api.account.model.Registration.BaseDataSection;
import de.braretix.connect.api.account.model.Registration.RegistrationDynamicAttributeSectionModel;
import de.braretix.connect.api.account.model.Registration.RegistrationDynamicAttributeTabModel;
import de.braretix.connect.api.account.model.Registration.TermsSection;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileValidationErrorCode;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns the registration form body (tabs of sections of fields, as built by
 * RegistrationFieldConverter) into the business RegistrationModel. The base-data section fills the
 * static fields, the terms section the two flags, and every other tab holds profile attribute
 * sections, which become one ProfileAttributeBlock per section name. The tenant is set by the
 * caller; the field rules themselves are checked by the RegistrationService.
 */
@ParametersAreNonnullByDefault
@Component
public class RegistrationFormModelConverter {

	private final ProfileService _profileService;

	@Autowired
	public RegistrationFormModelConverter(final ProfileService profileService) {
		_profileService = profileService;
	}

	/**
	 * @throws RegistrationValidationException if a profile attribute field names an attribute that
	 *             registration does not offer (its type is then unknown)
	 */
	@Nonnull
	public RegistrationModel transform(final Registration registration) throws RegistrationValidationException {
		final RegistrationModel result = new RegistrationModel();
		final BaseDataSection baseData = registration.getBaseDataSection();
		if (baseData != null) {
			result.setTitle(baseData.getTitle());
			result.setAdditionalTitle(baseData.getAdditionalTitle());
			result.setFirstname(baseData.getFirstname());
			result.setLastname(baseData.getLastname());
			result.setBirthday(baseData.getBirthday());
			result.setEmail(baseData.getEmail());
			result.setPassword(baseData.getPassword());
		}
		final TermsSection terms = registration.getTermsSection();
		if (terms != null) {
			result.setTermsAccepted(terms.isTermsAccepted());
			result.setAdditionalTermsAccepted(terms.isAdditionalTermsAccepted());
		}
		result.setProfileAttributes(transformProfileAttributes(registration.getTabs()));
		return result;
	}

	@Nonnull
	private ImmutableMap<String, ProfileAttributeBlock> transformProfileAttributes(
			final Map<String, RegistrationDynamicAttributeTabModel> tabs) throws RegistrationValidationException {
		if (tabs.isEmpty()) {
			return ImmutableMap.of();
		}
		final ProfileAttributesConfiguration configuration = _profileService.getAttributesConfigurationForRegistration(null);
		final ImmutableMap.Builder<String, ProfileAttributeBlock> blocks = ImmutableMap.builder();
		final ImmutableListMultimap.Builder<String, String> errors = ImmutableListMultimap.builder();
		for (final RegistrationDynamicAttributeTabModel tab : tabs.values()) {
			for (final Map.Entry<String, RegistrationDynamicAttributeSectionModel> section : tab.getSections().entrySet()) {
				final ImmutableList.Builder<ProfileAttribute> attributes = ImmutableList.builder();
				for (final Map.Entry<String, JsonNode> field : section.getValue().getFields().entrySet()) {
					final ProfileAttributeConfiguration attributeCfg = configuration.getAttributeByName(field.getKey());
					if (attributeCfg == null) {
						errors.put(field.getKey(), ProfileValidationErrorCode.ATTRIBUTE_NOT_EXISTS.getCode());
					} else {
						attributes.add(new ProfileAttribute(field.getKey(), attributeCfg.getType(), toValues(field.getValue())));
					}
				}
				blocks.put(section.getKey(), new ProfileAttributeBlock(null, attributes.build()));
			}
		}
		final ImmutableListMultimap<String, String> errorMap = errors.build();
		if (!errorMap.isEmpty()) {
			throw new RegistrationValidationException(errorMap);
		}
		return blocks.buildKeepingLast();
	}

	/**
	 * A field holds one value or an array of values; null and empty texts give no value.
	 */
	@Nonnull
	private static ImmutableList<String> toValues(final JsonNode node) {
		final ImmutableList.Builder<String> values = ImmutableList.builder();
		for (final JsonNode value : node.isArray() ? node : ImmutableList.of(node)) {
			if (!value.isNull() && !value.asText().isEmpty()) {
				values.add(value.asText());
			}
		}
		return values.build();
	}
}
