/*
 * Keeps a SuperopertyContainer's properties in step with database tables through iBatis and, when
 * a peer list is set, with other processes over a simplegroup Channel. Calling init builds the
 * SqlMapClient and loads every stored base property and domain override into the container and
 * three in-memory caches. The container must already be attached through setConfigurationTarget,
 * because loading reads and writes it. After that, the container listener turns local changes into
 * transactional inserts, updates or deletes, refreshes the caches and publishes a serializable
 * event, which each peer applies to its own container and caches in messageReceived. A per-thread
 * flag turns off both listener handling and publishing while changes come from the database or
 * from a peer, so those changes are not written back or echoed.
 */
package de.braretix.superoperty;

import com.ellebex.simplegroup.Channel;
import com.ellebex.simplegroup.ChannelListener;
import com.ellebex.superoperty.BaseProperty;
import com.ellebex.superoperty.DomainProperty;
import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.configurator.SuperopertyConfigurator;
import com.ellebex.superoperty.event.ChangeType;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyContainerListener;
import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;

/**
 * Serves as the container's configurator and as the channel's listener; events from peers go
 * through the same cache and container update methods that startup loading uses.
 */
public class IbatisConfigurator implements SuperopertyConfigurator, ChannelListener {
    /**
     * used as namespace in Ibatis with the following statements: <br>
     * <li>all</li> <br>
     * <li>delete</li> <br>
     * <li>update</li> <br>
     * <li>insert</li> <br>
     * <li>load</li> <br>
     */
    private static final String DOMAIN_PROPERTY = "DomainProperty.";
    /**
     * used as namespace in Ibatis with the following statements: <br>
     * <li>all</li> <br>
     * <li>insert</li> <br>
     * <li>update</li> <br>
     * <li>updateWithMeta</li> <br>
     * <li>updateLastVersionUsed</li> <br>
     * <li>load</li> <br>
     */
    private static final String BASE_PROPERTY = "BaseProperty.";
    private static final Logger LOG = LoggerFactory.getLogger(IbatisConfigurator.class);

    /**
     * Set by setConfigurationTarget and cleared by detach; listener handling and the load row
     * handlers dereference it, so it must be attached before init.
     */
    private SuperopertyContainer _container;

    private DataSource _dataSource;
    /**
     * Built in doInitialConfiguration from _dataSource; every database step goes through it, so
     * setDataSource must be called before init.
     */
    private SqlMapClient _sqlMapClient;
    /**
     * Scopes the base rows that are loaded and inserted, and names the channel as "superoperty:"
     * followed by this value.
     */
    private String _containerName;

