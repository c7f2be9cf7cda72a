/*
 * Empty marker interface, used only as a type token such as a validation group.
 */
package de.braretix.onx.container.shared.model.validation.group;

public interface AcceptVersionValidationGroup {
}
