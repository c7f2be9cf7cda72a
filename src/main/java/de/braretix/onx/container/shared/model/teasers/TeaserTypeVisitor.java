/*
 * Declares one callback per teaser kind, so that calling accept on a TeaserType runs the matching
 * method and returns its result. MemoTeaser passes itself, so its icon, color and collapsed length
 * are available, while the StaticTeaser constants pass nothing.
 */
package de.braretix.onx.container.shared.model.teasers;

import javax.annotation.Nonnull;

public interface TeaserTypeVisitor<T> {
  @Nonnull
  T visitIconWithEntityName();

  @Nonnull
  T visitIconWithTeaserText();

  @Nonnull
  T visitMemoTeaser(@Nonnull MemoTeaser memoTeaser);

  @Nonnull
  T visitNewsTeaser();

  @Nonnull
  T visitNewsTeaserWithTeaserText();

  @Nonnull
  T visitOneLineEntityName();

  @Nonnull
  T visitSearchResultWithTeaserText();

  @Nonnull
  T visitSlideshowTeaser();

  /**
   * Implementors supply only visitDefault and override the kinds they treat specially; every other
   * kind falls through to visitDefault.
   */
  public interface DefaultTeaserTypeVisitor<T> extends TeaserTypeVisitor<T> {
    @Nonnull
    T visitDefault();

    @Override
    default T visitIconWithEntityName() {
      return visitDefault();
    }

    @Override
    default T visitIconWithTeaserText() {
      return visitDefault();
    }

    /**
     * The memo's fields are ignored here; override this method to use them.
     */
    @Override
    default T visitMemoTeaser(final MemoTeaser memoTeaser) {
      return visitDefault();
    }

    @Override
    default T visitNewsTeaser() {
      return visitDefault();
    }

    @Override
    default T visitNewsTeaserWithTeaserText() {
      return visitDefault();
    }

    @Override
    default T visitOneLineEntityName() {
      return visitDefault();
    }

    @Override
    default T visitSearchResultWithTeaserText() {
      return visitDefault();
    }

    @Override
    default T visitSlideshowTeaser() {
      return visitDefault();
    }
  }
}
