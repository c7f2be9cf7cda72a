/*
 * Supplies the author's full name for the AUTHOR field, but only for workstream messages; every
 * other item gets an empty string. collectIds gathers the author person ids of all workstream
 * messages into _additionalPersons. visit later resolves the message's author through the
 * _additionalPersons map of the preloaded data. A message without an author id, or an author with
 * no loaded person, also yields an empty string.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Diese Klasse lädt den Namen des Autors für Items, die einen Autor haben.
 *
 */
final class AuthorLoader extends AbstractItemBasedSolrDataLoader<String> {


  /**
   * Single shared instance; the constructor is private.
   */
  public static final AuthorLoader INSTANCE = new AuthorLoader();


  private AuthorLoader() {
  }


  @Override
  public void collectIds(final SearchPreloadedDataIdCollector preloadedDataCollector,
      final ItemsAndRootParents ids) {
    // Messages without an author return null here, and the notNull filter keeps those nulls out of
    // the collector's person set.
    preloadedDataCollector._additionalPersons
        .addAll(ids
            .workstreamMessageItems()
            .transform(WorkstreamItem.TO_DB_WORKSTREAM_MESSAGE)
            .transform(DBWorkstreamMessage.GET_AUTHOR_ID)
            .filter(Predicates.notNull()));
  }


  @Nonnull
  private static String personIdToAuthor(@Nonnull final SearchPreloadedData preloadedData,
      @Nullable final PersonId indexedAuthorId) {
    // Absent when no person was loaded for this id, which the caller turns into an empty name.
    final Optional<DBPerson> authorPersonOrNull =
        preloadedData._additionalPersons.get(indexedAuthorId);
    if (authorPersonOrNull.isPresent()) {
      return authorPersonOrNull.get().getFullName();
    }
    return "";
  }


  @Override
  protected String visit(final SearchPreloadedData preloadedData, final WorkstreamItem item) {
    // Checked first so that asPersonId is never called on a missing author id.
    if (item.getMessage().getAuthorId() == null) {
      return "";
    }
    return personIdToAuthor(preloadedData, item.getMessage().getAuthorId().asPersonId());
  }


  @Override
  protected String visitDefault(final SearchPreloadedData preloadedData, final Item<?> item) {
    return "";
  }


  @Override
  protected void set(final JucoSolrInputDocument doc, final String iValue) {
    doc.addField(CommonSearchFields.AUTHOR, iValue);
  }
}
