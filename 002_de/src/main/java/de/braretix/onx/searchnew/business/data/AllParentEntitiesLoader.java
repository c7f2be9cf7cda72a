/*
 * Builds the list of ancestor container ids that is written to the PARENT_IDS field of a search
 * document. For an entity root, the root's preloaded parents are used, plus the root itself unless
 * the indexed item is an EntityItem. For a profile root, and only on the profile's own document,
 * the parents of every entity the person belongs to are merged with those entities. Start pages,
 * non-root items and unsupported roots get an empty list. collectIds registers root entities and
 * persons with the collector, and the visit methods read the matching preloaded maps.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Collection;
import java.util.List;

/**
 * Diese Klasse lädt alle Parent-Container-IDs für ein Dokument.
 *
 */
final class AllParentEntitiesLoader extends AbstractRootBasedSolrDataLoader<List<String>> {


  /**
   * Single shared instance; the private constructor keeps any other instance from being created.
   */
  static final AllParentEntitiesLoader INSTANCE = new AllParentEntitiesLoader();


  private AllParentEntitiesLoader() {
  }


  @Override
  protected void set(final JucoSolrInputDocument doc, final List<String> iValue) {
    doc.addField(CommonSearchFields.PARENT_IDS, iValue);
  }


  @Override
  protected List<String> visitNonRootItem(final SearchPreloadedData preloadedData, final Item<?> rootItem,
      final Item<?> item) {
    // Parent ids are produced only by the root-specific visit methods below.
    return ImmutableList.of();
  }


  @Override
  protected ImmutableList<String> visitUnsupportedRootItem(final SearchPreloadedData preloadedData,
      final Item<?> rootItem, final Item<?> item) {
    return ImmutableList.of();
  }


  @Override
  public List<String> visit(final SearchPreloadedData preloadedData, final EntityItem entityItem,
      final Item<?> item) {
    final EntityId entityId = entityItem.getId();
    // Preloaded ancestors of the root entity, looked up by the id that collectIds registered
    // through rootEntities().
    FluentIterable<EntityId> allParents =
        FluentIterable.from(preloadedData._allEntityParents.get(entityId));
    // Außer bei Containern selbst wird der eigene Container mit in die Parent-Liste aufgenommen.
    if (!(item instanceof EntityItem)) {
      // Example: entity E with parents P1 and P2 gives [P1, P2, E] for a document inside E, but
      // only [P1, P2] for E's own document.
      allParents = allParents.append(entityId);
    }
    // toSet drops repeated ids and keeps first-seen order, and asList turns the set back into the
    // List the field expects.
    return allParents.transform(ItemId::asString).toSet().asList();
  }


  @Override
  public List<String> visit(final SearchPreloadedData preloadedData, final ProfileItem profileItem,
      final Item<?> item) {
    final ProfileId profileId = profileItem.getId();
    // Other items under the same profile root get no parent ids, so the membership data is
    // attached to the profile document alone.
    if (!profileId.equals(item.getId())) {
      return ImmutableList.of();
    }
    final Collection<EntityId> userEntityIds =
        preloadedData._personMemberships.get(profileId.asPersonId());
    // Example: membership in E1 (parents P) and E2 (parents P, Q) yields P, P, Q, then E1, E2, and
    // after toSet [P, Q, E1, E2]. forMap with an empty default makes entities missing from the map
    // add no parents instead of failing.
    return FluentIterable.from(userEntityIds)
        .transformAndConcat(
            Functions.forMap(preloadedData._allEntityParents._map, ImmutableSet.<EntityId>of()))
        .append(userEntityIds)
        .transform(ItemId::asString)
        .toSet()
        .asList();
  }


  @Override
  protected boolean indexDriveAllowed() {
    return true;
  }


  @Override
  public List<String> visit(final SearchPreloadedData preloadedData,
      final StartpageItem startpageItem, final Item<?> item) {
    return ImmutableList.of();
  }


  @Override
  public void collectIds(final SearchPreloadedDataIdCollector idsCollector,
      final ItemsAndRootParents ids) {
    // Fills both inputs the two visit methods read: ancestors of root entities and memberships of
    // persons.
    idsCollector._allEntityParentsRootEntities.addAll(ids.rootEntities());
    idsCollector._personMembershipPersonIds.addAll(ids.persons());
  }
}
