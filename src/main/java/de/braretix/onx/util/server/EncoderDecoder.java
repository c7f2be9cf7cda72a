package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * Encodes plain values of type D to type E and decodes them back.
 */
public interface EncoderDecoder<D, E> {

	@Nonnull
	E encode(@Nonnull D plain);

	@Nonnull
	D decode(@Nonnull E data);

	/**
	 * A codec that encodes with this one and then with toWrap, and decodes the other way round.
	 */
	@Nonnull
	<EN> EncoderDecoder<D, EN> wrap(@Nonnull EncoderDecoder<E, EN> toWrap);
}
