/*
 * Unchecked exception that keeps the name of the file whose upload failed next to the message.
 */
package de.braretix.connect.api.common.exception;

public class FileUploadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String _filename;

	public FileUploadException(final String filename, final String message) {
		super(message);
		_filename = filename;
	}
	
	public String getFilename() {
		return _filename;
	}

}
