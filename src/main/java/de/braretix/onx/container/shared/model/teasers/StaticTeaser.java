package de.braretix.onx.container.shared.model.teasers;

/**
 * Each constant overrides accept to call its own visitor method, so callers pick behaviour without
 * a switch; a new constant needs a matching method in TeaserTypeVisitor.
 */
public enum StaticTeaser implements TeaserType {
  /**
   * This teaser shows an icon, a bold heading and a 2-line description below.
   */
  ICON_WITH_TEASER_TEXT {
    @Override
    public <T> T accept(final TeaserTypeVisitor<T> v) {
      return v.visitIconWithTeaserText();
    }
  },
  /**
   * This teaser shows a one-liner with the entity name without the icon.
   */
  ONE_LINE_ENTITY_NAME {
    @Override
    public <T> T accept(final TeaserTypeVisitor<T> v) {
      return v.visitOneLineEntityName();
    }
  },
  /**
   * This teaser shows a one-liner with the entity name and an icon at the left.
   */
  ICON_WITH_ENTITY_NAME {
    @Override
    public <T> T accept(final TeaserTypeVisitor<T> v) {
      return v.visitIconWithEntityName();
    }
  },
  /**
   * This teaser shows the simple header of an news item without teaser.
   */
  NEWS_TEASER {
    @Override
    public <T> T accept(final TeaserTypeVisitor<T> v) {
      return v.visitNewsTeaser();
    }
  },
  /**
   * This teaser shows the simple header of an news item with teaser.
   */
  NEWS_TEASER_WITH_TEASER_TEXT {
    @Override
    public <T> T accept(final TeaserTypeVisitor<T> v) {
      return v.visitNewsTeaserWithTeaserText();
    }
  },
  SEARCH_RESULT_WITH_TEASER_TEXT {
    @Override
    public <T> T accept(final TeaserTypeVisitor<T> v) {
      return v.visitSearchResultWithTeaserText();
    }
  },
  SLIDESHOW_TEASER {
    @Override
    public <T> T accept(final TeaserTypeVisitor<T> v) {
      return v.visitSlideshowTeaser();
    }
  }
}
