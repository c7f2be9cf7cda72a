package de.braretix.profile.api.model;

/**
 * The kind of an error answered by the profile API.
 */
public enum ErrorResponseType {
  GENERAL,
  VALIDATION,
  WRONG_PASSWORD
}
