package de.braretix.onx.profile.model;

/**
 * The parts a profile page consists of.
 */
public enum ProfileModuleType {
  SECTIONS, PERSONAL_DATA, ROLES
}
