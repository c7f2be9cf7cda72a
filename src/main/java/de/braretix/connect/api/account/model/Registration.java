/*
 * Binds a registration form body whose top level is keyed by tab name, each tab keyed by section
 * name, and each section keyed by field name. The base data tab and the terms tab are read through
 * constructor properties into typed sections. Jackson passes every other top-level property to the
 * any-setter as a dynamic tab, whose sections and fields are collected through their own
 * any-setters. Null values are dropped at every level, and callers read the collected maps only as
 * unmodifiable views.
 */
package de.braretix.connect.api.account.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class Registration {

    /**
     * These constants are the JSON keys used in the constructor annotations below, so renaming a
     * value changes which payload properties bind.
     */
    public static final String BASE_DATA_TAB = "baseDataTab";
    public static final String BASE_DATA_SECTION = "baseDataSection";
    public static final String TERMS_TAB = "termsTab";
    public static final String TERMS_SECTION = "termsSection";
    public static final String PROFILE_ATTRIBUTES_TAB = "profileAttributesTab";

    public static class RegistrationDynamicAttributeSectionModel {

        private final Map<String, JsonNode> _fields = Maps.newHashMap();

        /**
         * Receives every section property Jackson cannot map elsewhere, so any field name is
         * accepted. A null argument is skipped, so the map never holds null values.
         */
        @JsonAnySetter
        public void set(final String property, final @Nullable JsonNode field) {
            if (field != null) {
                _fields.put(property, field);
            }
        }

        public Map<String, JsonNode> getFields() {
            // A read-only view, not a copy: later set calls still show through.
            return Collections.unmodifiableMap(_fields);
        }

    }

    public static class RegistrationDynamicAttributeTabModel {

        private final Map<String, RegistrationDynamicAttributeSectionModel> _sections = Maps.newHashMap();

        @JsonAnySetter
        public void set(final String property, final @Nullable RegistrationDynamicAttributeSectionModel section) {
            if (section != null) {
                _sections.put(property, section);
            }
        }

        public Map<String, RegistrationDynamicAttributeSectionModel> getSections() {
            return Collections.unmodifiableMap(_sections);
        }

    }

    public static class TermsSection {

        private final boolean _termsAccepted;
        private final boolean _additionalTermsAccepted;

        public TermsSection(@JsonProperty("person.terms") final @Nullable Boolean termsAccepted,
                @JsonProperty("person.additionalTerms") final @Nullable Boolean additionalTermsAccepted) {
            // Boolean.TRUE.equals turns a missing or null flag into false. For example,
            // "person.terms": null yields false, and only true yields true.
            _termsAccepted = Boolean.TRUE.equals(termsAccepted);
            _additionalTermsAccepted = Boolean.TRUE.equals(additionalTermsAccepted);
        }

        public boolean isTermsAccepted() {
            return _termsAccepted;
        }

        public boolean isAdditionalTermsAccepted() {
            return _additionalTermsAccepted;
        }
    }

    public static class TermsTab {

        /**
         * There is no getter here; callers reach this through Registration.getTermsSection. It is
         * null when the tab has no termsSection key.
         */
        private final @Nullable TermsSection _section;

        public TermsTab(@JsonProperty(TERMS_SECTION) final @Nullable TermsSection section) {
            _section = section;
        }
    }

    public static class BaseDataSection {

        private final String _title;
        private final String _firstname;
        private final String _lastname;
        private final DateWithoutTimezone _birthday;
        private final String _email;
        private final String _password;
        private final String _additionalTitle;

        /**
         * Each parameter binds to a dotted "person.*" key. A key missing from the payload leaves
         * its field null, which is why every getter below is marked nullable.
         */
        public BaseDataSection(@JsonProperty("person.title") final String title,
                @JsonProperty("person.firstname") final String firstname,
                @JsonProperty("person.lastname") final String lastname,
                @JsonProperty("person.birthday") final DateWithoutTimezone birthday,
                @JsonProperty("person.email") final String email,
                @JsonProperty("person.password") final String password,
                @JsonProperty("person.additionalTitle") final String additionalTitle) {
            _title = title;
            _firstname = firstname;
            _lastname = lastname;
            _birthday = birthday;
            _email = email;
            _password = password;
            _additionalTitle = additionalTitle;
        }

        public @Nullable String getTitle() {
            return _title;
        }

        public @Nullable String getFirstname() {
            return _firstname;
        }

        public @Nullable String getLastname() {
            return _lastname;
        }

        public @Nullable DateWithoutTimezone getBirthday() {
            return _birthday;
        }

        public @Nullable String getEmail() {
            return _email;
        }

        public @Nullable String getPassword() {
            return _password;
        }

        public @Nullable String getAdditionalTitle() {
            return _additionalTitle;
        }
    }

    public static class BaseDataTab {

        /**
         * This is null when the tab lacks a baseDataSection key; it is read through
         * Registration.getBaseDataSection.
         */
        private final @Nullable BaseDataSection _section;

        public BaseDataTab(@JsonProperty(BASE_DATA_SECTION) final @Nullable BaseDataSection section) {
            _section = section;
        }
    }

    /**
     * Holds only tabs that arrive through the any-setter. The two fixed tabs are bound by the
     * constructor and never land here.
     */
    private final Map<String, RegistrationDynamicAttributeTabModel> _tabs = Maps.newHashMap();

    private final BaseDataTab _baseDataTab;

    private final TermsTab _termsTab;

    /**
     * Either argument is null when its tab key is absent, so the getters below guard against null
     * before reaching the section.
     */
    public Registration(@JsonProperty(BASE_DATA_TAB) final BaseDataTab baseDataTab,
            @JsonProperty(TERMS_TAB) final TermsTab termsTab) {
        _baseDataTab = baseDataTab;
        _termsTab = termsTab;
    }

    public @Nullable TermsSection getTermsSection() {
        // Returns null when the terms tab or its section is missing.
        return _termsTab != null ? _termsTab._section : null;
    }

    public @Nullable BaseDataSection getBaseDataSection() {
        return _baseDataTab != null ? _baseDataTab._section : null;
    }

    @JsonAnySetter
    public void set(final String property, final @Nullable RegistrationDynamicAttributeTabModel tab) {
        if (tab != null) {
            _tabs.put(property, tab);
        }
    }

    public Map<String, RegistrationDynamicAttributeTabModel> getTabs() {
        return Collections.unmodifiableMap(_tabs);
    }

}
