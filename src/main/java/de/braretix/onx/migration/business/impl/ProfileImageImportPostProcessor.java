/*
 * Uploads profile images for imported persons to the storage server once an import batch has run.
 * For each model, a file named after the model's external ID (the ID without domain for LDAP
 * models) is looked up in the image directory. If one is found, it is uploaded under a new random
 * name and the person record is pointed at it. The previous stored image is then deleted and the
 * source file is optionally moved away. The image directory must be set before process is called,
 * which afterPropertiesSet enforces when this runs as a Spring bean.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.server.storage.URLImageFile;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.common.shared.server.util.StorageServerUtil;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class ProfileImageImportPostProcessor
	implements ImportPostProcessor<PersonImportModel<?>>, InitializingBean
{
	private final StorageServerHelper _storageServerHelper;

	private final PersonService _personService;

	private final Clock _clock;

	/**
	 * Folder searched for source images; required, and checked for existence and readability at
	 * the start of every process call.
	 */
	private File _imageDirectory;

	/**
	 * When false, a person who already has a stored image keeps it, and their source file is
	 * neither uploaded nor moved.
	 */
	private boolean _allowOverride = true;

	/**
	 * Off by default; moving also needs a non-null target directory, see moveFile.
	 */
	private boolean _moveUploadedFile = false;

	private File _moveUploadedFileTargetDir;

	@Autowired
	public ProfileImageImportPostProcessor(final StorageServerHelper storageServerHelper,
		final PersonService personService, final Clock clock)
	{
		_storageServerHelper = storageServerHelper;
		_personService = personService;
		_clock = clock;
	}

	public void setImageDirectory(@Nonnull final File imageDirectory)
	{
		_imageDirectory = imageDirectory;
	}

	public void setAllowOverride(final boolean allowOverride)
	{
		_allowOverride = allowOverride;
	}

	@Override
	public void afterPropertiesSet()
		throws Exception
	{
		Assert.notNull(_allowOverride, "Property 'allowOverride' is required.");
		Assert.notNull(_imageDirectory, "Property 'imageDirectory' is required.");
	}

	/**
	 * Indicate if the 'matchedFile' must be moved to the directory configured
	 * with {@link #setMoveUploadedFileTargetDir(File)} after the uploading
	 * process was finished.
	 */
	public void setMoveUploadedFile(final boolean moveUploadedFile)
	{
		_moveUploadedFile = moveUploadedFile;
	}

	public void setMoveUploadedFileTargetDir(@Nonnull final File moveUploadedFileTargetDir)
	{
		_moveUploadedFileTargetDir = moveUploadedFileTargetDir;
	}

	@VisibleForTesting
	@Nonnull
	public File getMoveUploadedFileTargetDir()
	{
		return _moveUploadedFileTargetDir;
	}

	@Override
	public void process(final List<? extends PersonImportModel<?>> importedPerson,
		final ImportUpdateEventCollector importUpdateEventCollector)
	{
		final File dir = _imageDirectory;
		// The check runs once per batch; if it fails, nothing is uploaded for any person in the
		// list.
		if(!dir.exists() || !(dir.isDirectory() && dir.canRead()))
		{
			PersonImportService.IMPORT_LOG.error("Directory {} is not accessible. Aborting import",
				dir.getName());
			return;
		}

		for(final PersonImportModel<?> personImportModel : importedPerson)
		{
			// Failures are isolated per person: a runtime exception from one model is logged and
			// the loop continues with the next.
			try
			{
				processSingleModel(personImportModel);
			}
			catch(final RuntimeException e)
			{
				PersonImportService.IMPORT_LOG
					.error("Could not upload profile image for " + personImportModel.getExternalId(),
						e);
			}
		}
	}

	private void processSingleModel(final PersonImportModel<?> importedPerson)
	{
		final PersonId personId = importedPerson.getPerson().getId();
		final String externalId = importedPerson.accept(GetIdForProfileImageGenerationVisitor.INSTANCE);

		// Read before the upload so the old name is still known after updateImage replaces it, and
		// can be deleted afterwards.
		final String oldImage = getExistingProfileImage(personId);
		if(oldImage != null && !_allowOverride)
		{
			PersonImportService.IMPORT_LOG.info(
				"A profile image exists for person {} and allow override is set to false. Skipping import of profile image.",
				personId);
			return;
		}

		// Suche Datei
		final File[] foundProfileImages =
			_imageDirectory.listFiles((FileFilter) new NameFileFilter(Lists
				.newArrayList(externalId + ".png", externalId + ".gif", externalId + ".jpeg", externalId + ".jpg"),
				IOCase.INSENSITIVE));
		// Names are matched case-insensitively against four extensions, so external ID jdoe
		// matches JDOE.PNG or jdoe.Jpg. listFiles returns null on an I/O error and gives no
		// guaranteed order, so when several files match, which one is taken is not defined.
		if(foundProfileImages != null && foundProfileImages.length > 0)
		{
			final File importFilename = foundProfileImages[0];
			// The extension is kept as written in the source name: jdoe.JPG appends ".JPG" to the
			// random name.
			final String newFilename = StorageServerUtil.createRandomFilenameOfProfileImage(
				personId, '.' + Files.getFileExtension(importFilename.getName()));
			// Order matters: the record is updated only after a successful upload, and the old
			// image is deleted only after the record points at the new one. A failed upload leaves
			// the record, the old image and the source file untouched.
			if(uploadProfileImage(personId, importFilename, newFilename))
			{
				// Setze neuen Filename
				_personService.updateImage(personId, newFilename);
				// Lösche alte Daten
				if(oldImage != null)
				{
					_storageServerHelper.deleteFileOnStorageServerPermanently(
						ImageType.USER_IMAGE.getPath(), oldImage);
					PersonImportService.IMPORT_LOG
						.info("Removed old image {} of person {}", oldImage, personId);
				}
				// Bildfile verschieben
				moveFile(importFilename);
			}
		}
	}

	private void moveFile(final File file)
	{
		final File targetDir = _moveUploadedFileTargetDir;
		// Both the flag and a target directory are needed; otherwise the source file stays in the
		// image directory, where a later run would match it again.
		if(_moveUploadedFile && targetDir != null)
		{
			try
			{
				FileUtils.moveFileToDir(file, targetDir, true, _clock);
				PersonImportService.IMPORT_LOG.info("Successfully moved file {} to dir {}",
					file.getName(), targetDir.getAbsolutePath());
			}
			catch(final IOException e)
			{
				PersonImportService.IMPORT_LOG
					.error("Could not move file " + file.getName(), e);
			}
		}
		else
		{
			PersonImportService.IMPORT_LOG
				.info("File moval not activated. Not moving " + file.getName());
		}
	}

	@CheckForNull
	private String getExistingProfileImage(final PersonId personId)
	{
		final DBPerson dbPerson = _personService.getPersonById(personId);
		// Null when the person cannot be loaded or has no image; either case counts as no existing
		// image for the override check.
		return dbPerson != null ? dbPerson.getImage() : null;
	}

	private boolean uploadProfileImage(final PersonId personId, final File importFilename,
		final String newFilename)
	{
		try
		{
			PersonImportService.IMPORT_LOG.info(
				"Starting uploading profile image {} of person {} to {}", importFilename, personId,
				newFilename);

			// The local file is handed to the storage server as a file URL and stored under the
			// user image path with the default sizes.
			final URLImageFile imageFile = StorageServerUtil
				.createURLImageFile(importFilename.toURI().toURL().toString());
			final SaveImageResult result =
				_storageServerHelper.saveFileOnStorageServer(imageFile, ImageType.USER_IMAGE.getPath(),
					newFilename, StorageServerHelper.DEFAULT_IMAGE_SIZES, true);
			if(!result.isOk())
			{
				PersonImportService.IMPORT_LOG.error(
					"Error occured while uploading profile image {} of person {}: {}",
					importFilename, personId, result.getMessage());
				return false;
			}
			PersonImportService.IMPORT_LOG.info(
				"Successfully uploaded profile image {} of person {} to {}", importFilename, personId,
				newFilename);
			return true;
		}
		catch(final MalformedURLException e)
		{
			PersonImportService.IMPORT_LOG.error(
				"Could not open profile image {} for person {}", new Object[] {importFilename, personId}, e);
		}
		return false;
	}

	/**
	 * Stateless singleton that picks the name under which a person's image file is searched: the
	 * plain external ID for CSV, database and generic models, and the ID without domain for LDAP
	 * models.
	 */
	private enum GetIdForProfileImageGenerationVisitor
		implements PersonImportModelVisitor<String>
	{
		INSTANCE;

		@Override
		public String visitCSVPersonImportModel(final CSVPersonImportModel importModel)
		{
			return importModel.getExternalId();
		}

		@Override
		public String visitLDAPPersonImportModel(final LDAPPersonImportModel importModel)
		{
			return importModel.getExternalIdWithoutDomain();
		}

		@Override
		public String visitDatabasePersonImportModel(final DatabasePersonImportModel importModel)
		{
			return importModel.getExternalId();
		}

		@Override
		public String visitGenericPersonImportModel(final GenericPersonImportModel importModel)
		{
			return importModel.getExternalId();
		}
	}
}
