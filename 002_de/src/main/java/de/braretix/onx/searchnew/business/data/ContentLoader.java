/*
 * Supplies the searchable body text for the CONTENT field. For an entity, the text of its visible
 * wiki editor's version is used, with the HTML removed. For a workstream message, its "text"
 * attribute is used. Every other item gets an empty list. collectIds registers every entity id for
 * wiki-editor preloading. The entity visit then makes two lookups: it finds the editor by entity
 * id, and then the version by that editor's id.
 */
package de.braretix.onx.searchnew.business.data;

import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

/**
 * Diese Klasse lädt den Text für Items, der indexiert werden kann.
 *
 */
final class ContentLoader extends AbstractItemBasedSolrDataLoader<ImmutableList<String>> {


  /**
   * Single shared instance; the constructor is private.
   */
  public static final ContentLoader INSTANCE = new ContentLoader();


  private ContentLoader() {
  }


  @Override
  public void collectIds(final SearchPreloadedDataIdCollector idsCollector,
      final ItemsAndRootParents ids) {
    idsCollector._visibleWikiEditorsMappedEntities.addAll(ids.entities());
  }


  @Override
  protected ImmutableList<String> visit(final SearchPreloadedData preloadedData,
      final EntityItem item) {
    // Absent when the entity has no visible wiki editor, in which case nothing is indexed.
    final Optional<DBWikiEditor> visibleWikiEditor =
        preloadedData._visibleWikiEditors.get(item.getId());
    if (!visibleWikiEditor.isPresent()) {
      return ImmutableList.of();
    }
    final DBWikiVersion dbWikiVersion =
        preloadedData._visibleWikiVersions.get(visibleWikiEditor.get().getId());
    if (dbWikiVersion == null) {
      return ImmutableList.of();
    }
    return ImmutableList.of(StringUtil.stripHTML(dbWikiVersion.getText()));
  }


  @Override
  protected ImmutableList<String> visit(final SearchPreloadedData preloadedData,
      final WorkstreamItem message) {
    // firstNonNull turns a missing attribute into "", so the list always has exactly one element;
    // a message without text gives [""]. Unlike the wiki text, this value is not HTML-stripped.
    return ImmutableList
        .of(MoreObjects.firstNonNull(message.getMessage().getAttribute("text"), ""));
  }


  @Override
  protected ImmutableList<String> visitDefault(final SearchPreloadedData preloadedData,
      final Item<?> item) {
    return ImmutableList.of();
  }


  @Override
  protected void set(final JucoSolrInputDocument doc,
      final ImmutableList<String> iValue) {
    doc.addField(CommonSearchFields.CONTENT, iValue);
  }
}
