package de.braretix.onx.searchnew.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Service offering methods to fill search index.
 */
@ParametersAreNonnullByDefault
public interface SearchIndexService {

	/**
	 * Queue the given items for re-indexing.
	 * 
	 * @param queueEntries the wanted queues, amount can vary until queue is processed
	 */
	void queueItemsForIndex(final Set<DBSearchIndexQueueEntry> queueEntries);

	/**
	 * Updates the search index with the items in the queue.
	 */
	void updateSearchIndex();

	/**
	 * Delete all filters from search index and recreate them in a new import run.
	 * 
	 * @param filterTypes the types of {@link FilterType} to import, pass an empty Set for all
	 * @param clearOldItems  <code>true</code> if old items should be cleared from index first, <code>false</code> otherwise
	 * @throws ServiceException if something goes wrong during processing
	 * */
	void fullImport(final Set<FilterType> filterTypes, final boolean clearOldItems) throws ServiceException;

	/**
	 * Returns the current size of the queue.
	 * 
	 * @return the wanted size, at least 0
	 */
	long getQueueSize();

	/**
	 * Deletes all duplicates of the given queue item in the next two days.
	 * 
	 * @param queueEntries the wanted queue entries to remove
	 * @param now the current date, must not be <code>null</code>
	 * 
	 * @return the amount of entries that got deleted
	 */
	@VisibleForTesting
	int deleteDuplicates(final Set<DBSearchIndexQueueEntry> queueEntries, final DateTime now);

}
