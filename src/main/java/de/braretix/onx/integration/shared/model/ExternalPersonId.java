/*
 * Wraps a person's identifier in an external system as a serializable StringId, passing the text
 * on without change, unlike ExternalSystemId.
 */
package de.braretix.onx.integration.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

public class ExternalPersonId extends StringId
{
	private static final long serialVersionUID = 1L;

	@Deprecated
	public ExternalPersonId()
	{
	}

	public ExternalPersonId(@Nonnull final String externalId)
	{
		super(externalId);
	}
}
