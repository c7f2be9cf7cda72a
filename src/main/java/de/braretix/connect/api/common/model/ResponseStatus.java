/*
 * The two outcomes a response can report: success or error.
 */
package de.braretix.connect.api.common.model;

public enum ResponseStatus {

	SUCCESS,

	ERROR
}
