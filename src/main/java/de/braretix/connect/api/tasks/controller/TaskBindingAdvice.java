/*
 * Registers text converters for controllers in the tasks API package, so that handler arguments
 * typed TaskStatus or TaskFilterId bind from strings. Both editors set the converted value
 * directly, so any exception from the conversion ends the binding of that argument.
 */
package de.braretix.connect.api.tasks.controller;

import de.braretix.onx.tasks.shared.model.TaskFilterId;
import de.braretix.onx.tasks.shared.model.TaskFilterIds;
import de.braretix.onx.tasks.shared.model.TaskStatus;

import java.beans.PropertyEditorSupport;

import javax.annotation.Nonnull;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice(basePackages = {"de.braretix.connect.api.tasks"})
public class TaskBindingAdvice {

    @InitBinder
    public void initBinder(@Nonnull WebDataBinder dataBinder) {
        dataBinder.registerCustomEditor(TaskStatus.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                // Upper-cases first, so "open" and "Open" both bind to OPEN; text that matches no
                // constant throws IllegalArgumentException from valueOf.
                setValue(TaskStatus.valueOf(text.toUpperCase()));
            }
        });
        dataBinder.registerCustomEditor(TaskFilterId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                setValue(TaskFilterIds.fromString(text));
            }
        });
    }
}
