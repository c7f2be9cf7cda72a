/*
 * Stores the values of a named section as a list of versions, where each version maps an attribute
 * name to a list of strings. setValue grows the list with empty maps on demand, so any version
 * index can be written, and getValue returns null for versions or names that were never written.
 * getVersions hands out the internal list itself, so changes made through it alter the section.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class Section implements Serializable {

    private static final long serialVersionUID = 491545599642452433L;
    private String _sectionName;
    private List<Map<String, List<String>>> _versions;

    /**
     * Leaves both fields null, so setValue and getValue fail on such an instance until
     * deserialization fills _versions.
     */
    public Section() {
        // serialization constructor
    }

    public Section(final String name) {
        _sectionName = name;
        _versions = new ArrayList<>();
    }

    public List<Map<String, List<String>>> getVersions() {
        return _versions;
    }

    public String getSectionName() {
        return _sectionName;
    }

    public void setValue(final int sectionVersion, final String name, final List<String> text) {
        // Pads the list up to the requested index; for example, with size 0 and version 2, missing
        // is 3, and empty maps are added at indexes 0, 1 and 2.
        if (sectionVersion >= _versions.size()) {
            final int missing = sectionVersion - _versions.size() + 1;
            for (int i = 0; i < missing; i++) {
                final Map<String, List<String>> attributes = new HashMap<>();
                _versions.add(attributes);
            }
        }
        // Replaces any earlier list for this name in that version. A negative version skips the
        // padding, and the list's get throws IndexOutOfBoundsException.
        _versions.get(sectionVersion).put(name, text);
    }

    /**
     * Gets the values of the dynamic attributes for a specific version.
     * 
     * @param sectionVersion
     *            the requested version.
     */
    @CheckForNull
    public final List<String> getValue(final int sectionVersion, @Nonnull final String name) {
        // Versions above the last written one give null rather than an exception, the same as a
        // name that is absent from an existing version.
        if (sectionVersion >= _versions.size()) {
            return null;
        }
        return _versions.get(sectionVersion).get(name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("sectionName", _sectionName).add("versions", _versions).toString();
    }
}
