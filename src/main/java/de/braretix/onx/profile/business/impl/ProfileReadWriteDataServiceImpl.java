/*
 * Reads and writes profile attributes by combining two sources. One is a single global attribute
 * configuration, stored as JSON. The other is the stored attribute rows of each person, one row
 * per value. Both are read through Ehcache-backed accessors: configuration under the fixed key
 * "global", rows grouped by ProfileId. createProfileAttributes merges a configuration with a
 * profile's rows into sections of ordered blocks, dropping values the configuration does not
 * allow. Each public write goes to a DAO first and then invalidates the affected cache keys, so
 * the next read reloads from the database. Block order indices for new or merged blocks are
 * derived from the section's current blocks.
 */
package de.braretix.onx.profile.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.integration.persistence.ProfileAttributeDAO;
import de.braretix.onx.profile.integration.persistence.ProfileConfigurationDAO;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeConfigIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeId;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose constructor builds its own cache accessors, so both caches share the
 * injected EhcacheClient and the same DAO instances used for writes.
 */
@Service
@ParametersAreNonnullByDefault
public class ProfileReadWriteDataServiceImpl implements ProfileReadWriteDataService {

    /**
     * Cache names handed to the accessor base classes; each constant carries the Ehcache cache
     * name returned unchanged by getCacheName.
     */
    @ParametersAreNonnullByDefault
    public enum ProfileServiceEhCacheName implements EhCacheName {
        CONFIGURATION("profile.configuration"),
        ATTRIBUTES("profile.attributes");

        private final String _prefix;

        ProfileServiceEhCacheName(final String prefix) {
            _prefix = prefix;
        }

        @Override
        public String getCacheName() {
            return _prefix;
        }

    }

    /**
     * Used only to log a configuration JSON that cannot be parsed.
     */
    private static final Logger
                                             LOG             = LoggerFactory.getLogger(ProfileReadWriteDataServiceImpl.class);
    /**
     * The only key for which ConfigurationCacheAccessor loads anything; every other key yields
     * null.
     */
    private static final String GLOBAL_CONFIGURATION_ID        = "global";

    /**
     * List-multimap cache from ProfileId to that profile's attribute rows; cache misses are loaded
     * from the DAO in one batch and regrouped by objectToKey.
     */
    @ParametersAreNonnullByDefault
    private static final class AttributesCacheAccessor extends
            AbstractListMultiMapCacheAccessor<ProfileServiceEhCacheName, ProfileId, ProfileAttributeIbatisModel> {

        private final ProfileAttributeDAO _dao;

        AttributesCacheAccessor(final EhcacheClient cache, final ProfileAttributeDAO dao) {
            super(cache, ProfileServiceEhCacheName.ATTRIBUTES);
            _dao = dao;
        }

        @Override
        protected ProfileId objectToKey(final ProfileAttributeIbatisModel dbResult) {
            // Rows are grouped by their person id turned back into a profile id, which must match
            // the ProfileId.TO_PERSON_ID conversion used when loading, or loaded rows would land
            // under other keys.
            return dbResult.getPersonId().asProfileId();
        }

        @Override
        protected Iterable<? extends ProfileAttributeIbatisModel> getListFromDatabase(final Set<? extends ProfileId> inputs) {
            // One DAO query for all missing profiles; the DAO's own map keys are discarded because
            // the base class regroups the rows through objectToKey.
            return _dao.getProfileAttributesByPersonIds(FluentIterable.from(inputs).transform(ProfileId.TO_PERSON_ID).toSet())
                    .values();
        }

        @Override
        protected String keyToString(final ProfileId key) {
            // String form of the key passed to the base accessor.
            return key.asString();
        }

    }

