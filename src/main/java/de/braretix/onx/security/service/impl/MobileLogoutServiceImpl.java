/*
 * Logs a person out of mobile devices and counts their mobile logins by delegating to the
 * AuthInternalConnector, which deletes or counts that person's mobile tokens.
 */
package de.braretix.onx.security.service.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.auth.AuthInternalConnector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.service.MobileLogoutService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MobileLogoutServiceImpl implements MobileLogoutService {
	private final AuthInternalConnector _authInternalConnector;
	
	@Autowired
	public MobileLogoutServiceImpl(final AuthInternalConnector authInternalConnector, final Settings settings) {
		_authInternalConnector = authInternalConnector;
	}
	
	@Override
	public void logoutFromMobileDevices(final PersonId personId) {
		_authInternalConnector.deleteMobileTokensForPerson(personId);
	}
	
	@Override
	public long countMobileLogins(final PersonId personId) {
		// Each stored mobile token counts as one login, so a person signed in on two devices with
		// one token each yields 2.
		return _authInternalConnector.countMobileTokensForPerson(personId);
	}

}
