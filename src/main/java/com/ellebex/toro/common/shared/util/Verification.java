package com.ellebex.toro.common.shared.util;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Checks of user input.
 */
public final class Verification {

	private static final Pattern EMAIL =
			Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)+$");

	private Verification() {
	}

	/**
	 * @return true if the string is an email address (local part @ domain with a dot)
	 */
	public static boolean verifyEmail(@Nullable final String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
