/*
 * Base for configuration errors whose message is built once in a constructor and returned by
 * getMessage, optionally prefixed with the CSV line number. The constructors are package-private,
 * so only the error types in this package can extend it.
 */
package de.braretix.onx.person.business.attributes.errors;

import de.braretix.onx.common.business.BackendException;
import de.braretix.onx.util.server.CSVParser;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base class for translation exceptions.
 *
 */
@ParametersAreNonnullByDefault
public abstract class ConfigErrorException extends BackendException {
  private static final long serialVersionUID = 1L;
  private final String _message;

  ConfigErrorException(CSVParser.CSVLine line, String message) {
    _message = "Line " + line.getLineNumber() + ":" + message;
  }

  ConfigErrorException(String message) {
    _message = message;
  }

  @Override
  public String getMessage() {
    return _message;
  }
}
