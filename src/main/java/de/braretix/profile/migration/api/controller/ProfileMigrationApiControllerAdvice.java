/*
 * Registers property editors for the controllers under the profile migration API package. They
 * turn request text into GlobalId and ItemId values through each type's parse method, so handler
 * parameters can be declared with those types.
 */
package de.braretix.profile.migration.api.controller;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;

import java.beans.PropertyEditorSupport;

import javax.annotation.Nonnull;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice(basePackages = "de.braretix.profile.migration.api")
public class ProfileMigrationApiControllerAdvice {
  /**
   * Spring calls this for every data binder of the advised controllers, so both editors apply to
   * each of their requests.
   */
  @InitBinder
  public void initBinder(@Nonnull final WebDataBinder dataBinder) {
    dataBinder.registerCustomEditor(GlobalId.class, new PropertyEditorSupport() {
      @Override
      public void setAsText(final String text) throws IllegalArgumentException {
        setValue(GlobalId.parse(text));
      }
    });
    dataBinder.registerCustomEditor(ItemId.class, new PropertyEditorSupport() {
      @Override
      public void setAsText(final String text) {
        setValue(ItemId.parse(text));
      }
    });
  }
}
