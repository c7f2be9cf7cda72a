package com.ellebex.toro.account.shared.model.settings;

/**
 * How much of a person's birthday other users see.
 */
public enum BirthdayVisibility {
	/** nothing */
	NONE,
	/** day and month, not the year */
	DAY_AND_MONTH,
	/** day, month and year */
	FULL
}