    /**
     * Single-value loading cache from a string id to the parsed attribute configuration; only
     * GLOBAL_CONFIGURATION_ID has a stored value.
     */
    @ParametersAreNonnullByDefault
    private static final class ConfigurationCacheAccessor extends
            AbstractSingleLoadingCacheAccessor<ProfileServiceEhCacheName, String, ProfileAttributesConfiguration> {

        private final ProfileConfigurationDAO _dao;
        private final JucoObjectMapper        _mapper;

        ConfigurationCacheAccessor(final EhcacheClient cache, final ProfileConfigurationDAO dao, final JucoObjectMapper mapper) {
            super(cache, ProfileServiceEhCacheName.CONFIGURATION);
            _dao = dao;
            _mapper = mapper;
        }

        @Override
        protected ProfileAttributesConfiguration getFromDatabaseSingle(final String id) {
            if (GLOBAL_CONFIGURATION_ID.equals(id)) {
                final ProfileAttributeConfigIbatisModel profileAttributeConfig = _dao.getProfileAttributeConfig();
                // No stored configuration yields null, which getAttributesConfiguration turns into
                // an empty configuration.
                if (profileAttributeConfig == null) {
                    return null;
                } else {
                    try {
                        final ProfileAttributesConfiguration fromDB = _mapper.readValue(profileAttributeConfig.getConfigJsonString(),
                                ProfileAttributesConfiguration.class);
                        // Required data is added on load as well as on save, so the cached
                        // configuration contains it even if the stored JSON lacks it.
                        return fromDB.withRequiredData();
                    } catch (final IOException e) {
                        LOG.error("Failed to parse attribte configuration:\n" + profileAttributeConfig.getConfigJsonString(), e);
                        return null;
                    }
                }
            } else {
                return null;
            }
        }

        @Override
        protected String keyToString(final String key) {
            return key;
        }

    }

