/*
 * Registers, for controllers under de.braretix.profile.api.controller, a property editor that
 * turns request text such as path variables or query parameters into GlobalId values through
 * GlobalId.parse.
 */
package de.braretix.profile.api.controller.support;

import de.braretix.onx.container.shared.model.GlobalId;

import java.beans.PropertyEditorSupport;

import javax.annotation.Nonnull;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice(basePackages = "de.braretix.profile.api.controller")
public class ProfileApiIdCustomEditors {

  @InitBinder
  public void initBinder(@Nonnull final WebDataBinder dataBinder) {
    // A new editor instance is created per binder, since PropertyEditorSupport keeps the converted
    // value as instance state.
    dataBinder.registerCustomEditor(GlobalId.class, new PropertyEditorSupport() {

      @Override
      public void setAsText(final String text) throws IllegalArgumentException {
        setValue(GlobalId.parse(text));
      }

    });
  }

}
