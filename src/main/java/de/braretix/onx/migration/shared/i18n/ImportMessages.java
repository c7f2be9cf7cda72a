/*
 * Declares the texts of the person import as typed methods. Each method names one message whose
 * key carries the @KeyPrefix and whose fallback is its @DefaultValue, and the dictionary name
 * groups them for the dynamic i18n client.
 */
package de.braretix.onx.migration.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@DynamicI18nDictionaryName("ImportMessages")
@KeyPrefix("Import/Messages/")
public interface ImportMessages extends DynamicPropertyMessages {

	/**
	 * Defaults for the outcome of a whole import run, failed or finished.
	 */
	@Nonnull
	@DefaultValue("Import failed")
	String importFailed();

	@Nonnull
	@DefaultValue("Import finished")
	String importFinished();

	/**
	 * From here to the tenant text, the defaults give the reasons a single record is rejected: a
	 * deleted person, an exception, an invalid id, or a missing field.
	 */
	@Nonnull
	@DefaultValue("Person is deleted")
	String importErrorDeletedInJust();

	@Nonnull
	@DefaultValue("Error during import")
	String importErrorException();

	@Nonnull
	@DefaultValue("Invalid internal id")
	String importErrorInvalidInternalId();

	@Nonnull
	@DefaultValue("Email address missing")
	String importErrorMissingEmail();

	@Nonnull
	@DefaultValue("External id missing")
	String importErrorMissingExternalId();

	@Nonnull
	@DefaultValue("First name missing")
	String importErrorMissingFirstname();

	@Nonnull
	@DefaultValue("Last name missing")
	String importErrorMissingLastname();

	/**
	 * Default reports that the record's tenant differs from the expected one.
	 */
	@Nonnull
	@DefaultValue("Tenant does not match")
	String importErrorInvalidTenantId();

	/**
	 * From here on, the defaults concern uploading and configuring the import: permission, missing
	 * configuration, saving and the file checks.
	 */
	@Nonnull
	@DefaultValue("You are not allowed to upload an import file.")
	String noPermissionToUploadImportFile();

	@Nonnull
	@DefaultValue("The export of created accounts is not configured.")
	String csvAccountExportNotConfigured();

	@Nonnull
	@DefaultValue("The CSV import is not configured.")
	String csvDataProviderNotConfigured();

	@Nonnull
	@DefaultValue("The person import is not configured.")
	String personImportServiceNotConfigured();

	@Nonnull
	@DefaultValue("The person import is not enabled.")
	String personImportServiceNotEnabled();

	@Nonnull
	@DefaultValue("The file could not be saved.")
	String couldNotSaveFile();

	@Nonnull
	@DefaultValue("No file was uploaded.")
	String noUploadedFile();

	/**
	 * The last two defaults state the accepted file format, CSV with UTF-8 encoding.
	 */
	@Nonnull
	@DefaultValue("The file must be a CSV file.")
	String fileMustBeCSV();

	@Nonnull
	@DefaultValue("The file must be UTF-8 encoded.")
	String fileMustBeUTF8Encoded();
}
