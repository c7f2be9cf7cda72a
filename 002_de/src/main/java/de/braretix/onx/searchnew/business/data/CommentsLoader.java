/*
 * Gathers the text of an item's comments for the COMMENTS field. The preloaded comment visitor
 * picks the comments for the visited item. Each comment has its HTML removed, and repeated texts
 * are merged. collectIds delegates to CommentVisitor, so the same class that reads the comments
 * also decides which ids to preload. The root parent is not used.
 */
package de.braretix.onx.searchnew.business.data;

import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Collection;

/**
 * Diese Klasse lädt die Inhalte von Kommentaren für den Suchindex.
 *
 */
final class CommentsLoader extends AbstractSolrDataLoader<ImmutableList<String>> {


  /**
   * Typed as the SolrDataLoader interface rather than the concrete class.
   */
  static final SolrDataLoader INSTANCE = new CommentsLoader();


  private CommentsLoader() {
  }


  @Override
  protected ImmutableList<String> getValue(final SearchPreloadedData preloadedData,
      final Item<?> item, final Item<?> rootParent) {
    // accept dispatches to the visitor method for the item's concrete type, so the item type
    // decides which comments are returned.
    final Collection<DBComment> comments = item.accept(preloadedData._commentVisitor);
    // A set builder merges texts that are equal after stripping, in first-seen order; for example
    // "<b>ok</b>" and "ok" give ["ok"].
    final ImmutableSet.Builder<String> stringComments = ImmutableSet.builder();
    for (final DBComment comment : comments) {
      stringComments.add(StringUtil.stripHTML(comment.getText()));
    }
    return stringComments.build().asList();
  }


  @Override
  protected void set(final JucoSolrInputDocument doc,
      final ImmutableList<String> iValue) {
    doc.addField(CommonSearchFields.COMMENTS, iValue);
  }


  @Override
  public void collectIds(final SearchPreloadedDataIdCollector idsCollector,
      final ItemsAndRootParents ids) {
    CommentVisitor.collectIds(idsCollector, ids);
  }
}
