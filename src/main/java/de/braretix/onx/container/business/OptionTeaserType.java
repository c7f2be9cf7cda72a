/*
 * Maps configured teaser names to TeaserType values: most constants wrap a fixed StaticTeaser
 * returned as-is, while MEMO_TEASER overrides createTeaserType to build a MemoTeaser from a
 * configuration map node.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.container.shared.model.teasers.MemoTeaser;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum OptionTeaserType {
	ICON_WITH_TEASER_TEXT(StaticTeaser.ICON_WITH_TEASER_TEXT),
	ONE_LINE_ENTITY_NAME(StaticTeaser.ONE_LINE_ENTITY_NAME),
	ICON_WITH_ENTITY_NAME(StaticTeaser.ICON_WITH_ENTITY_NAME),

	NEWS_TEASER(StaticTeaser.NEWS_TEASER),

	NEWS_TEASER_WITH_TEASER_TEXT(StaticTeaser.NEWS_TEASER_WITH_TEASER_TEXT),
	SEARCH_RESULT_WITH_TEASER_TEXT(StaticTeaser.SEARCH_RESULT_WITH_TEASER_TEXT),
	MEMO_TEASER {
		@Override
		public TeaserType createTeaserType(ConfFilePosition confFilePosition, MapNode map) throws OptionType.OptionTypeException {
			if (map == null) {
				throw new OptionType.OptionTypeException(confFilePosition, "MemoTeaser must contain an ICON");
			}
			String icon = OptionType.readRequiredFromMap("ICON", OptionType.STRING_TYPE, map);
			String color = OptionType.readFromMapWithDefault("COLOR", OptionType.STRING_TYPE, map, "#ffffff");
			Long collapsedDescLength = OptionType.readFromMapWithDefault("COLLAPSED_DESC_LENGTH", OptionType.LONG_TYPE, map, 100L);
			// The length is read as a Long and narrowed with intValue, so values outside the int
			// range wrap.
			return new MemoTeaser(icon, color, collapsedDescLength.intValue());
		}
	},
	SLIDESHOW_TEASER(StaticTeaser.SLIDESHOW_TEASER),
	;

	private final StaticTeaser _staticTeaser;

	/**
	 * Leaves _staticTeaser null; MEMO_TEASER uses it and therefore must override createTeaserType.
	 */
	OptionTeaserType() {
		this(null);
	}

	OptionTeaserType(@Nullable StaticTeaser staticTeaser) {
		_staticTeaser = staticTeaser;
	}

	@Nonnull
	public TeaserType createTeaserType(@Nullable ConfFilePosition confFilePosition, @Nullable MapNode map) throws OptionType.OptionTypeException {
		if (_staticTeaser != null) {
			return _staticTeaser;
		}

		// Reached by a constant with no StaticTeaser that does not override this method, and only
		// when called, not when the enum loads.
		throw new UnsupportedOperationException("you have to override this method or supply a StaticTeaser");
	}
}
