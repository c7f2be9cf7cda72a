/*
 * Base for classes that announce theme changes: subclasses call onThemeUpdated, which forwards to
 * the single registered listener or does nothing when none is set. Each setUpdateListener call
 * replaces the previous listener.
 */
package de.braretix.onx.design.business;

import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class ThemeUpdateSource {
  @Nullable
  private ThemeUpdateListener _updateListener;

  public void setUpdateListener(final ThemeUpdateListener updateListener) {
    _updateListener = updateListener;
  }

  protected void onThemeUpdated(final ThemeId themeId, final boolean isDefault) {
    if (_updateListener != null) {
      _updateListener.onThemeUpdated(themeId, isDefault);
    }
  }
}
