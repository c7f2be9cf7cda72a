package de.braretix.connect.api.common.model;

import org.springframework.http.HttpStatus;

/**
 * Each constant pairs an API-level numeric code with the HTTP status used when rendering. Numbers
 * are grouped by tens per category, e.g. 110 to 114 for forbidden variants.
 */
public enum ErrorCode {

	//@formatter:off
	// unauthorized error
	UNAUTHORIZED(100, HttpStatus.UNAUTHORIZED),

	// expired authorization token
	TOKEN_EXPIRED(101, HttpStatus.UNAUTHORIZED),
	
	// forbidden error
	FORBIDDEN(110, HttpStatus.FORBIDDEN),
	
	/**
	 * Account-state codes all share 403, so clients tell them apart by the numeric code.
	 */
	ACCOUNT_INACTIVE(111, HttpStatus.FORBIDDEN),
	
	ACCOUNT_BLOCKED(112, HttpStatus.FORBIDDEN),
	
	ACCOUNT_ACTIVATED_OR_INEXISTENT(113, HttpStatus.FORBIDDEN),
	
	ACCOUNT_INEXISTENT(114, HttpStatus.FORBIDDEN),
	
	// specific not found error
	NOT_FOUND(120, HttpStatus.NOT_FOUND),
	
	// wrong format error
	WRONG_FORMAT(130, HttpStatus.NOT_ACCEPTABLE),
	
	PASSWORD_INSECURE(131, HttpStatus.NOT_ACCEPTABLE),
	
	EXPIRED(132, HttpStatus.NOT_ACCEPTABLE),
	
	// too many requests
	TOO_MANY_REQUESTS(140, HttpStatus.TOO_MANY_REQUESTS),
	
	// internal server error
	INTERNAL_SERVER_ERROR(150, HttpStatus.INTERNAL_SERVER_ERROR),

	// service unavailable error
	SERVICE_UNAVAILABLE(160, HttpStatus.SERVICE_UNAVAILABLE),

	// unprocessable entity error
	UNPROCESSABLE_ENTITY(170, HttpStatus.UNPROCESSABLE_ENTITY),

	/**
	 * A missing parameter is 400, unlike value-format problems such as VALUE_TOO_LARGE, which use
	 * 406.
	 */
	MISSING_PARAMETER(180, HttpStatus.BAD_REQUEST),
	
	// when a value is too large
	VALUE_TOO_LARGE(190, HttpStatus.NOT_ACCEPTABLE),

	// when a value is empty
	VALUE_EMPTY(191, HttpStatus.NOT_ACCEPTABLE),
	
	// method/feature/value is not implemented
	NOT_IMPLEMENTED(200, HttpStatus.NOT_IMPLEMENTED),
	
	/**
	 * Upload failures use 500 rather than a client-error status.
	 */
	FILE_UPLOAD_FAILED(210, HttpStatus.INTERNAL_SERVER_ERROR),

	// invalid data
	INVALID_DATA(220, HttpStatus.BAD_REQUEST),

	WRONG_PASSWORD(221, HttpStatus.BAD_REQUEST),

	// generic validation error
	VALIDATION_ERROR(222, HttpStatus.BAD_REQUEST),

	// generic exception/error
	SERVICE_EXCEPTION(230, HttpStatus.BAD_REQUEST),

	// conflict error
	CONFLICT(240, HttpStatus.CONFLICT),
	
	ENTITY_HAS_CHILDREN(241, HttpStatus.CONFLICT),

	MULTIPART_EXCEPTION(250, HttpStatus.INTERNAL_SERVER_ERROR),

	/**
	 * resource is locked
	 */
	LOCKED(260, HttpStatus.LOCKED);

	//@formatter:on

	private final int _code;

	private final HttpStatus _httpStatusCode;

	/**
	 * The numeric code is not checked for uniqueness, so lookups should go by constant, not by
	 * number.
	 */
	ErrorCode(final int code, final HttpStatus httpStatusCode) {
		_code = code;
		_httpStatusCode = httpStatusCode;
	}

	public int getCode() {
		return _code;
	}

	public HttpStatus getHttpStatusCode() {
		return _httpStatusCode;
	}

}
