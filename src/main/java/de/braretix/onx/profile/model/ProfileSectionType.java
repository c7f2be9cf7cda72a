package de.braretix.onx.profile.model;

/**
 * A plain section of attribute blocks, or a chronology, whose blocks are ordered by a
 * MONTH_YEAR_PERIOD attribute.
 */
public enum ProfileSectionType {
  DEFAULT, CHRONOLOGY
}
