/*
 * Kinds of theme variables, each dispatching to one method of ThemeElementVisitor, so callers pick
 * behaviour per kind without a switch. BACKGROUND_IMAGE and IMAGE both call visitImage, so a
 * visitor cannot tell them apart.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;

public enum ThemeVariableType {
	BACKGROUND_IMAGE {
		@Override
		public <T> T accept(ThemeElementVisitor<T> visitor) {
			return visitor.visitImage();
		}
	},
	COLOR {
		@Override
		public <T> T accept(ThemeElementVisitor<T> visitor) {
			return visitor.visitColor();
		}
	},
	IMAGE {
		@Override
		public <T> T accept(ThemeElementVisitor<T> visitor) {
			return visitor.visitImage();
		}
	},
	PIXEL {
		@Override
		public <T> T accept(ThemeElementVisitor<T> visitor) {
			return visitor.visitPixel();
		}
	},
	BOOLEAN {
		@Override
		public <T> T accept(ThemeElementVisitor<T> visitor) {
			return visitor.visitBoolean();
		}
	};

	/**
	 * Adding an enum constant requires either reusing one of these methods or adding a new one,
	 * which every implementation must then handle.
	 */
	public interface ThemeElementVisitor<R> {
		@Nonnull
		R visitImage();

		@Nonnull
		R visitColor();

		@Nonnull
		R visitPixel();

		@Nonnull
		R visitBoolean();
	}

	@Nonnull
	public abstract <T> T accept(@Nonnull ThemeElementVisitor<T> visitor);
}
