/*
 * Carries the data shown on a person's profile settings page: an email, a flag for showing the
 * email notification section, a count of mobile devices and a set of allowed actions. The action
 * set is fixed at construction, while the other values are set afterwards through setters.
 * toString logs only the number of actions, not the actions themselves.
 */
package de.braretix.onx.person.shared.model.settings;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class ProfileSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _mail;

    private boolean _displayEmailNotificationSection;

    /**
     * The count is a long and is set by the caller, not computed here, so it stays 0 until
     * setMobileDevicesCount is called.
     */
    private long _mobileDevicesCount;

    private ImmutableSet<Action> _may; // NOSONAR

    /**
     * Leaves the action set null until deserialization fills it, which is why toString checks it
     * for null.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public ProfileSettings() {
        // serialization constructor
    }

    public ProfileSettings(@Nonnull final ImmutableSet<Action> may) {
        _may = may;
    }

    /**
     * The setter and getter use the name email, while the field and the toString key use mail.
     */
    public void setEmail(final String mail) {
        _mail = mail;
    }

    public String getEmail() {
        return _mail;
    }

    public boolean displayEmailNotificationSection() {
        return _displayEmailNotificationSection;
    }

    public void setDisplayEmailNotificationSection(final boolean displayEmailNotificationSection) {
        _displayEmailNotificationSection = displayEmailNotificationSection;
    }

    public long getMobileDevicesCount() {
        return _mobileDevicesCount;
    }

    public void setMobileDevicesCount(final long mobileDevicesCount) {
        _mobileDevicesCount = mobileDevicesCount;
    }

    @Nonnull
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("mail", _mail)
            .add("displayEmailNotificationSection", _displayEmailNotificationSection)
            .add("may", _may == null ? null : _may.size()).add("mobileDevicesCount", _mobileDevicesCount).toString();
    }
}
