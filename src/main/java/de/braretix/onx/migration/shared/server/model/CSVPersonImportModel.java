/*
 * Person import model for a CSV source. It holds one row as a map of string keys to string values
 * and dispatches visitors to visitCSVPersonImportModel.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;

import javax.annotation.Nonnull;

public class CSVPersonImportModel extends PersonImportModel<String> {


    /**
     * Not passed to the constructor and unset until setRow is called, so getRow may return null.
     */
    private Map<String, String> _row;


    public CSVPersonImportModel(@Nonnull final DBPerson person, @Nonnull final String externalId, @Nonnull final TenantId tenantId) {
        super(person, externalId, tenantId);
    }


    public Map<String, String> getRow() {
        return _row;
    }


    public void setRow(final Map<String, String> row) {
        _row = row;
    }


    @Override
    public <R> R accept(final PersonImportModelVisitor<R> v) {
        return v.visitCSVPersonImportModel(this);
    }


    /**
     * Prints only the row size, not its values. Unlike the database model, it does not append the
     * inherited fields from super.toString.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("row", _row == null ? null : _row.size())
            .toString();
    }
}
