/*
 * Groups the translation-config error types, which callers catch through their common
 * ConfigErrorException base. Per-line errors carry the CSV line number in their message;
 * I18nFormatError carries only a plain message.
 */
package de.braretix.onx.person.business.attributes.errors;

import de.braretix.onx.util.server.CSVParser;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exceptions that are thrown during translation extraction.
 */
public class DynamicConfigurationExceptions {

  /**
   * Parent of the missing-name and duplicate-key errors, so catching it also catches both of them.
   */
  @ParametersAreNonnullByDefault
  public static class I18nLineFormatError extends ConfigErrorException {

    private static final long serialVersionUID = 2307121660166949651L;

    /**
     * Used when a line does not have exactly two fields.
     */
    public I18nLineFormatError(CSVParser.CSVLine line) {
      super(line, "Each line in the internationalization config must have exactly two fields quoted with double quotes");
    }

    /**
     * Lets subclasses substitute their own text while keeping the line-number prefix.
     */
    public I18nLineFormatError(CSVParser.CSVLine line, String message) {
      super(line, message);
    }
  }

  /**
   * Has no line reference; Translations uses it to wrap IllegalArgumentExceptions, whose message
   * it keeps.
   */
  @ParametersAreNonnullByDefault
  public static class I18nFormatError extends ConfigErrorException {

    private static final long serialVersionUID = 2307121660166949651L;

    public I18nFormatError(String message) {
      super(message);
    }
  }

  /**
   * Raised when the first field of a line is an empty string.
   */
  @ParametersAreNonnullByDefault
  public static class I18nMissingNameError extends I18nLineFormatError {

    private static final long serialVersionUID = -6180432498312046117L;

    public I18nMissingNameError(CSVParser.CSVLine line) {
      super(line, "The first column specifying the name must not be empty");
    }
  }

  /**
   * Raised on the later line when a key repeats within one config text.
   */
  @ParametersAreNonnullByDefault
  public static class I18nDuplicateKeyError extends I18nLineFormatError {

    private static final long serialVersionUID = -6180432498312046117L;

    public I18nDuplicateKeyError(CSVParser.CSVLine line) {
      super(line, "This key was already used once before!");
    }

  }
}
