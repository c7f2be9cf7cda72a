package de.braretix.onx.common.shared.model;

/**
 * Creates an authority of its name for a parameter.
 */
public interface AuthorityCreator extends Creator<Authority> {

}
