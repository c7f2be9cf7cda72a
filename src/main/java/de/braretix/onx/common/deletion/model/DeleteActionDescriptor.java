package de.braretix.onx.common.deletion.model;

/**
 * Kind of a delete action; stored by name.
 */
public enum DeleteActionDescriptor {
  DEFAULT
}
