/*
 * Sends a greeting mail to each newly created person after an import run. process walks the
 * imported models one by one. For each new person it loads body and subject FreeMarker templates
 * from the classpath, chosen by the person's language, and builds the template data through the
 * inner visitor, which turns each import model type into a UserData with an activation link. It
 * then renders both templates and hands the result to the mail manager. Persons that already
 * existed are only logged, and template loading or rendering errors are logged so the remaining
 * persons are still handled.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Strings;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.migration.shared.server.model.UserData;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.model.DBPerson;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Sends an email to the newly created users.
 *
 */
@ParametersAreNonnullByDefault
public class NewUserGreetingImportPostProcessor implements ImportPostProcessor<PersonImportModel<?>> {
	/**
	 * Writes to the import log constant of PersonImportService, so greeting results appear next to
	 * the other import entries.
	 */
	private static final Logger LOGGER = PersonImportService.IMPORT_LOG;
	private final MailManager _mailManager;
	private final ServerUrlUtil _serverUrlUtil;
	private final RegistrationService _registrationService;
	private final InternalLinkService _internalLinkService;

	@Autowired
	public NewUserGreetingImportPostProcessor(@Qualifier("mailManager") MailManager mailManager,
			ServerUrlUtil serverUrlUtil,
			RegistrationService registrationService,
			InternalLinkService internalLinkService) {

		_mailManager = mailManager;
		_serverUrlUtil = serverUrlUtil;
		_registrationService = registrationService;
		_internalLinkService = internalLinkService;
	}

	/**
	 * Converts the different {@link PersonImportModel} types into {@link UserData}, which is used for the mail template
	 * data
	 *
	 */
	private class UserDataFactory implements PersonImportModelVisitor<UserData> {
		/**
		 * Used only to generate the activation link; the outer class passes its own registration
		 * service in.
		 */
		private final RegistrationService _service;

		protected UserDataFactory(@Nonnull RegistrationService service) {
			_service = service;
		}

		@Override
		public UserData visitCSVPersonImportModel(CSVPersonImportModel importModel) {
			return createUserData(importModel.getPerson(), importModel.getPlainPassword());
		}

		@Override
		public UserData visitLDAPPersonImportModel(LDAPPersonImportModel importModel) {
			// LDAP models provide no plain password, so the template data gets null for it.
			return createUserData(importModel.getPerson(), null);
		}

		@Override
		public UserData visitDatabasePersonImportModel(DatabasePersonImportModel importModel) {
			return createUserData(importModel.getPerson(), importModel.getPlainPassword());
		}

		@Override
		public UserData visitGenericPersonImportModel(GenericPersonImportModel importModel) {
			return createUserData(importModel.getPerson(), importModel.getPlainPassword());
		}

		@Nonnull
		private UserData createUserData(@Nonnull final DBPerson person, @Nullable final String password) {
			// The activation link from the registration service gets host and context path added,
			// so the mail holds a full URL rather than a path.
			return new UserData(person.getFullName(), person.getFirstName(), person.getLastName(), person.getTitle(),
					person.getAdditionalTitle(), person.getEmail(), password,
					_internalLinkService.addHostWithContextPath(_service.generateActivationLink(person)));
		}
	}

	@Override
	public void process(final List<? extends PersonImportModel<?>> importedPerson,
			final ImportUpdateEventCollector importUpdateEventCollector) {
		// Each model is handled on its own; a template error for one person is caught inside
		// processSingleModel and does not stop the loop.
		for (final PersonImportModel<?> personImportModel : importedPerson) {
			processSingleModel(personImportModel);
		}
	}

	private void processSingleModel(final PersonImportModel<?> importedPerson) {
		final DBPerson person = importedPerson.getPerson();

		// Persons that were updated rather than created get no mail, only a log entry.
		if (!importedPerson.isNew()) {
			LOGGER.info("Only send emails to newly created persons. Skipping this person {}", person.getEmail());
			return;
		}

		try {
			// A new FreeMarker configuration is built for every person; templates are loaded
			// through this class from the /etc/ folder on the classpath.
			final Configuration cfg = new Configuration();
			cfg.setObjectWrapper(new DefaultObjectWrapper());
			cfg.setClassForTemplateLoading(this.getClass(), "/etc/");

			// Both templates get the person's language id as locale; with no language,
			// createTemplate falls back to the plain template name.
			final Template body = createTemplate(cfg, "notification_new_user_body.ftl", person.getLanguageId());
			final Template subject = createTemplate(cfg, "notification_new_user_subject.ftl", person.getLanguageId());

			final Map<String, Object> root = new HashMap<>();
			// The visitor dispatches on the concrete model type, so CSV, database and generic
			// models supply a password and LDAP models do not.
			final UserData user = importedPerson.accept(new UserDataFactory(_registrationService));
			root.put("user", user);
			// The templates see two variables: user, holding the UserData, and url, holding the
			// system domain prefix.
			root.put("url", _serverUrlUtil.getSystemDomainPrefix());

			final Writer bodyWriter = new StringWriter();
			body.process(root, bodyWriter);

			final Writer subjectWriter = new StringWriter();
			subject.process(root, subjectWriter);

			// The mail is sent only after both templates rendered, so a template failure sends
			// nothing for that person.
			_mailManager
					.sendMail(person, subjectWriter.toString(), bodyWriter.toString(), MailType.IMPORTED_USER_GREETING);
			LOGGER.info("Successfully sent email to new user {}", person.getEmail());

		} catch (IOException e) {
			// Template errors are logged and not rethrown, so the import run continues with the
			// next person.
			LOGGER.error("Error loading template file", e);
		} catch (TemplateException e) {
			LOGGER.error("Error processing template", e);
		}
	}

	@Nonnull
	private Template createTemplate(final Configuration cfg, final String templateName, @Nullable final String serverLocale)
			throws IOException {
		// A language id such as "de" becomes new Locale("de"), and FreeMarker then looks for a
		// localized file such as notification_new_user_body_de.ftl before the plain one; a null or
		// empty id uses the default lookup.
		if (!Strings.isNullOrEmpty(serverLocale)) {
			return cfg.getTemplate(templateName, new Locale(serverLocale));
		}
		return cfg.getTemplate(templateName);
	}
}
