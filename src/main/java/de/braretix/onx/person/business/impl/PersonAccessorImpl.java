/*
 * Adapts PersonService to the PersonAccessor interface, treating a username as the person's email
 * address and forwarding each lookup unchanged.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonAccessor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "personAccessor")
public class PersonAccessorImpl implements PersonAccessor {

	private final PersonService _personService;


	@Autowired
	@ParametersAreNonnullByDefault
	public PersonAccessorImpl(final PersonService personService) {
		_personService = personService;
	}


	/**
	 * Username and email are the same value here, and the result is exactly what PersonService
	 * returns.
	 */
	@Override
	public DBPerson getPersonByUsername(final String username) {
		return _personService.getPersonByEmail(username);
	}


	/**
	 * A null tenant is passed through as is, so PersonService decides what a lookup without a
	 * tenant means.
	 */
	@Override
	public DBPerson getPersonByUsernameAndTenant(final String username, @Nullable final TenantId tenantId) {
		return _personService.getPersonByEmailAndTenant(username, tenantId);
	}
}
