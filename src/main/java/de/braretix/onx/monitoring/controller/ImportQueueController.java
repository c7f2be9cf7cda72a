/*
 * Reports the outcome of the last import only through the HTTP status. Each GET asks the injected
 * ImportQueueStatusFlag whether the import failed and answers 503 if it did or 204 if it did not,
 * so a monitor can poll this endpoint without reading a body.
 */
package de.braretix.onx.monitoring.controller;

import de.braretix.onx.monitoring.business.ImportQueueStatusFlag;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@ParametersAreNonnullByDefault
public class ImportQueueController {
	
	
	private final ImportQueueStatusFlag _statusService;

	
	public ImportQueueController(final ImportQueueStatusFlag statusService) {
		_statusService = statusService;
	}
	
	
	@RequestMapping(value = "/monitoring/importQueue/lastImportStatus", method = RequestMethod.GET)
	public ResponseEntity<String> getLastImportStatus() {
		final HttpStatus responseStatus;
		if(_statusService.isFailed()) {
			responseStatus = HttpStatus.SERVICE_UNAVAILABLE;
		} else {
			responseStatus = HttpStatus.NO_CONTENT;
		}
		// Neither branch adds a body, so callers must check the status code alone.
		return ResponseEntity.status(responseStatus).build();
	}
	
}
