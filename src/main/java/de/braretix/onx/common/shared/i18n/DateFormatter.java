package de.braretix.onx.common.shared.i18n;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Formats dates for one language (and time zone).
 */
public interface DateFormatter {

	@Nonnull
	String formatDate(@Nonnull Date date);

	@Nonnull
	String formatTime(@Nonnull Date date);

	@Nonnull
	String formatDateTime(@Nonnull Date date);

	@Nonnull
	String formatDateNoYear(@Nonnull Date date);
}
