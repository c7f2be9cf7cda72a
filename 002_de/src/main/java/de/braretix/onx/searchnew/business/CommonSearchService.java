package de.braretix.onx.searchnew.business;

/**
 * The type-specific search-service.
 */
public interface CommonSearchService extends SearchService, EntityChildrenSearchService {
}
