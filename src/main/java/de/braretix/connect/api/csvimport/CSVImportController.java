/*
 * Offers two per-tenant CSV files for download: the uploaded person-import file and the file of
 * generated accounts. Each endpoint takes the tenant from the caller's context, checks MANAGE on
 * it, and builds the file path with ImportFilenameUtil from a base name supplied by an optional
 * bean. When that bean is absent the answer is a 400 with a localized plain-text message. A
 * missing import file gives 404, but a missing accounts file still downloads, holding just the
 * header line. Both successful answers go through downloadResponse.
 */
package de.braretix.connect.api.csvimport;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.CSVExportGeneratedAccountsImportPostProcessorConfiguration;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.impl.ImportFilenameUtil;
import de.braretix.onx.migration.shared.i18n.ImportMessages;

import io.swagger.v3.oas.annotations.Hidden;

import java.io.IOException;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.util.InMemoryResource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for providing information about the uploaded import CSV file.
 */
@RestController
@Hidden
public class CSVImportController {

	/**
	 * Null when no bean named "csvPersonImportDataProvider" exists; downloadCSV then answers 400.
	 */
	private final @Nullable CSVImportDataProvider _csvImportDataProvider;

	/**
	 * Null when no such bean exists; downloadCreatedAccountsCSV then answers 400.
	 */
	private final @Nullable CSVExportGeneratedAccountsImportPostProcessorConfiguration
			_csvGeneratedAccountsConfiguration;

	private final I18nService _i18nService;

	public CSVImportController(
			@Nullable
			@Autowired(required = false)
			@Qualifier("csvPersonImportDataProvider")
			final CSVImportDataProvider csvImportDataProvider,
			@Nullable
			@Autowired(required = false)
			final CSVExportGeneratedAccountsImportPostProcessorConfiguration csvGeneratedAccountsConfiguration,
			final I18nService i18nService
	) {
		_csvImportDataProvider = csvImportDataProvider;
		_csvGeneratedAccountsConfiguration = csvGeneratedAccountsConfiguration;
		_i18nService = i18nService;
	}

	@GetMapping("/import/csv-download")
	public ResponseEntity<?> downloadCSV(@AuthorizedContext final AuthorizationContext authContext) throws IOException {
		// The tenant always comes from the caller's context, never from the request, so a caller
		// can only reach its own tenant's files.
		TenantId tenantId = authContext.getTenantId();
		authContext.check(tenantId, StaticPermissionAction.MANAGE);
		// The proxy returns the import messages in the caller's locale, used for the error bodies
		// below.
		ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());
		if (_csvImportDataProvider == null) {
			return importErrorResponse(HttpStatus.BAD_REQUEST, translations.csvDataProviderNotConfigured());
		}
		// The upload controller builds its target path the same way from the same provider bean,
		// so this serves the file it last stored.
		String fileName = ImportFilenameUtil.getFilenameForTenant(
				tenantId,
				_csvImportDataProvider.getCsvFilename()
		);
		FileSystemResource res = new FileSystemResource(fileName);
		if (!res.exists()) {
			return importErrorResponse(HttpStatus.NOT_FOUND, translations.noUploadedFile());
		}
		// getFilename() yields only the last path segment, so the download name never includes the
		// server directories.
		return downloadResponse(res, res.getFilename());

	}

	@GetMapping("/import/csv-accounts-download")
	public ResponseEntity<?> downloadCreatedAccountsCSV(@AuthorizedContext final AuthorizationContext authContext)
			throws IOException {
		TenantId tenantId = authContext.getTenantId();
		authContext.check(tenantId, StaticPermissionAction.MANAGE);
		ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());
		if (_csvGeneratedAccountsConfiguration == null) {
			return importErrorResponse(HttpStatus.BAD_REQUEST, translations.csvAccountExportNotConfigured());
		}
		String fileName = ImportFilenameUtil.getFilenameForTenant(
				tenantId,
				_csvGeneratedAccountsConfiguration.getOutputFilename()
		);
		// The download name is taken from this path even when the file does not exist and the
		// in-memory header is sent instead.
		FileSystemResource fileSystemResource = new FileSystemResource(fileName);
		// without an existing export file only the header line is delivered
		return downloadResponse(
				fileSystemResource.exists() ? fileSystemResource : new InMemoryResource(Joiner.on(';').join(
						_csvGeneratedAccountsConfiguration.getIdColumnName(),
						_csvGeneratedAccountsConfiguration.getGivenNameColumnName(),
						_csvGeneratedAccountsConfiguration.getSurnameColumnName(),
						_csvGeneratedAccountsConfiguration.getEmailColumnName(),
						_csvGeneratedAccountsConfiguration.getPasswordColumnName(),
						_csvGeneratedAccountsConfiguration.getDateColumnName()
				)),
				fileSystemResource.getFilename()
		);
	}

	private static ResponseEntity<?> downloadResponse(final Resource resource, final String filename)
			throws IOException {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
		// For a file this is its size on disk, for the in-memory header its byte length; an
		// IOException from reading it leaves the method.
		headers.setContentLength(resource.contentLength());
		// Passing UTF-8 lets Spring encode non-ASCII file names in the Content-Disposition header.
		headers.setContentDisposition(ContentDisposition.attachment().filename(filename, Charsets.UTF_8).build());
		return ResponseEntity.ok().headers(headers).body(resource);
	}

	private static ResponseEntity<String> importErrorResponse(
			final HttpStatus status,
			final String errorMessage
	) {
		// Errors are plain text, which is why the endpoints return ResponseEntity<?> and can carry
		// either this string or a file resource.
		return ResponseEntity.status(status)
				.contentType(MediaType.TEXT_PLAIN)
				.body(errorMessage);
	}
}
