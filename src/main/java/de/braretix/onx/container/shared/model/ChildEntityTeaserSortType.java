package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * Defines the sort order of the teaser (small views) for child entities.
 */
public enum ChildEntityTeaserSortType {

  /**
   * Default order.
   */
  DEFAULT {
    // Each constant routes to its own visit method. Adding a constant therefore needs a new
    // Visitor method, which every visitor must then implement.
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitDefault();
    }
  },

  /**
   * Random order.
   */
  RANDOM {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitRandom();
    }
  },

  /**
   * Order by activity.
   */
  SORT_BY_ACTIVITY {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitSortByActivity();
    }
  },

  /**
   * Order by publication date.
   */
  SORT_BY_PUBLICATION_DATE {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitSortByPublicationDate();
    }
  };

  /**
   * Visitor for easier handling if you need to distinguish between the modes of this enumeration.
   *
   * @param <T> The primary return value of every visitXXX method for processing the accepting object
   */
  public interface Visitor<T> {

    /**
     * Visit methods must not return null, which keeps accept's non-null contract.
     */
    @Nonnull
    T visitRandom();

    @Nonnull
    T visitSortByPublicationDate();

    @Nonnull
    T visitDefault();

    @Nonnull
    T visitSortByActivity();

  }

  /**
   * Accept visitor pattern.
   *
   * @param <T> The primary return value of every visitXXX method for processing the accepting object
   * @param visitor The visitor for every type of value this enumeration can be
   * @return Value returned by the called method in <code><i>visitor</i></code>
   */
  @Nonnull
  public abstract <T> T accept(@Nonnull final Visitor<T> visitor);

}
