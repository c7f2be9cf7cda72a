/*
 * Registers text-to-ID converters so that request values declared as GlobalId, ItemId or
 * UserGroupId are built from their string form before controller methods run. Spring calls
 * initBinder for each data binder it creates for a matching controller, so all three editors are
 * in place whenever such a binder converts request values.
 */
package de.braretix.mobile.api.common;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.beans.PropertyEditorSupport;

import javax.annotation.Nonnull;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Applies only to controllers under de.braretix.mobile.api.controller, so ID parameters in
 * other packages do not get these editors.
 */
@ControllerAdvice(
        basePackages = {
                "de.braretix.mobile.api.controller",
        })
public class JustMobileApiIdCustomEditors {
    @InitBinder
    public void initBinder(@Nonnull final WebDataBinder dataBinder) {
        // Spring passes the raw request string to setAsText and reads the result back through
        // getValue; an exception from the parse call makes that binding fail.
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
        dataBinder.registerCustomEditor(UserGroupId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                // This editor calls parseOrThrow, while the other two call parse.
                setValue(UserGroupId.parseOrThrow(text));
            }
        });
    }
}
