/*
 * The six kinds a registration field reports through getType. Each constant is returned by exactly
 * one concrete field class.
 */
package de.braretix.connect.api.account.model.register;

public enum RegisterPersonFieldType {
    SINGLE_SELECT, TEXT, EMAIL, PASSWORD, CHECKBOX, DATE
}
