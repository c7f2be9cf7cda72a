package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * <p>
 * Simplifies the implementation of an {@link EncoderDecoder}.
 * </p>
 * 
 * <p>
 * {@inheritDoc}
 * </p>
 */
public abstract class AbstractEncoderDecoder<D, E> implements EncoderDecoder<D, E> {

	/**
	 * Composition order is fixed: encode runs this codec first and toWrap second, and decode runs
	 * them in reverse.
	 */
	@Override
	public final <EN> EncoderDecoder<D, EN> wrap(final EncoderDecoder<E, EN> toWrap) {
		return new ComposeEncoderDecoder<>(this, toWrap);
	}

	/**
	 * <p>
	 * Implementation of an {@link EncoderDecoder} that wraps another {@link EncoderDecoder}.
	 * </p>
	 * 
	 */
	private static final class ComposeEncoderDecoder<D, Z, E> extends AbstractEncoderDecoder<D, E> {

		private final EncoderDecoder<D, Z> _dz;

		private final EncoderDecoder<Z, E> _ze;

		// private constructor to ensure correctly typed instances
		private ComposeEncoderDecoder(@Nonnull final EncoderDecoder<D, Z> dz,
				@Nonnull final EncoderDecoder<Z, E> ze) {
			_dz = dz;
			_ze = ze;
		}

		@Override
		public E encode(final D plain) {
			// The inner codec must consume exactly what the outer codec produces, which the Z type
			// parameter enforces.
			return _ze.encode(_dz.encode(plain));
		}

		@Override
		public D decode(final E data) {
			return _dz.decode(_ze.decode(data));
		}

	}

}