    /**
     * Orders rows with nulls last, then by block order ascending, then by value order ascending;
     * e.g. (block 1, value 2) against (block 1, value 0) gives 2, so the value-0 row comes first,
     * and any block-0 row precedes both.
     */
    private static final Comparator<ProfileAttributeIbatisModel> ATTRIBUTE_ORDER_COMPARATOR = new Comparator<ProfileAttributeIbatisModel>() {

        @Override
        public int compare(final ProfileAttributeIbatisModel o1, final ProfileAttributeIbatisModel o2) {
            if (o1 == o2) {
                return 0;
            }
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }
            if (o1.getBlockOrder() == o2.getBlockOrder()) {
                return o1.getValueOrder() - o2.getValueOrder();
            }
            return o1.getBlockOrder() - o2.getBlockOrder();
        }

    };

    /**
     * Used only for writing the configuration; reads go through _configurationCacheAccessor.
     */
    private final ProfileConfigurationDAO _profileConfigurationDAO;
    private final ConfigurationCacheAccessor _configurationCacheAccessor;
    private final AttributesCacheAccessor _attributesCacheAccessor;
    /**
     * Used for writes and deletes; reads of attribute rows go through _attributesCacheAccessor.
     */
    private final ProfileAttributeDAO _profileAttributeDAO;
    private final JucoObjectMapper _jucoObjectMapper;
    /**
     * Supplies the timestamp of rows written by mergeProfileAttributeBlock;
     * insertProfileAttributeBlock and setConfiguration use DateTime.now() instead.
     */
    private final Clock _clock;

    @Autowired
    public ProfileReadWriteDataServiceImpl(final ProfileConfigurationDAO profileConfigurationDAO,
            final EhcacheClient ehcacheClient, final ProfileAttributeDAO profileAttributeDAO,
            final JucoObjectMapper jucoObjectMapper, final Clock clock) {
        _profileConfigurationDAO = profileConfigurationDAO;
        _configurationCacheAccessor = new ConfigurationCacheAccessor(ehcacheClient, profileConfigurationDAO, jucoObjectMapper);
        _attributesCacheAccessor = new AttributesCacheAccessor(ehcacheClient, profileAttributeDAO);
        _profileAttributeDAO = profileAttributeDAO;
        _jucoObjectMapper = jucoObjectMapper;
        _clock = clock;
    }

    @Override
    public ProfileAttributesConfiguration getAttributesConfiguration() {
        // Callers never receive null: a missing or unparsable configuration becomes one with null
        // modules and no sections.
        final ProfileAttributesConfiguration result = _configurationCacheAccessor.getSingle(GLOBAL_CONFIGURATION_ID);
        if (result != null) {
            return result;
        } else {
            return new ProfileAttributesConfiguration(null, ImmutableList.of());
        }
    }

    @Override
    public void setConfiguration(final ProfileAttributesConfiguration profileAttributesConfiguration) {
        final String configJsonString;
        try {
            // Required data is added before serializing so the stored JSON matches what a load
            // produces; a serialization failure is rethrown as ServiceException before anything is
            // written.
            final ProfileAttributesConfiguration profileAttributesConfigurationWithRequiredData = profileAttributesConfiguration.withRequiredData();
            configJsonString = _jucoObjectMapper.writeValueAsString(profileAttributesConfigurationWithRequiredData);
        } catch (final JsonProcessingException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        _profileConfigurationDAO.setProfileAttributeConfig(new ProfileAttributeConfigIbatisModel(configJsonString, DateTime.now()));
        // Invalidated after the write so the next getAttributesConfiguration reloads and reparses
        // the new JSON.
        _configurationCacheAccessor.invalidateKey(GLOBAL_CONFIGURATION_ID);
    }

    @Override
    public int deleteProfileAttributesByProfileIds(final ImmutableSet<ProfileId> profileIds) {
        // Profile ids are converted to person ids for the DAO; the returned count is whatever the
        // DAO reports.
        final int updatedRows = _profileAttributeDAO
                .deleteProfileAttributesByPersonIds(FluentIterable.from(profileIds).transform(ProfileId.TO_PERSON_ID).toSet());
        // Only the given profiles are evicted; other cached profiles stay valid.
        _attributesCacheAccessor.invalidateKeys(profileIds);
        return updatedRows;
    }

    @Override
    public int deleteAllProfileAttributesForMigration() {
        final int updatedRows = _profileAttributeDAO.deleteAllProfileAttributesForMigration();
        // The whole attributes cache is cleared because every profile's rows may have been
        // removed.
        _attributesCacheAccessor.invalidateAll();
        return updatedRows;
    }

    /**
     * Erzeugt {@link ProfileAttributes-Objekte} anhand der hinterlegten Konfiguration ({@link ProfileAttributesConfiguration}) und
     * den in der DB gespeicherten Werten ({@link ProfileAttributeIbatisModel}).
     * <p/>
     *
     * <u>Bedingungen der Erzeugung der Section-Attributen:</u>
     *
     * <ul>
     *     <li>Attribute vom Typ DESCRIPTION erhalten die Werte aus der Konfiguration, sofern dort welche vorliegen.</li>
     *     <li>Fuer alle anderen Attribute werden die zugehoerigen Werte aus den DB-Modellen je Block hinzugefuegt.
     *     <br/> - wenn das Attribut-Value NULL ist, wird es verworfen
     *     <br/> - bei SELECT und CHECKRADIO wird ein Attribut-Value, das nicht in den allowed values enthalten ist, gefiltert.
     *     </li>
     *     <li>Die Validierung ist Case-sensitiv: Sind im Model z.B. keywords {@code [Maler, Polier, Spengler]} enthalten,
     *     aber in der Konfiguration nur {@code [Maler, Polier, Konstrukteur]}, so bleibt nur {@code [Maler, Polier]}</li>
     * </ul>
     * <p/>
     *
     * <u>Module:</u> die Module werden unveraendert aus der Konfiguration uebernommen.
     *
     * @param attrConfig die Konfiguration, nach der die Attribute erzeugt haben, vorher sollte sie um die required attributes
     * erweitert werden.
     * @param attributeValues die Werte, die den entsprechenden Attributen gesetzt werden sollten
     * @return die Attribute die den gegebenen Werten modelliert werden.
     * @see #getValidValues(ProfileAttributeConfiguration, Iterable, ImmutableSet)
     */
    @Nonnull
    private ProfileAttributes createProfileAttributes(final ProfileAttributesConfiguration attrConfig,
            final Collection<ProfileAttributeIbatisModel> attributeValues) {
        // Rows are grouped by attribute name, each group sorted by ATTRIBUTE_ORDER_COMPARATOR, so
        // a name's values come in block order, then value order.
        final ImmutableListMultimap<String, ProfileAttributeIbatisModel> attributeValuesByName = Multimaps2
                .indexWithOrderedValues(attributeValues, ProfileAttributeIbatisModel.TO_NAME, ATTRIBUTE_ORDER_COMPARATOR);

        final ImmutableList.Builder<ProfileSection> sections = ImmutableList.builder();
        // Sections and attributes follow the configuration's order; stored rows whose name is not
        // configured in this configuration are never looked up and so are dropped.
        for (final ProfileSectionConfiguration section : attrConfig.getSections()) {
            final ProfileSection.Builder sectionBuilder = ProfileSection.builder(section.getName(), section.getType());
            for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                // For DESCRIPTION these configured values are the content itself; for other types
                // getAllowedValues reuses them as the allowed set.
                final ImmutableList<String> nonNullValues = CollectionUtil.nonNullImmutableList(attribute.getValues());
                // A DESCRIPTION attribute with configured values becomes block 0 and ignores
                // stored rows; one without configured values falls through both branches and is
                // left out.
                if (attribute.getType() == ProfileAttributeType.DESCRIPTION && !nonNullValues.isEmpty()) {
                    sectionBuilder.addAttributeValues(0, attribute, nonNullValues);
                } else if (attribute.getType() != ProfileAttributeType.DESCRIPTION) {
                    final ImmutableList<ProfileAttributeIbatisModel> values = attributeValuesByName.get(attribute.getName());
                    // An attribute with no stored rows adds nothing to the section.
                    if (!CollectionUtil.isEmpty(values)) {
                        // Because the rows are already sorted, keys appear in ascending block
                        // order; e.g. rows b2v0, b0v1, b0v0 sort to b0v0, b0v1, b2v0, giving {0:
                        // [v0, v1], 2: [v0]}.
                        final Map<Integer, Collection<ProfileAttributeIbatisModel>> valuesByBlocks = Multimaps.index(values, ProfileAttributeIbatisModel.TO_BLOCK_ORDER).asMap();
                        // Computed once per attribute and reused for every block.
                        final ImmutableSet<String> allowedValues = getAllowedValues(attribute);
                        for(Map.Entry<Integer, Collection<ProfileAttributeIbatisModel>> entry: valuesByBlocks.entrySet()) {
                            sectionBuilder.addAttributeValues(entry.getKey(), attribute, getValidValues(attribute, entry.getValue(), allowedValues));
                        }
                    }
                }
            }
            sections.add(sectionBuilder.build());
        }

        // Modules are passed through from the configuration unchanged.
        return new ProfileAttributes(attrConfig.getModules(), sections.build());
    }

    /**
     * Verarbeitet die gespeicherten values eines Attributs eines Blocks. NULL-Werte werden verworfen,
     * bei SELECT und CHECKRADIO werden nur die allowed values behalten.
     *
     * @param config die Konfiguration des Attributs
     * @param blockIndexValues die gespeicherten Werte des Blocks
     * @param allowedValues die erlaubten Werte aus der Konfiguration
     * @return die gueltigen Werte
     * @see ProfileAttributeType
     */
    @Nonnull
    private ImmutableList<String> getValidValues(final ProfileAttributeConfiguration config,
            final Iterable<ProfileAttributeIbatisModel> blockIndexValues, final ImmutableSet<String> allowedValues) {
        // Defaults keep every value; only the filter changes by type, and the identity transformer
        // leaves values as stored.
        Predicate<String> typeFilter = Predicates.alwaysTrue();
        Function<String, String> typeTransformer = Functions.identity();
        switch (config.getType()) {
            case SELECT:
            case CHECKRADIO:
                // Membership is case-sensitive set lookup; e.g. allowed {Maler, Polier} and stored
                // [Maler, maler, null] leave [Maler].
                typeFilter = Predicates.in(allowedValues);
                break;
            // simple attributes can have arbitrary values
            default:
                break; // nothing to do
        }
        // Nulls are dropped last, so a null stored value is removed for every type, not only
        // SELECT and CHECKRADIO.
        return FluentIterable.from(blockIndexValues).transform(ProfileAttributeIbatisModel.TO_VALUE).filter(typeFilter)
                .transform(typeTransformer).filter(Predicates.notNull()).toList();
    }

    @Nonnull
    private ImmutableSet<String> getAllowedValues(final ProfileAttributeConfiguration attribute) {
        // Configured values without nulls; for types other than SELECT and CHECKRADIO the result
        // is computed but not used by the filter.
        return CollectionUtil.nonNullImmutableSet(attribute.getValues());
    }

    @Override
    public ProfileAttributes getProfileAttributesByProfileId(final ProfileId profileId,
            final ProfileAttributesConfiguration visibleAttrConfig) {
        // The caller's configuration decides which sections and attributes appear; the cached rows
        // cover the whole profile.
        final ImmutableList<ProfileAttributeIbatisModel> allProfileAttributes = _attributesCacheAccessor.getSingle(profileId);
        return createProfileAttributes(visibleAttrConfig, allProfileAttributes);
    }

    @Override
    public ImmutableMap<ProfileId, ProfileAttributes> getProfileAttributesByProfileId(
            final Map<ProfileId, ProfileAttributesConfiguration> profilesWithConfiguration) {
        final ImmutableMap.Builder<ProfileId, ProfileAttributes> builder = ImmutableMap.builder();
        // One cache call for all profiles, so any cache misses are loaded in a single DAO query.
        final ImmutableListMultimap<ProfileId, ProfileAttributeIbatisModel> allAttributes = _attributesCacheAccessor
                .getMultiMap(profilesWithConfiguration.keySet());

        for (final Map.Entry<ProfileId, ProfileAttributesConfiguration> entry : profilesWithConfiguration.entrySet()) {
            final ProfileId profileId = entry.getKey();
            final ProfileAttributesConfiguration config = entry.getValue();
            // A profile without rows gets an empty list from the multimap, so it still receives
            // its configured sections.
            final ImmutableList<ProfileAttributeIbatisModel> attributes = allAttributes.get(profileId);
            builder.put(profileId, createProfileAttributes(config, attributes));
        }
        return builder.build();
    }

    @Override
    public ImmutableMap<String, ProfileSection> getProfileSection(final ProfileId profileId,
            final ImmutableSet<String> sectionNames, final ProfileAttributesConfiguration visibleAttrConfig) {
        // An empty request returns at once without touching the cache.
        if (sectionNames.isEmpty()) {
            return ImmutableMap.of();
        }
        // The whole profile is built and then filtered; requested names not in visibleAttrConfig
        // are simply absent from the result.
        final ProfileAttributes profileAttributes = getProfileAttributesByProfileId(profileId, visibleAttrConfig);

        final ImmutableMap.Builder<String, ProfileSection> builder = ImmutableMap.builder();

        for (final ProfileSection profileSection : profileAttributes.getSections()) {
            if (sectionNames.contains(profileSection.getName())) {
                // If the configuration lists a section name twice, ImmutableMap.Builder.build
                // throws on the duplicate key.
                builder.put(profileSection.getName(), profileSection);
            }
        }
        return builder.build();
    }

    @Nonnull
    private Integer getNextBlockOrderIndex(final ProfileId profileId, final String sectionName) {
        // Next index after the current maximum; e.g. blocks 0, 1, 3 give 4, an empty or missing
        // section gives 0 + 1 = 1, and blocks that all lack an index give -1 + 1 = 0.
        final int maxOrderIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, false);
        return maxOrderIndex + 1;
    }

    @Nonnull
    private Integer getFirstBlockOrderIndex(final ProfileId profileId, final String sectionName) {
        // Lowest existing index, with the -1 of all-null indexes raised to 0; an empty or missing
        // section gives 0.
        final int minOrderIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, true);
        return minOrderIndex >= 0 ? minOrderIndex : 0;
    }

    /**
     * Reads the section through the cache using the global configuration, not a caller's visible
     * one. Returns 0 for a missing or empty section and -1 when blocks exist but none has an order
     * index.
     */
    private int getMinOrMaxBlockOrderIndex(final ProfileId profileId, final String sectionName, final boolean min) {
        final ProfileSection profileSection = getProfileSection(profileId, ImmutableSet.of(sectionName),
                getAttributesConfiguration()).get(sectionName);
        if (profileSection == null || profileSection.getAttributeBlocks().isEmpty()) {
            return 0;
        }

        // Blocks without an order index are ignored for both minimum and maximum.
        final IntStream intStream = profileSection.getAttributeBlocks().stream().map(ProfileAttributeBlock::getOrderIndex)
                .filter(v -> v != null).mapToInt(Integer::intValue);
        final OptionalInt optInt = min ? intStream.min() : intStream.max();
        return optInt.orElse(-1);
    }

    @Override
    public int mergeProfileAttributeBlock(final ProfileId profileId, final String sectionName,
            final ProfileAttributeBlock block) {
        // Without an explicit index the merge targets the section's first block instead of adding
        // one; the fallback is computed even when an index is given, because firstNonNull's
        // arguments are evaluated eagerly.
        final Integer orderIndex = MoreObjects.firstNonNull(block.getOrderIndex(),
                getFirstBlockOrderIndex(profileId, sectionName));

        final ImmutableList.Builder<ProfileAttributeIbatisModel> builder = ImmutableList.builder();
        final ImmutableList.Builder<String> toDeleteNames = ImmutableList.builder();

        final PersonId personId = profileId.asPersonId();
        // An attribute sent with no values is removed from this block, one sent with values gets
        // them in place of its old ones. Empty strings inside a non-empty list are skipped, not
        // deleted, so a list holding only empty strings neither deletes nor writes anything.
        for (final ProfileAttribute attribute : block.getAttributes()) {
            final ImmutableList<String> values = attribute.getValues();
            if (values.isEmpty()) {
                // The name is queued for deletion so this block loses the attribute entirely.
                toDeleteNames.add(attribute.getName());
            }
            for (int valueOrder = 0; valueOrder < values.size(); valueOrder++) {
                final String value = values.get(valueOrder);
                // empty values are not stored
                if (!StringUtil.isEmpty(value)) {
                    // valueOrder is the position in the sent list counting skipped empties, so
                    // ["a", "", "b"] stores orders 0 and 2.
                    builder.add(new ProfileAttributeIbatisModel(null, personId, attribute.getName(), value, valueOrder, orderIndex, _clock.now()));
                    // The name is added once per stored value; repeated names go to the DAO as
                    // they are.
                    toDeleteNames.add(attribute.getName());
                }
            }
        }
        // Deleting first is what turns the write into a replace; the delete is limited to this
        // profile, this block index and the sent names, so other attributes of the block stay.
        _profileAttributeDAO.deleteProfileAttributesByName(profileId, orderIndex, toDeleteNames.build());
        _profileAttributeDAO.updateProfileAttributes(builder.build());

        _attributesCacheAccessor.invalidateKey(profileId);
        // Returns the block index actually used, so a caller who sent none learns which block was
        // written.
        return orderIndex;
    }

    @Override
    public int insertProfileAttributeBlock(final ProfileId profileId, final String sectionName,
            final ProfileAttributeBlock block) {
        final Integer blockOrderIndex = block.getOrderIndex();
        // Without an explicit index the block is appended after the current maximum; an empty
        // section yields index 1.
        final Integer orderIndex = blockOrderIndex != null ? blockOrderIndex : getNextBlockOrderIndex(profileId, sectionName);

        final ImmutableList.Builder<ProfileAttributeIbatisModel> builder = ImmutableList.builder();

        final PersonId personId = profileId.asPersonId();
        // Unlike the merge, nothing is skipped: every value, empty or not, is stored with its list
        // position as value order.
        for (final ProfileAttribute attribute : block.getAttributes()) {
            final ImmutableList<String> values = attribute.getValues();
            for (int valueOrder = 0; valueOrder < values.size(); valueOrder++) {
                final String value = values.get(valueOrder);
                builder.add(new ProfileAttributeIbatisModel(null, personId, attribute.getName(), value, valueOrder, orderIndex,
                        DateTime.now()));
            }
        }
        _profileAttributeDAO.insertProfileAttributes(builder.build());
        _attributesCacheAccessor.invalidateKey(profileId);
        return orderIndex;
    }

    @Override
    public void saveProfileSection(final ProfileId profileId, final String sectionName,
                                        final ImmutableList<ProfileAttributeBlock> blocks) {
        // All existing blocks go first, then each block is inserted in list order. Each insert
        // invalidates the cache, so a block without an index reads a maximum that includes the
        // blocks inserted before it.
        deleteProfileAttributeBlocks(profileId, sectionName);
        blocks.forEach(block -> insertProfileAttributeBlock(profileId, sectionName, block));
    }

    @Override
    public int deleteVisibleAndWritableProfileBlockAttributes(final ProfileId profileId, final String sectionName,
            final ProfileAttributesConfiguration visibleAttributesConfiguration, final int orderIndex, final boolean isManager) {
        // Reads all of the profile's cached rows; visibility is applied by the filter below, not
        // by the read.
        final ImmutableList<ProfileAttributeIbatisModel> attributes = _attributesCacheAccessor
                .getMultiMap(ImmutableSet.of(profileId)).get(profileId);
        // Maps attribute names to section names using only the caller's visible configuration.
        final ImmutableMap<String, String> attributesToSectionsMap = visibleAttributesConfiguration.getAttributesToSectionsConfigMap();
        final ImmutableSet<ProfileAttributeId> attributeIds = FluentIterable.from(attributes)
                .filter(new NullIsFalsePredicate<ProfileAttributeIbatisModel>() {
                    @Override
                    public boolean applySafe(final ProfileAttributeIbatisModel input) {
                        final ProfileAttributeConfiguration attributeCfg = visibleAttributesConfiguration.getAttributeByName(input.getName());
                        // A row is deleted only if it is in the given block, belongs to the named
                        // section, and is configured as visible. It must also be writable for this
                        // caller: managers may delete read-only attributes, and for others a null
                        // readOnly counts as writable.
                        return input.getBlockOrder() == orderIndex && sectionName.equals(attributesToSectionsMap.get(input.getName()))
                                && attributeCfg != null
                                && (isManager || BooleanUtils.isNotTrue(attributeCfg.isReadOnly()));
                    }
                }).transform(ProfileAttributeIbatisModel.TO_ID).toSet();
        // Rows are deleted by id, so only the rows selected above are affected.
        final int result = _profileAttributeDAO.deleteProfileAttributesByIds(attributeIds);
        _attributesCacheAccessor.invalidateKey(profileId);
        return result;
    }

    @Override
    public int deleteProfileAttributeBlock(final ProfileId profileId, final String sectionName, final int orderIndex) {
        // Same selection as deleteVisibleAndWritableProfileBlockAttributes, but against the global
        // configuration and without any read-only check.
        final ImmutableList<ProfileAttributeIbatisModel> attributes = _attributesCacheAccessor
                .getMultiMap(ImmutableSet.of(profileId)).get(profileId);
        final ProfileAttributesConfiguration config = getAttributesConfiguration();
        final ImmutableMap<String, String> attributesToSectionsMap = config.getAttributesToSectionsConfigMap();
        final ImmutableSet<ProfileAttributeId> attributeIds = FluentIterable.from(attributes)
                .filter(new NullIsFalsePredicate<ProfileAttributeIbatisModel>() {
                    @Override
                    public boolean applySafe(final ProfileAttributeIbatisModel input) {
                        final ProfileAttributeConfiguration attributeCfg = config.getAttributeByName(input.getName());
                        // Removes every configured attribute of the section in this block; rows
                        // whose name is not in the configuration stay in the database.
                        return input.getBlockOrder() == orderIndex && sectionName.equals(attributesToSectionsMap.get(input.getName()))
                                && attributeCfg != null;
                    }
                }).transform(ProfileAttributeIbatisModel.TO_ID).toSet();
        final int result = _profileAttributeDAO.deleteProfileAttributesByIds(attributeIds);
        _attributesCacheAccessor.invalidateKey(profileId);
        return result;
    }

    private void deleteProfileAttributeBlocks(final ProfileId profileId, final String sectionName) {
        // Each index from 0 to the maximum gets its own delete, which rereads through the cache
        // after the previous invalidation. An empty section has maximum 0, so block 0 is still
        // deleted once. Blocks that all lack an index give -1 and skip the loop.
        final int maxIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, false);
        if (maxIndex >= 0) {
            for (int i = 0; i <= maxIndex; i++) {
                deleteProfileAttributeBlock(profileId, sectionName, i);
            }
        }
    }

}
