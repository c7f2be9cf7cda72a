package de.braretix.onx.searchnew.business;

import com.ellebex.toro.common.shared.model.ServiceException;

import javax.annotation.Nonnull;

import org.apache.solr.common.util.ContentStream;

/**
 * Interface containing methods to manipulate settings of Solr setup.
 */
public interface SolrAdminService {

	/**
	 * Name of synonyms file.
	 * Changes to this file written by {@link #saveConfigFileToSolr(String, ContentStream)} are overwritten on next startup.
	 */
	public static final String SOLR_SYNONYM_FILENAME = "synonyms.txt";

	/**
	 * Rewrites file on Solr server instance.
	 * Currently this only changes content on disk and does not finish pending update commands held in memory.
	 * @param filename Name of file to rewrite
	 * @param file File with new content to write to server
	 * @throws ServiceException In case file propagation fails
	 */
	void saveConfigFileToSolr(@Nonnull final String filename, @Nonnull final ContentStream file) throws ServiceException;
	
}
