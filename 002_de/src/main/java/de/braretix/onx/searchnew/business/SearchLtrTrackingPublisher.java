package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.business.model.SearchLtrFeedbackTrackingInfo;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchTrackingInfo;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Common interface for the different notification types.
 */
@ParametersAreNonnullByDefault
public interface SearchLtrTrackingPublisher {

	/**
	 * Inserts the {@link SearchLtrSearchTrackingMessage} with the given {@link SearchLtrSearchTrackingInfo} in the kafkaQueue.
	 * @param searchTrackingInfo the SearchLtrSearchTrackingInfo, must not be null
	 */
	void trackSearch(final SearchLtrSearchTrackingInfo searchTrackingInfo);
	
	/**
	 * Inserts the {@link SearchLtrSearchTrackingMessage} with the given {@link SearchLtrFeedbackTrackingInfo} in the kafkaQueue.
	 * @param trackingInfo the SearchLtrFeedbackTrackingInfo, must not be null
	 */
	void trackFeedback(final SearchLtrFeedbackTrackingInfo trackingInfo);
	
}
