package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

/**
 * Represents a search entry. Currently only used for marker interface.
 */
public interface SearchResultEntry extends Serializable {
    // marker interface
}
