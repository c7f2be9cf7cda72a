/*
 * Accepts a multipart upload of CSV files and runs the person import on them. After permission and
 * configuration checks, each uploaded part has its extension and charset checked, is moved to the
 * tenant's import path, and is imported, with the statistics merged. Every part is moved to the
 * same path, so the parts are handled strictly one after another. On success the uploader is
 * mailed the result and gets it as JSON. Every failure ends the request with a 400 whose
 * ImportResponse holds only a message.
 */
package de.braretix.connect.api.csvimport;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.impl.ImportFilenameUtil;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResponse;
import de.braretix.permission.client.model.Role;

import io.swagger.v3.oas.annotations.Hidden;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.jspecify.annotations.Nullable;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Controller for uploading the CSV import data and triggering the import through the
 * {@link PersonImportService}.
 */
@RestController
@Hidden
public class CSVImportUploadController {

	private static final Logger LOG = LoggerFactory.getLogger(CSVImportUploadController.class);

	private static final String CSV_EXTENSION = "csv";

	/**
	 * Null when no bean named "csvPersonImportDataProvider" exists; uploads are then refused with
	 * a 400.
	 */
	private final @Nullable CSVImportDataProvider _csvImportDataProvider;

	/**
	 * Null when no bean named "personImportService" exists; uploads are then refused with a 400.
	 */
	private final @Nullable PersonImportService _personImportService;

	private final Clock _clock;

	private final I18nService _i18nService;

	private final ImportResultMailService _mailService;

	public CSVImportUploadController(
			@Nullable
			@Autowired(required = false)
			@Qualifier("csvPersonImportDataProvider")
			final CSVImportDataProvider csvImportDataProvider,
			@Nullable
			@Autowired(required = false)
			@Qualifier("personImportService")
			final PersonImportService personImportService,
			final Clock clock,
			final I18nService i18nService,
			final ImportResultMailService mailService
	) {
		_csvImportDataProvider = csvImportDataProvider;
		_personImportService = personImportService;
		_clock = clock;
		_i18nService = i18nService;
		_mailService = mailService;
	}

	@PostMapping(value = "/import/csv-upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE,
			produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<ImportResponse> uploadCSV(
			@AuthorizedContext final AuthorizationContext authContext,
			final MultipartHttpServletRequest request
	) {

		TenantId tenantId = authContext.getTenantId();
		ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());
		// Superadmins may upload for any tenant they act in; others need MANAGE on their own
		// tenant. Using may() turns a refusal into the same 400 ImportResponse as every other
		// error.
		if (!authContext.may(Role.SUPERADMIN) && !authContext.may(tenantId, StaticPermissionAction.MANAGE)) {
			return importErrorResponse(translations.noPermissionToUploadImportFile());
		}
		if (_csvImportDataProvider == null) {
			return importErrorResponse(translations.csvDataProviderNotConfigured());
		}
		if (_personImportService == null) {
			return importErrorResponse(translations.personImportServiceNotConfigured());
		}
		if (!_personImportService.isEnabled()) {
			return importErrorResponse(translations.personImportServiceNotEnabled());
		}
		// Statistics start at the current clock time and are merged with each file's import
		// result.
		ImportStatistics statistics = new ImportStatistics(_clock.now());
		final Iterator<String> fileNames = request.getFileNames();
		// When the request has no files, the loop is skipped and the caller still gets a 200 and a
		// mail with the empty starting statistics.
		while (fileNames.hasNext()) {
			try {
				final MultipartFile multipart = request.getFile(fileNames.next());
				// A missing part throws NullPointerException, which neither catch below handles.
				Objects.requireNonNull(multipart);
				String errorMessage = checkFile(multipart, translations);
				if (errorMessage == null) {
					// The same path that CSVImportController.downloadCSV reads, so each later part
					// overwrites the one before.
					String fileName = ImportFilenameUtil.getFilenameForTenant(
							tenantId,
							_csvImportDataProvider.getCsvFilename()
					);
					FileUtils.moveMultipartFile(multipart, new File(fileName), false, _clock);
					ImportSettings importSettings = new ImportSettings(tenantId, true);
					statistics = statistics.merge(_personImportService.importPersons(importSettings));
				} else {
					// The first invalid file ends the request: files before it are already
					// imported, and no mail is sent.
					return importErrorResponse(errorMessage);
				}
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				return importErrorResponse(translations.couldNotSaveFile());
			} catch (ImportException e) {
				LOG.error(e.getMessage(), e);
				return importErrorResponse(e.getMessage());
			}
		}
		_mailService.sendImportResult(authContext.getUserId(), statistics);
		// On success the error field is null; on failure importErrorResponse leaves the result
		// null instead.
		return ResponseEntity.ok().body(new ImportResponse(statistics.toImportResult(), null));
	}

	@VisibleForTesting
	static boolean isCharsetSupported(final MultipartFile multipart) throws IOException {
		String s;
		try (InputStream in = multipart.getInputStream()) {
			s = UniversalDetector.detectCharset(in);
		}
		if (s == null) {
			return true;
		}
		return Charset.isSupported(s);
	}

	private @Nullable String checkFile(final MultipartFile multipart, final ImportMessages translations)
			throws IOException {
		// The check is case-sensitive and looks only at the name: "data.CSV" and a part with no
		// original filename are rejected, and the content is not read before this passes.
		if (!CSV_EXTENSION.equals(FilenameUtils.getExtension(multipart.getOriginalFilename()))) {
			return translations.fileMustBeCSV();
		}
		if (!isCharsetSupported(multipart)) {
			return translations.fileMustBeUTF8Encoded();
		}
		return null;
	}

	private static ResponseEntity<ImportResponse> importErrorResponse(final @Nullable String errorMessage) {
		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ImportResponse(null, errorMessage));
	}
}
