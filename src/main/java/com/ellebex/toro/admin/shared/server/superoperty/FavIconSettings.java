package com.ellebex.toro.admin.shared.server.superoperty;

/**
 * Settings of the platform's favicon.
 */
public interface FavIconSettings {

	String getFavIconUrl();

	String getFavIconImageType();
}
