package de.braretix.onx.migration.business.model;

/**
 * How a person came into the platform; stored with the person's id mapping.
 */
public enum ImportMethod {
  UNKNOWN,
  CSV,
  LDAP,
  DATABASE,
  GENERIC,
  SCIM
}
