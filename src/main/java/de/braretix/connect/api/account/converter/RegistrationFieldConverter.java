/*
 * Builds the ordered list of registration form tabs for one language from registration field data:
 * a base data tab from the static attributes, a profile attributes tab from the configured
 * sections, and a terms tab driven by settings. transform fetches the localized messages and the
 * profile attribute translation map once and hands them to three helpers. Each helper returns an
 * Optional tab that is absent when it would hold no fields, and only present tabs are collected,
 * in that fixed order. Nested transformers turn section and attribute configurations into register
 * sections and fields, translating names through the map.
 */
package de.braretix.connect.api.account.converter;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.account.model.register.AbstractSelectRegisterPersonField.RegisterPersonChoice;
import de.braretix.connect.api.account.model.register.CheckboxRegisterPersonField;
import de.braretix.connect.api.account.model.register.DateRegisterPersonField;
import de.braretix.connect.api.account.model.register.EmailRegisterPersonField;
import de.braretix.connect.api.account.model.register.PasswordRegisterPersonField;
import de.braretix.connect.api.account.model.register.RegisterPersonField;
import de.braretix.connect.api.account.model.register.RegisterPersonSection;
import de.braretix.connect.api.account.model.register.RegisterPersonTab;
import de.braretix.connect.api.account.model.register.SingleSelectRegisterPersonField;
import de.braretix.connect.api.account.model.register.TextRegisterPersonField;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ParametersAreNonnullByDefault
@Component
public class RegistrationFieldConverter {
	/**
	 * Used only to report static attributes whose name has no matching field type.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(RegistrationFieldConverter.class);
	/**
	 * Decides whether the terms tab gets its two checkboxes.
	 */
	private final Settings _settings;
	private final ProfileAttributeTranslationService _profileAttributeTranslationService;
	private final I18nService _i18nService;

	@ParametersAreNonnullByDefault
	private static final class ToRegisterFieldTransformer
	extends NullPermeableFunction<ProfileAttributeConfiguration, RegisterPersonField> {
		/**
		 * Maps attribute names, section names and choice values to display text; any key missing
		 * from it is shown as the key itself.
		 */
		private final ImmutableMap<String, String> _profileAttributeTranslations;
		/**
		 * Built once per transformer and reused for every choice of every select attribute it
		 * converts.
		 */
		private final Function<String, RegisterPersonChoice> _toRegisterChoiceTransformer;

		public ToRegisterFieldTransformer(final ImmutableMap<String, String> profileAttributeTranslations) {
			_profileAttributeTranslations = profileAttributeTranslations;
			_toRegisterChoiceTransformer = new NullPermeableFunction<String, RegisterPersonChoice>() {

				@Override
				protected RegisterPersonChoice applySafe(final String value) {
					// The raw value stays the choice's value and only the label is translated,
					// e.g. "blue" with no map entry gets the label "blue".
					return new RegisterPersonChoice(value, translate(value));
				}

			};
		}

		@Nonnull
		private String translate(final String key) {
			// Lookup with fallback: with the map {"shoeSize" -> "Shoe size"}, "shoeSize" yields
			// "Shoe size" and "hobby" yields "hobby".
			final String translation = _profileAttributeTranslations.get(key);
			return translation != null ? translation : key;
		}

		@Override
		protected RegisterPersonField applySafe(final ProfileAttributeConfiguration attribute) {
			final ProfileAttributeType attributeType = attribute.getType();
			// SELECT and CHECKRADIO both become single-select fields with their choice lists;
			// every other type becomes a text field limited by the attribute's max length.
			// BooleanUtils.isTrue treats a null required flag as not required.
			if (attributeType == ProfileAttributeType.SELECT || attributeType == ProfileAttributeType.CHECKRADIO) {
				return new SingleSelectRegisterPersonField(attribute.getName(), translate(attribute.getName()),
						BooleanUtils.isTrue(attribute.isRequired()), transformChoices(attribute), true);
			} else {
				return new TextRegisterPersonField(attribute.getName(), translate(attribute.getName()),
						BooleanUtils.isTrue(attribute.isRequired()), attribute.getMaxLength(), null);
			}
		}

		@Nonnull
		private ImmutableList<RegisterPersonChoice> transformChoices(final ProfileAttributeConfiguration attribute) {
			final ImmutableList<String> values = attribute.getValues();
			// A missing or empty value list yields a select field with no choices rather than a
			// failure.
			if (values == null || values.isEmpty()) {
				return ImmutableList.of();
			} else {
				// Choices keep the order of the configured values.
				return FluentIterable.from(values).transform(_toRegisterChoiceTransformer).toList();
			}
		}
	}

