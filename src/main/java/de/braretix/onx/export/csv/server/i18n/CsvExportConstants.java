/*
 * Declares the texts the CSV export of people uses as a dynamic i18n dictionary. These are labels
 * for name, active flag, id and external id, the yes and no words, and an optional replacement
 * header. Every text carries a DefaultValue, and all are declared non-null.
 */
package de.braretix.onx.export.csv.server.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@DynamicI18nDictionaryName("CsvExportConstants")
@KeyPrefix("CsvExport/Constants/")
public interface CsvExportConstants extends DynamicPropertyConstants {

	/**
	 * Replaces the header of the member export; empty keeps the generated header.
	 */
	@Nonnull
	@DefaultValue("")
	String overriddenMemberExportHeader();

	@Nonnull
	@DefaultValue("Name")
	String personFullname();

	@Nonnull
	@DefaultValue("Active")
	String personIsActive();

	@Nonnull
	@DefaultValue("ID")
	String personId();

	@Nonnull
	@DefaultValue("External ID")
	String personExternalId();

	@Nonnull
	@DefaultValue("yes")
	String profileActiveYes();

	@Nonnull
	@DefaultValue("no")
	String profileActiveNo();
}
