/*
 * For every controller, registers a property editor so that values of type ProfileRole are read
 * from text with ProfileRole.parse and written back as text with getName.
 */
package de.braretix.connect.api.person;

import de.braretix.onx.authorization.business.ProfileRole;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice
public class PersonBindingAdvice {

	@InitBinder
	public void initBinder(final WebDataBinder dataBinder) {
		// Each binder gets a new editor instance, so the value the editor holds is never shared
		// between bindings.
		dataBinder.registerCustomEditor(ProfileRole.class, new PropertyEditorSupport() {
			@Override
			public String getAsText() {
				return ((ProfileRole) getValue()).getName();
			}

			@Override
			public void setAsText(final String text) throws IllegalArgumentException {
				setValue(ProfileRole.parse(text));
			}
		});
	}

}
