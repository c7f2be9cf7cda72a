package de.braretix.onx.common.shared.server.util;

import de.braretix.common.clock.Clock;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Simple Util class for any file related methods.
 *
 */
@ParametersAreNonnullByDefault
public final class FileUtils
{
	/**
	 * Date format used to format the filenames for backups.
	 */
	public static final String BACKUP_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss-SSSS";

	private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

	private FileUtils()
	{
	}

	/**
	 * Returns a new file with the path given by the url. If the URI is invalid a file with path equal to url path is returned.
	 *
	 */
	@Nonnull
	public static File urlToFile(final URL baseDir)
	{
		try
		{
			// toURI decodes escapes such as %20; the fallback keeps the raw path with escapes
			// intact.
			return new File(baseDir.toURI());
		}
		catch (final URISyntaxException e)
		{
			// Reached only for URLs that are not valid URIs.
			return new File(baseDir.getPath());
		}
	}

	/**
	 * Moves the given file fileToMove into the targetDir.
	 * An already existing file with the same name in targetDir is either deleted if deleteExistingFile = true or backed up
	 * with the current date appended to its name.
	 * Also creates the targetDir as needed.
	 *
	 */
	public static void moveFileToDir(final File fileToMove,
									 final File targetDir,
									 final boolean deleteExistingFile,
									 final Clock clock) throws IOException
	{
		// Computed only to clear the destination before moving.
		final File destinationFile =
				new File(FilenameUtils.concat(targetDir.getAbsolutePath(), fileToMove.getName()));
		deleteOrBackupFile(destinationFile, deleteExistingFile, clock);
		// true creates targetDir if it is missing; the move fails if a file still exists at the
		// destination.
		org.apache.commons.io.FileUtils.moveFileToDirectory(fileToMove, targetDir, true);
	}

	/**
	 * Moves the given multiPartFile fileToMove to destinationFile.
	 * An already existing destinationFile is either deleted if deleteExistingFile = true or backed up with the current date
	 * appended to its name.
	 * Also creates the destinationFile directory as needed.
	 *
	 */
	public static void moveMultipartFile(final MultipartFile fileToMove, final File destinationFile,
										 final boolean deleteExistingFile, final Clock clock)
			throws IOException
	{
		final File destinationDirectory = destinationFile.getParentFile();
		// mkdirs returns false when the directory already exists, so the log line appears only on
		// creation.
		if (destinationDirectory.mkdirs())
		{
			LOG.debug("created destination directory: {}", destinationDirectory.getAbsolutePath());
		}
		deleteOrBackupFile(destinationFile, deleteExistingFile, clock);
		fileToMove.transferTo(destinationFile);
	}

	/**
	 * Deletes or backups the given file if it already exists. A backup is made by renaming the file with the current date
	 * appended to its name.
	 *
	 * @param file Destination file.
	 * @param delete If true the existing file is deleted, otherwise it is backed up.
	 */
	public static void deleteOrBackupFile(final File file, final boolean delete, final Clock clock) throws IOException
	{
		if (file.exists())
		{
			if (delete)
			{
				// deleteQuietly swallows failures; a file that survives makes the following move
				// fail.
				org.apache.commons.io.FileUtils.deleteQuietly(file);
			}
			else
			{
				// The time comes from the given clock, not the system clock.
				final DateTime now = clock.now();
				// A new SimpleDateFormat per call, since instances are not thread-safe. The suffix
				// goes after the extension: "a.txt" becomes "a.txt-<yyyy-MM-dd_HH-mm-ss-SSSS>",
				// and 42 ms prints as "0042".
				final String date = new SimpleDateFormat(BACKUP_DATE_FORMAT).format(now.toDate());
				org.apache.commons.io.FileUtils.moveFile(file, new File(file.getAbsolutePath() + '-' + date));
			}
		}
	}
}
