// Stand-in for the permission service client library: the answer for one role asked of the permission service.
package de.braretix.permission.client.model;

public enum AuthorizationResult {
  OK, NOT_FOUND, NOT_ALLOWED
}
