package de.braretix.onx.container.shared.model;

/**
 * Something that carries an id.
 *
 * @param <T> the type of the id
 */
public interface Identifiable<T> {

   T getId();
}
