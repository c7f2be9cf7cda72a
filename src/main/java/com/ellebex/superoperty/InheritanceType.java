package com.ellebex.superoperty;

/**
 * How a property's value is handed down from the base property to its domain properties.
 */
public enum InheritanceType {
    /** the base has no value of its own, every domain sets one */
    ABSTRACT,
    /** the base value holds for every domain, domains cannot override it */
    FINAL,
    /** domains inherit the base value unless they set their own */
    OVERRIDABLE
}
