/*
 * Rebuilds every search index except the drive one, then reindexes drive metadata through the
 * drive connector, tied to version 25.9. preconditionsMet requires both connectors to be available
 * and the search service to report exactly the current server version. process walks the
 * SearchIndexType enum, so its work grows with that enum.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ReindexJustSocialAndOnlyDriveMetaDataVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
	
	private final SearchInternalApiConnector _searchInternalApiConnector;
	private final JucoServerVersionService _jucoServerVersionService;
	private final DriveInternalApiConnector _driveInternalApiConnector;
	
	@Autowired
	public ReindexJustSocialAndOnlyDriveMetaDataVersionUpdateProcessor(
			final SearchInternalApiConnector searchInternalApiConnector,
			final DriveInternalApiConnector driveInternalApiConnector,
			final JucoServerVersionService jucoServerVersionService) {
		_searchInternalApiConnector = searchInternalApiConnector;
		_driveInternalApiConnector = driveInternalApiConnector;
		_jucoServerVersionService = jucoServerVersionService;
	}
	
	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.REINDEX_JUST_SOCIAL_AND_ONLY_DRIVE_META_DATA;
	}
	
	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.9");
	}
	
	@Override
	public boolean preconditionsMet() {
		if (_searchInternalApiConnector.isAvailable()
				&& _driveInternalApiConnector.isAvailable()) {
			// Only the search version is compared; the drive service's version is not checked.
			// Comparison is exact string equality, so a server at 25.9.1 with search at 25.9.0
			// yields false.
			String searchVersion = _searchInternalApiConnector.version();
			return _jucoServerVersionService.getCurrentVersion().equals(searchVersion);
		} else {
			return false;
		}
	}
	
	@Override
	public void process() {
		for (SearchIndexType type : SearchIndexType.values()) {
			// DRIVE is left out of the loop, and drive is covered only by the metadata reindex
			// below. Every other constant is reindexed, including ones added to the enum later.
			if (type != SearchIndexType.DRIVE) {
				_searchInternalApiConnector.reindex(type);
			}
		}
		_driveInternalApiConnector.reindexDriveMetadata();
	}
	
	@Override
	public int getProcessorVersion() {
		return 2;
	}
	
}
