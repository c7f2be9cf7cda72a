package de.braretix.onx.rest.business;

import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.business.model.LTRFeatureConfig;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Used to get the feature config of LearnToRankService.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/rest/internal/ltr")
public class LearnToRankController {

	/**
	 * Assigned once through constructor injection and never replaced.
	 */
	private final LearnToRankService _learnToRankService;

	/**
	 * Creates a new {@link LearnToRankController}.
	 * @param learnToRankService the {@link LearnToRankService}, must not be {@code null}
	 */
	@Autowired
	public LearnToRankController(final LearnToRankService learnToRankService) {
		_learnToRankService = learnToRankService;
	}
	
	/**
	 * Returns the feature config of the {@link LearnToRankService}.
	 * @return a configuration, never {@code null}
	 */
	@Nonnull
	@RequestMapping(method = RequestMethod.GET, path = "/config", produces = MediaType.APPLICATION_JSON_VALUE)
	public LTRFeatureConfig getLTRFeatureConfig() {
		// Passes the service result straight through and serializes it as JSON. A request whose
		// Accept header excludes JSON is rejected by Spring before this runs.
		return _learnToRankService.getLTRFeatureConfig();
	}

}
