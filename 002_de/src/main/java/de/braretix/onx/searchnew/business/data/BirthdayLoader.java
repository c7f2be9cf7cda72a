/*
 * Indexes the birthday of the person behind a profile item under BIRTHDAY: getValue reads it from
 * the profile's person, and set receives the value as an Optional.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Date;

final class BirthdayLoader extends AbstractPersonBasedSolrDataLoader<Date> {


  static final BirthdayLoader INSTANCE = new BirthdayLoader();


  private BirthdayLoader() {
  }


  @Override
  protected Date getValue(final SearchPreloadedData preloadedData,
      final ProfileItem profileItem) {
    return profileItem.getPerson().getBirthday();
  }


  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Date> iValue) {
    // The Optional itself is handed to addField, not its contained date.
    doc.addField(CommonSearchFields.BIRTHDAY, iValue);
  }
}
