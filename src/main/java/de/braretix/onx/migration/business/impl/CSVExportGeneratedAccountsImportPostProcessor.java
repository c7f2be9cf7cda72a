/*
 * Appends one CSV row for each imported person that has a non-blank plain password, so the account
 * data can be handed out. init opens a tenant-specific file in append mode, first moving an
 * existing file aside when its header row no longer fits the configured columns. process writes
 * the header once for a new file and then the rows, and shutdown flushes and closes the writer.
 * The columns come from the configurable names, and the email column is left out when accounts are
 * identified by email.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.CSVExportGeneratedAccountsImportPostProcessorConfiguration;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This ImportPostProcessor is used for creating CSV files with generated account information that can be provided to
 * the participants.
 *
 */
@ParametersAreNonnullByDefault
public class CSVExportGeneratedAccountsImportPostProcessor
		implements
			ImportPostProcessor<PersonImportModel<?>>,
			CSVExportGeneratedAccountsImportPostProcessorConfiguration {

	/**
	 * Used only for error log lines; null values appear as the text null instead of breaking the
	 * join.
	 */
	private static final Joiner ERROR_JOINER = Joiner.on(';').useForNull("null");
	private final Clock _clock;

	// OUTPUT
	private String _outputFilename = "/home/app/generated-accounts.csv";
	// configuration
	private boolean _identifiedByEmail = false;

	// HEADERS
	private String _idColumnName = "id";
	private String _givenNameColumnName = "given name";
	private String _surnameColumnName = "surname";
	private String _emailColumnName = "email";
	private String _passwordColumnName = "password";
	private String _dateColumnName = "import date";

	// internal
	private boolean _printHeadline;
	/**
	 * Stays null when init fails, which turns process and shutdown into no-ops for this import.
	 */
	private CSVPrinter _csvPrinter;

	@Autowired
	public CSVExportGeneratedAccountsImportPostProcessor(final Clock clock) {
		_clock = clock;
	}

	@Override
	public boolean getIdentifiedByEmail() {
		return _identifiedByEmail;
	}

	public void setIdentifiedByEmail(final boolean identifiedByEmail) {
		_identifiedByEmail = identifiedByEmail;
	}

	@Override
	public String getIdColumnName() {
		return _idColumnName;
	}

	public void setIdColumnName(final String idColumnName) {
		_idColumnName = idColumnName;
	}

	@Override
	public String getGivenNameColumnName() {
		return _givenNameColumnName;
	}

	public void setGivenNameColumnName(final String givenNameColumnName) {
		_givenNameColumnName = givenNameColumnName;
	}

	@Override
	public String getSurnameColumnName() {
		return _surnameColumnName;
	}

	public void setSurnameColumnName(final String surnameColumnName) {
		_surnameColumnName = surnameColumnName;
	}

	@Override
	public String getEmailColumnName() {
		return _emailColumnName;
	}

	public void setEmailColumnName(final String emailColumnName) {
		_emailColumnName = emailColumnName;
	}

	@Override
	public String getPasswordColumnName() {
		return _passwordColumnName;
	}

	public void setPasswordColumnName(final String passwordColumnName) {
		_passwordColumnName = passwordColumnName;
	}

	@Override
	public String getDateColumnName() {
		return _dateColumnName;
	}

	public void setDateColumnName(final String dateColumnName) {
		_dateColumnName = dateColumnName;
	}

	@Override
	public String getOutputFilename() {
		return _outputFilename;
	}

	public void setOutputFilename(final String outputFilename) {
		this._outputFilename = outputFilename;
	}

	@Override
	public void init(final ImportSettings importSettings) {
		try {
			// The configured name is only a base; ImportFilenameUtil derives the per-tenant file
			// from it and the tenant id.
			final String outputFilename = ImportFilenameUtil
					.getFilenameForTenant(importSettings.getTenantId(), getOutputFilename());

			_csvPrinter = new CSVPrinter(getFileWriter(outputFilename), FORMAT);

		} catch (final IOException e) {
			// A failure here is logged, not thrown, so the import itself goes on without any
			// export.
			PersonImportService.IMPORT_LOG.error("can't init postprocessor", e);
		}
	}

	@Nonnull
	private Appendable getFileWriter(final String outputFilename) throws IOException {
		final File file = new File(outputFilename);
		// A new file needs the header row, and missing parent folders are created first.
		if (!file.exists()) {
			final File directory = file.getParentFile();
			if (!(directory.exists() || directory.mkdirs())) {
				throw new IOException("output folder doesn't exist and can't be created! - " + directory.getAbsolutePath());
			}
			_printHeadline = true;
		}
		// For a missing file, parsing fails, so headerMatches returns false and backupFile finds
		// nothing to move. In that case this branch only sets the flag again.
		if (!headerMatches(file)) {
			PersonImportService.IMPORT_LOG.info("found non matching headers in output file -> backup file and start new one....");
			backupFile(outputFilename);
			_printHeadline = true;
		}

		// Append mode keeps rows from earlier imports in a file whose header still fits.
		return new OutputStreamWriter(new FileOutputStream(outputFilename, true), Charsets.UTF_8);
	}

	private void backupFile(final String outputFilename) throws IOException {
		final File file = new File(outputFilename);
		if (file.exists()) {
			// The backup name adds a timestamp suffix built from BACKUP_FORMAT and the clock, so
			// earlier backups are kept as long as the timestamps differ.
			final File backupFile = new File(outputFilename + "." + BACKUP_FORMAT.print(_clock.now()));
			FileUtils.moveFile(file, backupFile);
		}
	}

	private boolean headerMatches(final File file) {
		CSVParser parser = null;
		try {
			final ImmutableList<String> header = getHeaders();

			// The first record is read as the header; only the header map is used, not the data
			// rows.
			parser = CSVParser.parse(file, CHARSET, FORMAT.withFirstRecordAsHeader());
			final Map<String, Integer> headerMap = parser.getHeaderMap();
			if (headerMap == null || headerMap.isEmpty()) {
				return false;
			}
			for (final Map.Entry<String, Integer> entry : headerMap.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					return false;
				}
				final int columnIndex = entry.getValue();
				// Each column present must sit at the same index as the expected name, ignoring
				// case. With email expected at index 3, a file written while identifiedByEmail was
				// on has password there and fails. A file whose header is a shorter, matching
				// prefix of the expected one passes.
				if (columnIndex >= header.size() || !entry.getKey().equalsIgnoreCase(header.get(columnIndex))) {
					return false;
				}
			}
		} catch (final NullPointerException | IOException e) {
			PersonImportService.IMPORT_LOG.info("can't parse formerly written outputfile ...", e);
			return false;
		} finally {
			if (parser != null) {
				IOUtils.closeQuietly(parser);
			}
		}

		return true;
	}

	@Override
	public void shutdown() {
		if (_csvPrinter == null) {
			return;
		}
		try {
			_csvPrinter.flush();
		} catch (final IOException e) {
			PersonImportService.IMPORT_LOG.error("error while flushing output to file!", e);
		} finally {
			// Closing runs even when flushing fails, so the file handle is released.
			IOUtils.closeQuietly(_csvPrinter);
		}
	}

	@Override
	public void process(final List<? extends PersonImportModel<?>> models, final ImportUpdateEventCollector events) {
		if ((_csvPrinter == null) || models.isEmpty()) {
			return;
		}
		// print headline if necessary
		if (_printHeadline) {
			final ImmutableList<String> headers = getHeaders();
			try {
				_csvPrinter.printRecord(headers);
			} catch (final IOException e) {
				PersonImportService.IMPORT_LOG.error("error writing header to file: " + ERROR_JOINER.join(headers));
			}
			// The flag is cleared even when writing the header failed, so the header is attempted
			// only once per opened file.
			_printHeadline = false;
		}

		for (final PersonImportModel<?> model : models) {
			// Models without a non-blank plain password produce no row.
			if (!StringUtil.isBlank(model.getPlainPassword())) {
				try {
					_csvPrinter.printRecord(getValues(model, false));
				} catch (final IOException e) {
					// On failure the row is logged with the password masked, because getValues is
					// called with forLogging set.
					PersonImportService.IMPORT_LOG.error("error writing import model to file: "
							+ ERROR_JOINER.join(getValues(model, true)));
				}
			}
		}
	}

	@Nonnull
	private ImmutableList<String> getHeaders() {
		final ImmutableList.Builder<String> builder = ImmutableList.builder();
		builder.addAll(ImmutableList.of(getIdColumnName(), getGivenNameColumnName(), getSurnameColumnName()));
		if (!_identifiedByEmail) {
			builder.add(getEmailColumnName());
		}
		builder.addAll(ImmutableList.of(getPasswordColumnName(), getDateColumnName()));

		return builder.build();
	}

	@Nonnull
	private ImmutableList<Object> getValues(final PersonImportModel<?> model, final boolean forLogging) {
		// The date is read from the clock for each row and formatted with DATE_FORMAT.
		final String currentDate = DATE_FORMAT.print(_clock.now());

		final ImmutableList.Builder<Object> builder = ImmutableList.builder();
		builder.addAll(ImmutableList.of(model.getExternalId(), model.getPerson().getFirstName(),
				model.getPerson().getLastName()));
		if (!_identifiedByEmail) {
			builder.add(model.getImportedEmail());
		}
		builder.addAll(ImmutableList.of((forLogging ? "********" : model.getPlainPassword()), currentDate));

		return builder.build();
	}
}
