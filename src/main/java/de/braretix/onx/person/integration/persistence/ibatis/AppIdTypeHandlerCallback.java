package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;

/**
 * Stores the AppId of a home screen entry as its text.
 */
public class AppIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<AppId> {

	public AppIdTypeHandlerCallback() {
		super(AppId.class);
	}
}
