/*
 * Lists the search ids of persons whose role in an entity carries member rights, for the
 * DIRECT_MEMBER_IDS field. collectIds registers entity ids in _entityMemberShipsEntityIds, which
 * DirectAdminsLoader also fills, so both loaders read the same preloaded memberships. visit reads
 * only the entity's own memberships, filters them by role, and converts each person id to its
 * search string through CompoundId. Every other item type gets an empty list.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.CompoundId;

import java.util.List;

/**
 * Diese Klasse lädt alle direkte Mitglieder von einem Container.
 *
 */
final class DirectMemberLoader extends AbstractItemBasedSolrDataLoader<List<String>> {

  /**
   * Single shared instance; the constructor is private.
   */
  static final DirectMemberLoader INSTANCE = new DirectMemberLoader();

  private DirectMemberLoader() {
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final List<String> iValue) {
    doc.addField(CommonSearchFields.DIRECT_MEMBER_IDS, iValue);
  }


  @Override
  protected List<String> visit(final SearchPreloadedData preloadedData,
      final EntityItem item) {
    final EntityId entityId = item.getId();
    // Only memberships stored on this entity itself; members of parent containers are not
    // included.
    final ImmutableCollection<EntityMember> memberships =
        preloadedData._entityMemberships.get(entityId);
    return FluentIterable
        .from(memberships)
        .filter(EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.HAS_MEMBER_RIGHTS))
        .transform(EntityMember::getPersonId)
        .transform(CompoundId.FROM_PERSON_ID_TO_SEARCH_STRING)
        .toList();
  }


  @Override
  protected List<String> visitDefault(final SearchPreloadedData preloadedData,
      final Item<?> item) {
    return ImmutableList.of();
  }


  @Override
  public void collectIds(final SearchPreloadedDataIdCollector idsCollector,
      final ItemsAndRootParents ids) {
    // Registers entity ids so that _entityMemberships holds an entry for each entity this loader
    // later visits.
    idsCollector._entityMemberShipsEntityIds.addAll(ids.entities());
  }
}
