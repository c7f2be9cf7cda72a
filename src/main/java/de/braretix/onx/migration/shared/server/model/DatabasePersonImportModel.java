/*
 * Person import model for a database source. It keeps the whole row as a name-to-value map
 * alongside the person, external id and tenant held by PersonImportModel, and accept dispatches to
 * visitDatabasePersonImportModel.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DatabasePersonImportModel extends PersonImportModel<String> {


	/**
	 * A null model yields null instead of throwing; otherwise it returns the model's external id
	 * string.
	 */
	public static final Function<DatabasePersonImportModel, String> TO_EXTERNAL_ID =
		input -> input != null ? input.getExternalId() : null;

	
	private final Map<String, Object> _dataRow;


	public DatabasePersonImportModel(final DBPerson person, final String externalId,
	                                 final TenantId tenantId, final Map<String, Object> dataRow) {
		super(person, externalId, tenantId);
		_dataRow = dataRow;
	}


	@Nonnull
	public Map<String, Object> getDataRow() {
		return _dataRow;
	}


	@Override
	public <R> R accept(final PersonImportModelVisitor<R> v) {
		return v.visitDatabasePersonImportModel(this);
	}


	/**
	 * Shows only the row size, then appends the base class description, which includes the person,
	 * imported values and external id.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("dataRow", _dataRow == null ? null : _dataRow.size())
			.addValue(super.toString())
			.toString();
	}
}
