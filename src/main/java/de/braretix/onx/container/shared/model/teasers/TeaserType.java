package de.braretix.onx.container.shared.model.teasers;

/**
 * A kind of teaser; the visitor tells the kinds apart.
 */
public interface TeaserType {

  <T> T accept(TeaserTypeVisitor<T> visitor);
}
