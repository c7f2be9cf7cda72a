package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * IBatis type handler callback for a type derived from {@link AbstractUUIDBasedId}.
 * 
 * @param <T>
 *            type of the id class
 */
@ParametersAreNonnullByDefault
public abstract class AbstractUUIDBasedIdTypeHandlerCallback<T extends AbstractUUIDBasedId>
	extends AbstractUUIDTypeHandlerCallback<T>
{
	protected AbstractUUIDBasedIdTypeHandlerCallback(final Class<T> clz)
	{
		super(clz);
	}

	/**
	 * Supplies the UUID held by the id object to the UUID-based parent handler.
	 */
	@Override
	protected UUID getUUID(final T id)
	{
		return id.getId();
	}
}