	@ParametersAreNonnullByDefault
	private static final class ToRegisterSectionTransformer
	extends NullPermeableFunction<ProfileSectionConfiguration, RegisterPersonSection> {
		private final ImmutableMap<String, String> _profileAttributeTranslations;
		/**
		 * Built from the same translation map, so section titles and field labels use one
		 * translation source.
		 */
		private final ToRegisterFieldTransformer _toRegisterFieldTransformer;

		public ToRegisterSectionTransformer(final ImmutableMap<String, String> profileAttributeTranslations) {
			_profileAttributeTranslations = profileAttributeTranslations;
			_toRegisterFieldTransformer = new ToRegisterFieldTransformer(profileAttributeTranslations);
		}

		@Override
		protected RegisterPersonSection applySafe(final ProfileSectionConfiguration section) {
			// Each configured attribute yields one field, in the section's attribute order.
			final ImmutableList<RegisterPersonField> fields = FluentIterable.from(section.getAttributes())
					.transform(_toRegisterFieldTransformer).toList();
			return new RegisterPersonSection(section.getName(), translate(section.getName()), fields);
		}

		@Nonnull
		private String translate(final String key) {
			// Same fallback as the field transformer: an untranslated section name is used as its
			// own title.
			final String translation = _profileAttributeTranslations.get(key);
			return translation != null ? translation : key;
		}
	}

	@ParametersAreNonnullByDefault
	@Autowired
	public RegistrationFieldConverter(final Settings settings,
			final ProfileAttributeTranslationService profileAttributeTranslationService,
			final I18nService i18nService) {
		super();
		_settings = settings;
		_profileAttributeTranslationService = profileAttributeTranslationService;
		_i18nService = i18nService;
	}
	
	@Nonnull
	public ImmutableList<RegisterPersonTab> transform(final RegistrationFields fields, final String language) {
		// Both lookups happen once per call and are shared by all three tab builders.
		final LocalizedMessages localizedMessages = _i18nService.getLocalizedMessages(language);
		final ImmutableMap<String, String> profileAttributeTranslations = _profileAttributeTranslationService.getProfileAttributeTranslations(language);
		final Builder<RegisterPersonTab> tabs = ImmutableList.builder();
		// Tabs are added in a fixed order: base data, profile attributes, terms. An absent
		// Optional contributes an empty set, e.g. no static fields, one section and no terms
		// settings yields a single profile tab.
		tabs.addAll(transformStaticTab(fields.getStaticAttributes(), fields.getInvitedEmailAddress(), localizedMessages).asSet());
		tabs.addAll(transformProfileAttributes(fields.getProfileAttributeSections(), profileAttributeTranslations).asSet());
		tabs.addAll(transformTermsTab(localizedMessages).asSet());
		return tabs.build();
	}

	@Nonnull
	private Optional<RegisterPersonTab> transformProfileAttributes(final ImmutableList<ProfileSectionConfiguration> sections,
			final ImmutableMap<String, String> profileAttributeTranslations) {
		// Without configured sections no profile tab is produced at all.
		if (sections.isEmpty()) {
			return Optional.absent();
		}
		final ImmutableList<RegisterPersonSection> registerSections = FluentIterable.from(sections).transform(
				new ToRegisterSectionTransformer(profileAttributeTranslations)).toList();
		// The tab id and title are the same literal and are not localized.
		return Optional.of(new RegisterPersonTab("profileAttributesTab", "profileAttributesTab", registerSections));
	}

