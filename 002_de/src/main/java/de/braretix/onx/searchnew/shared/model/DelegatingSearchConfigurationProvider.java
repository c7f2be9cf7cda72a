/*
 * Wraps another search configuration provider. Per-entity-type questions are answered through
 * ValueOfMap instances whose create method forwards to the delegate. Global flags are cached in
 * nullable Boolean fields filled on first use. The search context filter flag and toString are
 * forwarded on every call.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Delegating {@link SearchConfigurationProvider} which has memorizing {@link ValueOfMap getBySearchConfigurationProvider} for all needed
 * {@link SearchConfigurationProvider}-Value
 *
 */
public class DelegatingSearchConfigurationProvider implements SearchConfigurationProvider {
  private final SearchConfigurationProvider _delegate;
  /**
   * create reads _delegate at call time. That field is still null while these initializers run, so
   * no value may be requested before the constructor body has finished.
   */
  private final ValueOfMap<EntityType, EntityDurationTimeOption> _durationTimeOption = new ValueOfMap<EntityType, EntityDurationTimeOption>() {
    @Override
    protected EntityDurationTimeOption create(EntityType key) {
      return _delegate.getDurationTimeOption(key);
    }
  };
  private final ValueOfMap<EntityType, Boolean> _showEntityStatusSearchFilter = new ValueOfMap<EntityType, Boolean>() {
    @Override
    protected Boolean create(EntityType key) {
      return _delegate.isShowEntityStatusSearchFilter(key);
    }
  };
  private final ValueOfMap<EntityType, Boolean> _showArchivedSearchFilter = new ValueOfMap<EntityType, Boolean>() {
    @Override
    protected Boolean create(EntityType key) {
      return _delegate.isShowArchivedSearchFilter(key);
    }
  };
  private final ValueOfMap<EntityType, Boolean> _sortableByExpirationDate = new ValueOfMap<EntityType, Boolean>() {
    @Override
    protected Boolean create(EntityType key) {
      return _delegate.isSortableByExpirationDate(key);
    }
  };
  /**
   * Holds, per entity type, the statuses grouped by archived flag as the delegate reports them.
   */
  private final ValueOfMap<EntityType, ImmutableSetMultimap<Boolean, EntityStatusId>> _entityStatusByArchivedFlag = new ValueOfMap<EntityType, ImmutableSetMultimap<Boolean, EntityStatusId>>() {
    @Override
    protected ImmutableSetMultimap<Boolean, EntityStatusId> create(EntityType key) {
      return _delegate.getEntityStatusByArchivedFlag(key);
    }
  };
  private final ValueOfMap<EntityType, Boolean> _showTagSearchFilterForEntities = new ValueOfMap<EntityType, Boolean>() {
    @Override
    protected Boolean create(EntityType key) {
      return _delegate.isShowTagSearchFilterForEntities(key);
    }
  };

  /**
   * Null means the delegate has not been asked yet. After the first call each field holds the
   * delegate's boxed answer, which is never null, so the delegate is asked once per field.
   */
  private Boolean _showArchivedSearchFilterAnyEntityType;
  private Boolean _showTagSearchFilterAnyFilterType;
  private Boolean _showTagSearchFilterForDocuments;
  private Boolean _showPersonRoleFilter;

  public DelegatingSearchConfigurationProvider(@Nonnull SearchConfigurationProvider delegate) {
    super();
    this._delegate = delegate;
  }

  @Override
  public EntityDurationTimeOption getDurationTimeOption(EntityType entityType) {
    return _durationTimeOption.get(entityType);
  }

  @Override
  public boolean isShowEntityStatusSearchFilter(EntityType entityType) {
    // The Boolean from the map is unboxed for the primitive return value.
    return _showEntityStatusSearchFilter.get(entityType);
  }

  @Override
  public boolean isShowArchivedSearchFilter(EntityType entityType) {
    return _showArchivedSearchFilter.get(entityType);
  }

  @Override
  public boolean isShowArchivedSearchFilterAnyEntityType() {
    // For example, if the delegate answers false on the first call, later calls return the stored
    // false without asking it again.
    if (_showArchivedSearchFilterAnyEntityType == null) {
      _showArchivedSearchFilterAnyEntityType = _delegate.isShowArchivedSearchFilterAnyEntityType();
    }
    return _showArchivedSearchFilterAnyEntityType;
  }

  @Override
  public boolean isSortableByExpirationDate(EntityType entityType) {
    return _sortableByExpirationDate.get(entityType);
  }

  @Override
  public ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchivedFlag(EntityType entityType) {
    return _entityStatusByArchivedFlag.get(entityType);
  }

  @Override
  public boolean isShowTagSearchFilterAnyFilterType() {
    if (_showTagSearchFilterAnyFilterType == null) {
      _showTagSearchFilterAnyFilterType = _delegate.isShowTagSearchFilterAnyFilterType();
    }
    return _showTagSearchFilterAnyFilterType;
  }

  @Override
  public boolean isShowTagSearchFilterForEntities(EntityType entityType) {
    return _showTagSearchFilterForEntities.get(entityType);
  }

  @Override
  public boolean isShowTagSearchFilterForDocuments() {
    if (_showTagSearchFilterForDocuments == null) {
      _showTagSearchFilterForDocuments = _delegate.isShowTagSearchFilterForDocuments();
    }
    return _showTagSearchFilterForDocuments;
  }

  @Override
  public boolean isShowPersonRoleFilter() {
    if (_showPersonRoleFilter == null) {
      _showPersonRoleFilter = _delegate.isShowPersonRoleFilter();
    }
    return _showPersonRoleFilter;
  }

  /**
   * Not cached: each call goes to the delegate.
   */
  @Override
  public boolean isShowSearchContextFilter() {
    return _delegate.isShowSearchContextFilter();
  }

  @Override
  public String toString() {
    // Shows the wrapped provider rather than this wrapper.
    return _delegate.toString();
  }
}
