/*
 * Holds one home-screen placement: which app a person has on which page and at which position
 * within a tenant, and when it was created. It is a mutable bean whose equals and hashCode are
 * built from all six fields, so they change whenever a setter runs.
 */
package de.braretix.onx.person.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBHomeScreenEntry {

    private PersonId _personId;
    private AppId _appId;
    private int _pageNumber;
    private int _appOrder;
    private DateTime _createDate;
    private TenantId _tenantId;

    /**
     * Leaves the reference fields null and the ints zero until the setters fill them in.
     */
    @Deprecated
    protected DBHomeScreenEntry() {
        // nothing to do.
    }

    /**
     * Stores the given references as they are; nothing is copied or checked for null.
     */
    public DBHomeScreenEntry(PersonId personId, AppId appId, int pageNumber, int appOrder, DateTime createDate, TenantId tenantId) {
        _personId = personId;
        _appId = appId;
        _pageNumber = pageNumber;
        _appOrder = appOrder;
        _createDate = createDate;
        _tenantId = tenantId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public AppId getAppId() {
        return _appId;
    }

    public void setAppId(AppId appId) {
        _appId = appId;
    }

    public int getPageNumber() {
        return _pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        _pageNumber = pageNumber;
    }

    public int getAppOrder() {
        return _appOrder;
    }

    public void setAppOrder(int appOrder) {
        _appOrder = appOrder;
    }

    @Nonnull
    public DateTime getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(DateTime createDate) {
        _createDate = createDate;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    public void setTenantId(TenantId tenantId) {
        this._tenantId = tenantId;
    }

    @Override
    public int hashCode() {
        // Hashes the same six values, in the same order, that equals compares, which keeps the two
        // consistent; an entry must not be changed while it sits in a hash-based set.
        return Arrays.hashCode(hashObjects());
    }

    @Nonnull
    private Object[] hashObjects() {
        // The ints are boxed so Arrays.equals compares them by value; a field added to this array
        // joins both equality and hashing.
        return new Object[] { _personId, _appId, _pageNumber, _appOrder, _createDate, _tenantId };
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof is false for null, so equals(null) returns false, and it also accepts
        // subclass instances.
        return obj == this || obj instanceof DBHomeScreenEntry && Arrays.equals(hashObjects(), ((DBHomeScreenEntry) obj).hashObjects());
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("personId", _personId)
                .add("appId", _appId)
                .add(
                        "pageNumber",
                        _pageNumber)
                .add("appOrder", _appOrder)
                .add("createDate", _createDate)
                .add("tenantId", _tenantId)
                .toString();
    }
}