	@Nonnull
	private Optional<RegisterPersonTab> transformStaticTab(final ImmutableList<StaticRegistrationAttribute> staticAttributes,
			final String invitedEmailAddress, final LocalizedMessages localizedMessages) {
		final Builder<RegisterPersonField> builder = ImmutableList.builder();
		// Each static attribute contributes zero or one field, in the given order.
		for (final StaticRegistrationAttribute attribute : staticAttributes) {
			builder.addAll(transformStaticAttribute(attribute, invitedEmailAddress, localizedMessages).asSet());
		}

		final ImmutableList<RegisterPersonField> result = builder.build();
		// If no attribute produced a field, e.g. when only terms attributes were given, the base
		// data tab is left out.
		if (result.isEmpty()) {
			return Optional.absent();
		}
		// The localized basic data title serves as both the section title and the tab title.
		final String title = localizedMessages.profileConstants().basicData();
		final RegisterPersonSection section = new RegisterPersonSection("baseDataSection", title, result);
		return Optional.of(new RegisterPersonTab("baseDataTab", title, ImmutableList.of(section)));
	}

	@Nonnull
	private Optional<RegisterPersonTab> transformTermsTab(final LocalizedMessages localizedMessages) {
		final Builder<RegisterPersonField> builder = ImmutableList.builder();
		// Each setting adds its own checkbox independently, so the tab may hold zero, one or two
		// fields.
		if (_settings.isTermsAcceptanceRequired()) {
			builder.add(new CheckboxRegisterPersonField("person.terms",
					localizedMessages.profileConstants().readedAndAcceptTerms(), true, true));
		}
		if (_settings.isAdditionalTermsAcceptanceRequired()) {
			builder.add(new CheckboxRegisterPersonField("person.additionalTerms",
					localizedMessages.profileConstants().additionalTermsAccepted(), true, true));
		}
		final ImmutableList<RegisterPersonField> fields = builder.build();
		// With both settings off no terms tab is produced.
		if(fields.isEmpty()) {
			return Optional.absent();
		}
		// The localized terms title is used for both the section and the tab.
		final String title = localizedMessages.profileConstants().termsTabAndSectionTitle();
		final RegisterPersonSection section = new RegisterPersonSection("termsSection", title, fields);
		return Optional.of(new RegisterPersonTab("termsTab", title, ImmutableList.of(section)));
	}

	@Nonnull
	private Optional<? extends RegisterPersonField> transformStaticAttribute(final StaticRegistrationAttribute attribute,
			final String invitedEmailAddress, final LocalizedMessages localizedMessages) {
		final String attributeName = attribute.getName();
		// Dispatch is on the exact attribute name string; a name with different case or spelling
		// falls through to the error branch.
		if (attributeName.equals("person.title")) {
			return textField(attribute, localizedMessages.profileConstants().title());
		} else if (attributeName.equals("person.additionalTitle")) {
			return textField(attribute, localizedMessages.profileConstants().additionalTitle());
		} else if (attributeName.equals("person.firstname")) {
			return textField(attribute, localizedMessages.profileConstants().firstName());
		} else if (attributeName.equals("person.lastname")) {
			return textField(attribute, localizedMessages.profileConstants().lastName());
		} else if (attributeName.equals("person.birthday")) {
			// Birthday becomes a date field; it has no max length.
			return Optional.of(new DateRegisterPersonField(attributeName, localizedMessages.profileConstants().birthday(),
					attribute.isRequired()));
		} else if (attributeName.equals("person.email")) {
			// Only the email field receives the invited email address.
			return Optional.of(new EmailRegisterPersonField(attributeName, localizedMessages.profileConstants().email(),
					attribute.isRequired(), attribute.getMaxLength(), invitedEmailAddress));
		} else if (attributeName.equals("person.password")) {
			// The password label comes from the basic constants, not the profile constants used by
			// the other fields.
			return Optional.of(new PasswordRegisterPersonField(attributeName, localizedMessages.basicConstants().password(),
					attribute.isRequired(), attribute.getMaxLength()));
		} else if (attributeName.equals("person.terms") || attributeName.equals("person.additionalTerms")) {
			// terms checkboxes are built in their own tab
			return Optional.absent();
		} else {
			// Unknown names are logged and skipped, so the rest of the form is still built.
			LOG.error("type {} of static field is not implemented, omitting the field.", attribute);
			return Optional.absent();
		}
	}
	
	@Nonnull
	private static Optional<TextRegisterPersonField> textField(final StaticRegistrationAttribute attribute, final String label) {
		// Shared by the title, additional title, first name and last name attributes, which differ
		// only in label.
		return Optional.of(new TextRegisterPersonField(attribute.getName(), label,
				attribute.isRequired(), attribute.getMaxLength(), null));
	}

}
