package de.braretix.onx.migration.business.impl;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.ldap.control.PagedResult;
import org.springframework.ldap.control.PagedResultsCookie;

/**
 * Extends the PagedResult to get around the type erasure
 *
 * @param <T>
 *            The result type
 */
public class JuCoPagedResult<T> extends PagedResult {
	/**
	 * @param resultList the result list. Should not be {@code null}
	 * @param cookie nullable
	 */
	public JuCoPagedResult(@Nonnull final List<T> resultList,
		@Nullable final PagedResultsCookie cookie) {

		// Only a List<T> can be passed in, which is what makes the cast in getResultList hold.
		super(resultList, cookie);
	}

	@Override
	@Nonnull
	@SuppressWarnings("unchecked")
	public List<T> getResultList() {
		// Correct only as long as the superclass returns the list passed to the constructor.
		return (List<T>) super.getResultList();
	}
}
