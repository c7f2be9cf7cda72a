/*
 * Indexes an entity's description with HTML removed under DESCRIPTION. Every other item gets an
 * empty string. The value comes from the item itself, and nothing is registered for preloading.
 */
package de.braretix.onx.searchnew.business.data;

import com.ellebex.toro.common.shared.server.util.StringUtil;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

final class DescriptionLoader extends AbstractItemBasedSolrDataLoader<String> {


  static final SolrDataLoader INSTANCE = new DescriptionLoader();


  private DescriptionLoader() {
  }


  @Override
  protected String visit(final SearchPreloadedData preloadedData, final EntityItem item) {
    // stripHTML keeps only the text of the stored description, so markup does not reach the index.
    return StringUtil.stripHTML(item.getEntity().getDescription());
  }


  @Override
  protected String visitDefault(final SearchPreloadedData preloadedData,
      final Item<?> item) {
    // Non-entity items still receive a value, the empty string, rather than no field.
    return "";
  }


  @Override
  protected void set(final JucoSolrInputDocument doc, final String iValue) {
    doc.addField(CommonSearchFields.DESCRIPTION, iValue);
  }
}
