package de.braretix.mail.freemarker;

import javax.annotation.Nonnull;

/**
 * How to handle images in mail templates
 */
public enum EmbedImage {
	/**
	 * Embed an image by adding it as MIME attachment and referencing it via
	 * cid-protocol.
	 */
	CONTENT_ID {
		@Override
		public <T, E extends Exception> T accept(final EmbedImageVisitor<T, E> visitor) throws E {
			return visitor.visitContentId();
		}
	},
	/**
	 * Embed an image as base64 encoded data URL.
	 */
	BASE64_DATA {
		@Override
		public <T, E extends Exception> T accept(final EmbedImageVisitor<T, E> visitor) throws E {
			return visitor.visitBase64Data();
		}
	},
	/**
	 * Put a given image URL as is into the mail.
	 */
	EXTERNAL {
		@Override
		public <T, E extends Exception> T accept(final EmbedImageVisitor<T, E> visitor) throws E {
			return visitor.visitExternal();
		}
	};

	/**
	 * @param visitor
	 *            a visitor to be carried out
	 * @return the result of the visitor
	 */
	@Nonnull
	public abstract <T, E extends Exception> T accept(@Nonnull EmbedImageVisitor<T, E> visitor) throws E;

	/**
	 * Each constant calls exactly one method here, so a new constant needs a new visitor method,
	 * and every visitor must then handle it.
	 */
	public interface EmbedImageVisitor<T, E extends Exception> {
		@Nonnull
		T visitContentId() throws E;

		@Nonnull
		T visitBase64Data() throws E;

		@Nonnull
		T visitExternal() throws E;
	}
}
