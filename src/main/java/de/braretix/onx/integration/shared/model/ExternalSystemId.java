/*
 * Identifies an external system as a serializable StringId.
 */
package de.braretix.onx.integration.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

public class ExternalSystemId extends StringId
{
	private static final long serialVersionUID = 1L;

	@Deprecated
	public ExternalSystemId()
	{
	}

	public ExternalSystemId(@Nonnull final String systemId)
	{
		// Upper-casing with the default locale makes "sap" and "SAP" the same id; a null argument
		// throws NullPointerException here.
		super(systemId.toUpperCase());
	}

}
