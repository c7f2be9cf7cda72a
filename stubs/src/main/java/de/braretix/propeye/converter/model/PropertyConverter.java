// Stand-in for propeye's PropertyConverter: turns a property's string value into its type.
package de.braretix.propeye.converter.model;

public interface PropertyConverter<T> {

    T convert(String value);
}
