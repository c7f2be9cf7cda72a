/*
 * Unchecked exception for persistence failures, carrying a message and an optional cause. The
 * three-argument form builds messages like: insert "users" failed, with the SQLException as cause.
 */
package de.braretix.onx.common.integration.persistence;

import java.sql.SQLException;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DAOException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

	public DAOException(final String msg, @Nullable final Throwable e)
	{
		super(msg, e);
	}

	public DAOException(final String msg)
	{
		this(msg, null);
	}

	public DAOException(final String operation, final String name, final SQLException e)
	{
		this(operation + " \"" + name + "\" failed", e);
	}

}