    /**
     * Comma-separated peer list; when null or empty, init creates no channel and notifyPeers sends
     * nothing.
     */
    private String _peerGroupConfiguration;
    private int _groupPort = 4711;
    private Channel _groupChannel;
    /**
     * Stored as the created and last used version on insert; on load, rows that belong to defined
     * metas and carry another version are moved to this one.
     */
    private String _version = "unknown";
    /**
     * TRUE means local container events are synced and published; loading and peer handling set it
     * to false for the current thread only, so changes made on other threads are still handled.
     */
    private final ThreadLocal<Boolean> _changeHandlerActive = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.TRUE;
        }
    };
    /**
     * Base rows as last loaded or written, indexed by property name for container events and, in
     * the next map, by database id for resolving a domain row's basePropertyId.
     */
    private final ConcurrentMap<String, ImmutableBaseProperty> _basePropertiesByName = Maps.newConcurrentMap();
    private final ConcurrentMap<Long, ImmutableBaseProperty> _basePorpertiesById = Maps.newConcurrentMap();
    // key: [basePropertyId, domain] value: ImmutableDomainProperty
    private final ConcurrentMap<ImmutableList<?>, ImmutableDomainProperty> _domainPropertiesByBasePropertyAndDomain =
            Maps.newConcurrentMap();

    /**
     * Translates container events into database writes and peer notifications, unless the current
     * thread is loading or applying a peer event.
     */
    private final SuperopertyContainerListener _changeListener = new SuperopertyContainerListener() {
        @Override
        public void metaPropertyDefined(final SuperopertyContainer source, final MetaProperty meta) {
            if (isChangeHandlerActive()) {
                LOG.debug("ignoring change event because we are just loading..");
                return;
            } else {
                // A meta defined locally gets its base row and every non-inherited domain value
                // written.
                setPropertyActive(meta);
            }
        }

        @Override
        public void anyPropertyChange(final SuperopertyContainer source, final SuperopertyChangeEvent event) {
            if (isChangeHandlerActive()) {
                LOG.debug("ignoring change event because we are just loading..");
                return;
            }
            final ChangeType eventType = event.getType();
            LOG.debug("handle event: {}", eventType);

            final Property property = event.getSource();
            // ADDED and REMOVED events are cast to DomainProperty, while MODIFIED is dispatched by
            // the runtime type; any other event type falls through and is ignored.
            switch (eventType) {
                case ADDED:
                    addOverrideProperty((DomainProperty) property);
                    break;
                case REMOVED:
                    removeOverrideProperty((DomainProperty) property);
                    break;
                case MODIFIED:
                    if (property instanceof DomainProperty) {
                        modifyProperty((DomainProperty) property);
                    } else if (property instanceof BaseProperty) {
                        modifyProperty((BaseProperty) property);
                    }
                    break;
            }
        }
    };

    /**
     * Returns true while the current thread's flag is false, which happens only during
     * loadAllProperties and while messageReceived applies an event.
     */
    private boolean isChangeHandlerActive() {
        return !Boolean.TRUE.equals(_changeHandlerActive.get());
    }

    /**
     * Writes a changed domain override in its own transaction, then caches the result and tells
     * peers; both happen only after commit, and an SQLException is only logged, leaving the cache
     * and peers untouched.
     */
    private void modifyProperty(@Nonnull final DomainProperty property) {
        try {
            final ImmutableDomainProperty res = executeTransaction(new DatabaseTransaction<ImmutableDomainProperty>() {
                @Override
                public ImmutableDomainProperty execute() throws SQLException {
                    LOG.debug("modify property " + property.getMetaProperty().getName());
                    return syncToDB(property);
                }
            });
            addToCache(res);
            notifyPeers(new DomainPropertyModifiedEvent(res));
        } catch (final SQLException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Sent when a meta is first defined locally; the receiver caches the base row and then asks
     * its container for the meta and the default value through modifyBaseProperty with createMeta
     * true.
     */
    private static final class MetaPropertyAddedEvent implements GroupChangeEvent {
        private static final long serialVersionUID = 1L;
        private final ImmutableBaseProperty _baseProperty;

        public MetaPropertyAddedEvent(@Nonnull final ImmutableBaseProperty baseProperties) {
            _baseProperty = baseProperties;
        }

        @Override
        public void handleEvent(final IbatisConfigurator configurator) {
            configurator.addToCache(_baseProperty);
            configurator.modifyBaseProperty(_baseProperty, true);
        }
    }

    /**
     * Carries ids and names instead of the row, because the row has already been deleted; the
     * receiver drops its cache entry and clears the local value of that domain property if it
     * exists.
     */
    private static final class RemoveOverridenPropertyEvent implements GroupChangeEvent {
        private static final long serialVersionUID = 1L;
        private final String _propertyName;
        private final Long _basePropertyId;
        private final String _domain;

        public RemoveOverridenPropertyEvent(@Nonnull final Long basePropertyId, @Nonnull final String propertyName,
                @Nonnull final String domain) {
            _basePropertyId = basePropertyId;
            _domain = domain;
            _propertyName = propertyName;
        }

        @Override
        public void handleEvent(final IbatisConfigurator configurator) {
            configurator._domainPropertiesByBasePropertyAndDomain.remove(cacheKeyOf(_basePropertyId, _domain));
            final MetaProperty meta = configurator._container.getMetaProperty(_propertyName);
            if (meta != null) {
                final DomainProperty domain = configurator._container.getDomainPropertyOrNull(meta, _domain);
                if (domain != null) {
                    domain.clearLocalValue();
                }
            }
        }
    }

    /**
     * Used for both added and modified overrides, because the receiver handles them the same way:
     * it sets the container value, then caches the row.
     */
    private static class DomainPropertyModifiedEvent implements GroupChangeEvent {
        private static final long serialVersionUID = 1L;
        private final ImmutableDomainProperty _domainProperty;

        DomainPropertyModifiedEvent(@Nonnull final ImmutableDomainProperty res) {
            _domainProperty = res;
        }

        @Override
        public void handleEvent(final IbatisConfigurator configurator) {
            configurator.modifyDomainProperty(_domainProperty);
            configurator.addToCache(_domainProperty);
        }
    }

    /**
     * Follows the same flow as the domain overload, but passes withMeta false, so only the default
     * value is compared and written and the stored version stays.
     */
    private void modifyProperty(@Nonnull final BaseProperty property) {
        try {
            final ImmutableBaseProperty res = executeTransaction(new DatabaseTransaction<ImmutableBaseProperty>() {
                @Override
                public ImmutableBaseProperty execute() throws SQLException {
                    LOG.debug("modify property " + property.getMetaProperty().getName());
                    return syncToDB(property, false);
                }
            });
            addToCache(res);
            notifyPeers(new BasePropertyModifiedEvent(res));
        } catch (final SQLException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Caches first, then reuses an existing meta rather than going through createMetaProperty.
     */
    private static class BasePropertyModifiedEvent implements GroupChangeEvent {
        private static final long serialVersionUID = 1L;
        private final ImmutableBaseProperty _baseProperty;

        BasePropertyModifiedEvent(@Nonnull final ImmutableBaseProperty res) {
            _baseProperty = res;
        }

        @Override
        public void handleEvent(final IbatisConfigurator configurator) {
            configurator.addToCache(_baseProperty);
            configurator.modifyBaseProperty(_baseProperty, false);
        }
    }

    /**
     * A unit of work run by executeTransaction; it must return non-null, and throwing SQLException
     * aborts it before commit.
     */
    interface DatabaseTransaction<T> {
        @Nonnull
        T execute() throws SQLException;
    }

    /**
     * Serializable so it can be published over the channel; handleEvent runs on the receiving
     * process with that process's configurator.
     */
    private interface GroupChangeEvent extends Serializable {
        void handleEvent(@Nonnull final IbatisConfigurator configurator);
    }

    /**
     * syncToDB inserts the row when neither the cache nor the database has one, and otherwise
     * updates it only if the value differs.
     */
    private void addOverrideProperty(@Nonnull final DomainProperty property) {
        try {
            final ImmutableDomainProperty res = executeTransaction(new DatabaseTransaction<ImmutableDomainProperty>() {
                @Override
                public ImmutableDomainProperty execute() throws SQLException {
                    return syncToDB(property);
                }
            });
            addToCache(res);
            notifyPeers(new DomainPropertyModifiedEvent(res));
        } catch (final SQLException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Nothing is deleted or sent when the base row is not cached by name. The cache entry is
     * removed before the delete and put back if the delete fails, in which case peers are not
     * told. With no cached entry, no delete runs but peers are still notified.
     */
    private void removeOverrideProperty(@Nonnull final DomainProperty property) {
        final String propertyName = property.getMetaProperty().getName();
        final ImmutableBaseProperty base = _basePropertiesByName.get(propertyName);
        if (base != null) {
            final Long basePropertyId = base.getId();
            final String domain = property.getDomain();
            final ImmutableDomainProperty domProp = _domainPropertiesByBasePropertyAndDomain.remove(cacheKeyOf(basePropertyId, domain));
            if (domProp != null) {
                try {
                    executeTransaction(new DatabaseTransaction<Integer>() {
                        @Override
                        public Integer execute() throws SQLException {
                            return _sqlMapClient.delete(DOMAIN_PROPERTY + "delete", new IbatisDomainProperty(domProp));
                        }
                    });
                } catch (final SQLException e) {
                    LOG.error(e.getMessage(), e);
                    addToCache(domProp);
                    return;
                }
            }
            notifyPeers(new RemoveOverridenPropertyEvent(basePropertyId, propertyName, domain));
        }
    }

    public void setContainerName(@Nonnull final String containerName) {
        _containerName = containerName;
    }

    public void setPeerGroupConfiguration(@Nonnull final String peerGroupConfiguration) {
        _peerGroupConfiguration = peerGroupConfiguration;
    }

    public void setGroupPort(final int groupPort) {
        _groupPort = groupPort;
    }

    public void setDataSource(@Nonnull final DataSource dataSource) {
        _dataSource = dataSource;
    }

    public void setVersion(@Nonnull final String version) {
        _version = version;
    }

    /**
     * Loads database state first and opens the channel afterwards, and only when a peer list is
     * set, so nothing from the initial load is published.
     */
    public void init() throws SQLException, SocketException {
        LOG.info("initializing configurator..");
        doInitialConfiguration();
        if (Strings.isNullOrEmpty(_peerGroupConfiguration)) {
            return;
        }

        LOG.info("initializing simplegroup with " + _peerGroupConfiguration);
        _groupChannel = new Channel(_groupPort, "superoperty:" + _containerName);
        // Peers are split on commas without trimming, so for example "a,b" gives two entries and
        // "a, b" gives "a" and " b".
        _groupChannel.addPeers(_peerGroupConfiguration.split(","));
        _groupChannel.setChannelListener(this);
        _groupChannel.setPingTime(_pingTime);

    }

    /**
     * A failure to build the SqlMapClient is rethrown as IllegalStateException. The caches are
     * cleared before loading, so a repeated call rebuilds them from the database alone.
     */
    private void doInitialConfiguration() throws SQLException {
        final SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
        factory.setConfigLocation(new ClassPathResource("de/braretix/superoperty/Superoperty-postgresql.xml"));
        factory.setDataSource(_dataSource);
        try {
            factory.afterPropertiesSet();
        } catch (final Exception e) {
            LOG.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
        _sqlMapClient = factory.getObject();
        reset();

        LOG.debug("do initial configuration");

        loadAllProperties();
    }

    /**
     * Runs the base write and the domain writes in one transaction, so a failure commits neither;
     * domain values that are inherited are not stored.
     */
    private void setPropertyActive(@Nonnull final MetaProperty meta) {
        try {
            final ImmutableBaseProperty base = executeTransaction(new DatabaseTransaction<ImmutableBaseProperty>() {
                @Override
                public ImmutableBaseProperty execute() throws SQLException {
                    LOG.debug("initial sync to database for " + meta.getName());
                    final ImmutableBaseProperty result =
                            syncToDB(_container.getBaseProperty(meta), true);
                    for (final DomainProperty domProp : _container.getDomainProperties(meta)) {
                        if (!domProp.isValueInherited()) {
                            syncToDB(domProp);
                        }
                    }
                    return result;
                }
            });
            addToCache(base);
            notifyPeers(new MetaPropertyAddedEvent(base));
        } catch (final SQLException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Inserts when no row exists by this name; otherwise withMeta chooses between comparing all
     * meta fields plus the version and comparing only the default value.
     */
    @Nonnull
    private ImmutableBaseProperty syncToDB(@Nonnull final BaseProperty property, final boolean withMeta)
            throws SQLException {
        final ImmutableBaseProperty base = getOrLoadBaseProperty(property.getMetaProperty().getName());
        if (base == null) {
            return insertNewBaseProperty(property);
        } else if (withMeta) {
            return updateMetaProperty(base, copy(property));
        } else {
            return updateBaseProperty(base, copy(property));
        }
    }

    /**
     * Checks the name cache, then the database; a row loaded here is not cached, and callers cache
     * the result.
     */
    @CheckForNull
    private ImmutableBaseProperty getOrLoadBaseProperty(@Nonnull final String propertyName) throws SQLException {
        final ImmutableBaseProperty base = _basePropertiesByName.get(propertyName);
        if (base != null) {
            return base;
        }
        return loadBaseProperty(propertyName);
    }

    @CheckForNull
    @VisibleForTesting
    ImmutableBaseProperty loadBaseProperty(@Nonnull final String propertyName) throws SQLException {
        final IbatisBaseProperty newBase = new IbatisBaseProperty();
        newBase.setPropertyName(propertyName);
        newBase.setContainerName(_containerName);
        // The container name is part of the lookup, so the same property name in another container
        // is a different row.
        final IbatisBaseProperty b = queryFirst(BASE_PROPERTY + "load", newBase);
        return b != null ? new ImmutableBaseProperty(b, b.getLastUsedVersion()) : null;
    }

    /**
     * Asks iBatis for at most one row (skip 0, max 1) and returns null when there are none.
     */
    @CheckForNull
    private <T> T queryFirst(@Nonnull final String id, @Nonnull final Object object) throws SQLException {
        final List<T> l = _sqlMapClient.queryForList(id, object, 0, 1);
        return l != null ? Iterables.getFirst(l, (T) null) : null;
    }

    @Nonnull
    private ImmutableBaseProperty updateMetaProperty(
            @Nonnull final ImmutableBaseProperty existingBase,
            @Nonnull final IbatisBaseProperty updated) throws SQLException {
        // The version is set before the comparison, so a row last used by another version always
        // differs and is rewritten; for example, a stored "1.0" against a current "1.1" triggers
        // updateWithMeta.
        updated.setLastUsedVersion(_version);
        updated.setId(existingBase.getId());
        if (!metaEquals(existingBase, updated)) {
            _sqlMapClient.update(BASE_PROPERTY + "updateWithMeta", updated);
            return new ImmutableBaseProperty(updated, _version);
        } else {
            return existingBase;
        }
    }

    @Nonnull
    private ImmutableBaseProperty updateBaseProperty(
            @Nonnull final ImmutableBaseProperty existingBase,
            @Nonnull final IbatisBaseProperty updated) throws SQLException {
        // Keeps the stored version, so a change to the value alone never moves the row to the
        // current version.
        updated.setId(existingBase.getId());
        updated.setLastUsedVersion(existingBase.getLastUsedVersion());
        if (!valueEquals(existingBase, updated)) {
            _sqlMapClient.update(BASE_PROPERTY + "update", updated);
            return new ImmutableBaseProperty(updated, updated.getLastUsedVersion());
        } else {
            return existingBase;
        }
    }

    private static boolean valueEquals(
            @Nonnull final IBaseProperty existingBase,
            @Nonnull final IBaseProperty updated) {
        // Only the default value is compared, so a changed description or converter does not
        // trigger this update.
        return Arrays.equals(getValueUpdateFields(existingBase), getValueUpdateFields(updated));
    }

    @Nonnull
    private static Object[] getValueUpdateFields(@Nonnull final IBaseProperty b) {
        return new Object[] {
                b.getDefaultValue() };
    }

    private static boolean metaEquals(
            @Nonnull final IBaseProperty existingBase,
            @Nonnull final IBaseProperty updated) {
        // Any difference in converter class or config, default, description, inheritance, name or
        // last used version counts as a change.
        return Arrays.equals(getMetaFields(existingBase), getMetaFields(updated));
    }

    @Nonnull
    private static Object[] getMetaFields(@Nonnull final IBaseProperty b) {
        return new Object[] {
                b.getConverterClass(), b.getConverterConfig(), b.getDefaultValue(), b.getDescription(),
                b.getInheritanceType(), b.getPropertyName(), b.getLastUsedVersion() };
    }

    @Nonnull
    private ImmutableBaseProperty insertNewBaseProperty(
            @Nonnull final BaseProperty baseProperty) throws SQLException {
        // The insert statement's return value is taken as the generated Long id; the cached row
        // and any domain rows that reference it depend on that id.
        final IbatisBaseProperty newBase = copy(baseProperty);
        newBase.setCreatedVersion(_version);
        newBase.setLastUsedVersion(_version);
        final Long id = (Long) _sqlMapClient.insert(BASE_PROPERTY + "insert", newBase);
        newBase.setId(id);
        return new ImmutableBaseProperty(newBase, _version);
    }

    @Nonnull
    private IbatisBaseProperty copy(@Nonnull final BaseProperty property) {
        final MetaProperty meta = property.getMetaProperty();
        final IbatisBaseProperty r = new IbatisBaseProperty();
        r.setPropertyName(meta.getName());
        r.setContainerName(_containerName);
        r.setConverterClass(meta.getConverterClass().getName());
        r.setConverterConfig(meta.getConverterConfiguration());
        r.setInheritanceType(meta.getInheritance());
        r.setDescription(meta.getDescription());
        r.setDefaultValue(property.getStringValue());
        return r;
    }

    /**
     * Makes sure the base row exists first, inserting it from the container's base property if
     * needed, because the domain row references its id. It then checks the cache and the database:
     * with no row it inserts, with a different value it updates, and with an equal value nothing
     * is written. The result is always built from the current value.
     */
    @Nonnull
    private ImmutableDomainProperty syncToDB(@Nonnull final DomainProperty property)
            throws SQLException {
        final String domainName = property.getDomain();
        final MetaProperty meta = property.getMetaProperty();
        ImmutableBaseProperty base = getOrLoadBaseProperty(meta.getName());
        if (base == null) {
            base = insertNewBaseProperty(_container.getBaseProperty(meta));
        }
        addToCache(base);
        final IbatisDomainProperty dbDomainProperty = new IbatisDomainProperty();
        dbDomainProperty.setBasePropertyId(base.getId());
        dbDomainProperty.setDomain(domainName);
        dbDomainProperty.setOverriddenValue(property.getStringValue());

        ImmutableDomainProperty domainProperty =
                _domainPropertiesByBasePropertyAndDomain.get(cacheKeyOf(base.getId(), domainName));
        if (domainProperty == null) {
            domainProperty = loadDomainProperty(dbDomainProperty);
        }

        if (domainProperty == null) {
            _sqlMapClient.insert(DOMAIN_PROPERTY + "insert", dbDomainProperty);
        } else if (!Objects.equal(domainProperty.getOverriddenValue(), property.getStringValue())) {
            _sqlMapClient.update(DOMAIN_PROPERTY + "update", dbDomainProperty);
        }

        return new ImmutableDomainProperty(dbDomainProperty);
    }

    @CheckForNull
    @VisibleForTesting
    ImmutableDomainProperty loadDomainProperty(
            @Nonnull final Long basePropertyId,
            @Nonnull final String domainName) throws SQLException {
        final IbatisDomainProperty dbDomainProperty = new IbatisDomainProperty();
        dbDomainProperty.setBasePropertyId(basePropertyId);
        dbDomainProperty.setDomain(domainName);
        return loadDomainProperty(dbDomainProperty);
    }

    @CheckForNull
    private ImmutableDomainProperty loadDomainProperty(@Nonnull final IbatisDomainProperty dbDomainProperty)
            throws SQLException {
        // The load statement matches on the base id and domain set by the caller.
        final IbatisDomainProperty db = queryFirst(DOMAIN_PROPERTY + "load", dbDomainProperty);
        return db != null ? new ImmutableDomainProperty(db) : null;
    }

    /**
     * Clears the flag for the whole load, so container events it causes are neither synced back
     * nor published, and the finally block restores the flag even when a query throws. Base rows
     * are read before domain rows, because modifyDomainProperty resolves base ids through the id
     * cache.
     */
    private void loadAllProperties() throws SQLException {
        _changeHandlerActive.set(false);
        final ImmutableSet.Builder<Long> existingProperties = ImmutableSet.builder();
        try {
            _sqlMapClient.queryWithRowHandler(BASE_PROPERTY + "all", _containerName, new RowHandler() {
                @Override
                public void handleRow(final Object valueObject) {
                    final IbatisBaseProperty baseProp = (IbatisBaseProperty) valueObject;
                    final String propertyName = baseProp.getPropertyName();
                    final MetaProperty existingMeta = _container.getMetaProperty(propertyName);
                    // Keeps the stored version when the meta is not yet defined or the row is
                    // already current; otherwise, for example with stored "1.0" and current "1.1",
                    // it caches the row as "1.1" and queues its id for the batch update below.
                    if (existingMeta == null || _version.equals(baseProp.getLastUsedVersion())) {
                        addToCache(new ImmutableBaseProperty(baseProp, baseProp.getLastUsedVersion()));
                    } else {
                        existingProperties.add(baseProp.getId());
                        addToCache(new ImmutableBaseProperty(baseProp, _version));
                    }
                    LOG.debug("load base: {} = {}", propertyName, baseProp.getDefaultValue());
                    // Passes createMeta true, so the meta is always requested through
                    // createMetaProperty from the stored converter, description and inheritance.
                    modifyBaseProperty(baseProp, true);
                }
            });

            _sqlMapClient.queryWithRowHandler(DOMAIN_PROPERTY + "all", _containerName, new RowHandler() {
                @Override
                public void handleRow(final Object valueObject) {
                    final IbatisDomainProperty dbDomainProperty = (IbatisDomainProperty) valueObject;
                    // Each domain row is cached and then applied; a row whose base is missing from
                    // the id cache is logged and skipped in modifyDomainProperty.
                    final ImmutableDomainProperty domainProperty =
                            addToCache(new ImmutableDomainProperty(dbDomainProperty));
                    modifyDomainProperty(domainProperty);
                }
            });

            // Moves every queued id to the current version in one statement call, passing the ids
            // as "ids" and the version as "lastUsedVersion"; with no queued ids the set is empty.
            IbatisDAOUtil.wrappedPartitionUpdate(_sqlMapClient, BASE_PROPERTY + "updateLastVersionUsed",
                    existingProperties.build(),
                    IbatisDAOUtil.createParameterFunctionForIdsWithMapData("ids",
                            ImmutableMap.<String, Object> of("lastUsedVersion", _version)));
        } finally {
            _changeHandlerActive.set(true);
        }
    }

    /**
     * Resolves the converter class by name; an unknown class is logged and returns null, which
     * makes callers skip that property.
     */
    @CheckForNull
    private MetaProperty createMetaProperty(@Nonnull final IBaseProperty baseProp) {
        try {
            final Class<? extends PropertyStringConverter> convClass = Class
                    .forName(baseProp.getConverterClass()).asSubclass(
                            PropertyStringConverter.class);
            return _container.getOrCreateMetaProperty(baseProp.getPropertyName(),
                    convClass, baseProp.getConverterConfig(), baseProp.getDescription(), baseProp
                            .getInheritanceType());
        } catch (final ClassNotFoundException e) {
            LOG.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Both maps are written together, because change handling looks rows up by name and
     * modifyDomainProperty looks them up by id.
     */
    @Nonnull
    private ImmutableBaseProperty addToCache(@Nonnull final ImmutableBaseProperty baseProp) {
        _basePropertiesByName.put(baseProp.getPropertyName(), baseProp);
        _basePorpertiesById.put(baseProp.getId(), baseProp);
        return baseProp;
    }

    @Nonnull
    private ImmutableDomainProperty addToCache(@Nonnull final ImmutableDomainProperty res) {
        _domainPropertiesByBasePropertyAndDomain.put(cacheKeyOf(res), res);
        return res;
    }

    @Nonnull
    private static ImmutableList<?> cacheKeyOf(@Nonnull final IDomainProperty res) {
        return cacheKeyOf(res.getBasePropertyId(), res.getDomain());
    }

    /**
     * ImmutableList compares by value, so a key such as [7, "eu"] built in any method finds the
     * same entry.
     */
    @Nonnull
    private static ImmutableList<?> cacheKeyOf(
            @Nonnull final Long basePropertyId,
            @Nonnull final String domain) {
        return ImmutableList.of(basePropertyId, domain);
    }

    /**
     * Sends nothing while the flag is cleared, which keeps a peer's event from being published
     * again. Publish failures are only logged, so a write that has already committed is not
     * reported as failed.
     */
    private void notifyPeers(@Nonnull final GroupChangeEvent event) {
        if (isChangeHandlerActive()) {
            LOG.debug("inhibit sending..");
            return;
        }
        try {
            if (_groupChannel != null) {
                _groupChannel.publish(event);
            }
        } catch (final IOException e) {
            LOG.error(e.getMessage(), e);
        } catch (final RuntimeException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    private void reset() {
        _domainPropertiesByBasePropertyAndDomain.clear();
        _basePropertiesByName.clear();
        _basePorpertiesById.clear();
    }

    /**
     * endTransaction runs in finally, so the transaction is ended even when execute throws; commit
     * happens only if execute returns normally.
     */
    @Nonnull
    private <T> T executeTransaction(@Nonnull final DatabaseTransaction<T> trans) throws SQLException {
        try {
            _sqlMapClient.startTransaction();
            final T result = trans.execute();
            _sqlMapClient.commitTransaction();
            return result;
        } finally {
            _sqlMapClient.endTransaction();
        }
    }

    /**
     * Only one container can be attached at a time; changes made to it before this call are not
     * recorded, because the listener is registered here.
     */
    @Override
    public void setConfigurationTarget(final SuperopertyContainer container) {
        if (_container != null) {
            throw new IllegalStateException("still attached to container");
        }
        _container = container;
        _container.addSuperopertyContainerListener(_changeListener);
    }

    /**
     * Closes the channel before removing the listener; a configurator that is not attached throws
     * instead of doing nothing.
     */
    @Override
    public void detach() {
        if (_container == null) {
            throw new IllegalStateException("not attached to container");
        }
        if (_groupChannel != null) {
            _groupChannel.close();
        }
        _container.removeSuperopertyContainerListener(_changeListener);
        _container = null;
    }

    /**
     * Needs the base row in the id cache to find the meta, and logs and skips the row without it.
     * The domain property is fetched with a null default, and then the override value is set.
     */
    private void modifyDomainProperty(@Nonnull final IDomainProperty domainProperty) {
        final ImmutableBaseProperty baseProperty = _basePorpertiesById.get(domainProperty.getBasePropertyId());
        if (baseProperty == null) {
            LOG.error("no base property with ID " + domainProperty.getBasePropertyId());
            return;
        }
        final MetaProperty meta = getOrCreateMetaProperty(baseProperty);
        if (meta == null) {
            return;
        }
        final String domain = domainProperty.getDomain();
        final Property domainProp = _container.getOrCreateProperty(meta, domain, null);
        final String value = domainProperty.getOverriddenValue();
        LOG.debug("\tload domain " + domain + " = " + value);
        try {
            // A value the converter rejects is logged, so one bad row neither stops loading nor
            // aborts a peer event.
            domainProp.setStringValue(value);
        } catch (final RuntimeException e) {
            LOG.error("Unable to set Property to value property: " + meta.getName() + " domain: " + domain
                    + " value: " + value, e);
        }

    }

    @CheckForNull
    private MetaProperty getOrCreateMetaProperty(@Nonnull final IBaseProperty baseProperty) {
        final MetaProperty meta = _container.getMetaProperty(baseProperty.getPropertyName());
        return meta != null ? meta : createMetaProperty(baseProperty);
    }

    /**
     * With createMeta true it always goes through createMetaProperty; with false it first reuses a
     * meta the container already has.
     */
    private void modifyBaseProperty(@Nonnull final IBaseProperty baseProp, final boolean createMeta) {
        final MetaProperty meta = createMeta ? createMetaProperty(baseProp) : getOrCreateMetaProperty(baseProp);
        if (meta == null) {
            return;
        }
        final String value = baseProp.getDefaultValue();
        // A null domain addresses the base property, and the default value is passed both on
        // creation and to the setter below.
        final Property base = _container.getOrCreateProperty(meta, null, value);
        try {
            base.setStringValue(value);
        } catch (final RuntimeException e) {
            LOG.error("Unable to set Property to value property: " + meta.getName() + " value: " + value, e);
        }
    }

    /**
     * Ignores any message that is not a GroupChangeEvent; the flag is cleared around handling, so
     * the container changes the event makes are not written to the database or published again.
     */
    @Override
    public void messageReceived(final Serializable s) {
        if (s instanceof GroupChangeEvent) {
            _changeHandlerActive.set(false);
            try {
                ((GroupChangeEvent) s).handleEvent(IbatisConfigurator.this);
            } finally {
                _changeHandlerActive.set(true);
            }
        }
    }

    /**
     * Read by init when the channel is created; calling the setter later also updates a channel
     * that is already open.
     */
    private int _pingTime = 42000;

    public void setPingTime(final int pingTime) {
        this._pingTime = pingTime;
        if (_groupChannel != null) {
            _groupChannel.setPingTime(pingTime);
        }
    }
}
