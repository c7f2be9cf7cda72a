package de.braretix.onx.migration.shared.server.model;

/**
 * One method per kind of person import model.
 */
public interface PersonImportModelVisitor<R> {

	R visitCSVPersonImportModel(CSVPersonImportModel importModel);

	R visitLDAPPersonImportModel(LDAPPersonImportModel importModel);

	R visitDatabasePersonImportModel(DatabasePersonImportModel importModel);

	R visitGenericPersonImportModel(GenericPersonImportModel importModel);
}
