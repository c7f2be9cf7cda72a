/*
 * Indexes whether the person behind a profile item is blocked under BLOCKED: getValue reads the
 * flag from the profile's person, and set receives it wrapped in an Optional.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class BlockedLoader extends AbstractPersonBasedSolrDataLoader<Boolean> {


  static final BlockedLoader INSTANCE = new BlockedLoader();


  private BlockedLoader() {
  }


  @Override
  protected Boolean getValue(final SearchPreloadedData preloadedData,
      final ProfileItem profileItem) {
    return profileItem.getPerson().isBlocked();
  }


  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Boolean> iValue) {
    // The Optional itself is handed to addField, not the unwrapped flag.
    doc.addField(CommonSearchFields.BLOCKED, iValue);
  }
}
