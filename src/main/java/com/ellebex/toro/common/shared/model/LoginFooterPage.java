package com.ellebex.toro.common.shared.model;

/**
 * The pages linked in the footer of the login page.
 */
public enum LoginFooterPage {
	TERMS,
	PRIVACY,
	ABOUT,
	PRESS,
	HELP,
	IMPRINT,
	ARTICLES_OF_ASSOCIATION
}
