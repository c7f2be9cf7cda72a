/*
 * Manages versioned per-tenant field mappings and writes attribute values into profiles. Creating
 * a mapping stores it as the next version and reads it back as the tenant's current mapping. It
 * then clears any attribute that the previous version mapped to but the new one does not, on every
 * SCIM-imported profile of that tenant, and finally publishes the mapping through the producer.
 * Incoming attribute values and this clearing step share one path: attribute names are grouped
 * into per-section blocks, which are merged into each profile, and a blank or null value becomes
 * an empty value list.
 */
package de.braretix.onx.scim.business;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.scim.kafka.ScimFieldMappingProducer;
import de.braretix.onx.scim.model.ScimFieldMapping;
import de.braretix.onx.scim.persistence.ScimFieldMappingMapper;
import de.braretix.onx.scim.persistence.model.DbFieldMapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ScimFieldMappingService {
  private static final Logger LOG = LoggerFactory.getLogger(ScimFieldMappingService.class);
  private final ScimFieldMappingMapper _fieldMappingMapper;
  private final ScimFieldMappingProducer _producer;
  private final ProfileReadWriteDataService _profileReadWriteDataService;
  private final PersonImportMappingDAO _personImportMappingDAO;
  private final PersonReadDataService _personReadDataService;
  private final JCEventBus _eventBus;

  @Autowired
  public ScimFieldMappingService(final ScimFieldMappingMapper fieldMappingMapper,
      final ScimFieldMappingProducer producer,
      final ProfileReadWriteDataService profileReadWriteDataService,
      PersonImportMappingDAO personImportMappingDAO, PersonReadDataService personReadDataService,
      JCEventBus eventBus) {
    _fieldMappingMapper = fieldMappingMapper;
    _producer = producer;
    _profileReadWriteDataService = profileReadWriteDataService;
    _personImportMappingDAO = personImportMappingDAO;
    _personReadDataService = personReadDataService;
    _eventBus = eventBus;
  }

  @Nonnull
  public ScimFieldMapping createFieldMapping(final TenantId tenantId,
      final SetMultimap<String, String> fieldMapping,
      final ProfileId createdBy) {
    // Versions count up per tenant: if the latest stored version is 3, the new mapping is inserted
    // as 4 and is expected to be what findCurrentByTenantId returns next.
    var newLatestVersion = _fieldMappingMapper.latestVersion(tenantId) + 1;
    _fieldMappingMapper.insertFieldMapping(newLatestVersion, tenantId, fieldMapping,
        createdBy.asPersonId());

    // Reading the row back supplies the stored version and creation time; a missing row makes the
    // method fail before any profile is touched.
    DbFieldMapping createdFieldMapping = _fieldMappingMapper.findCurrentByTenantId(tenantId);

    if (createdFieldMapping == null) {
      throw new IllegalStateException(
          String.format("Could not retrieve created fieldmapping for tenant %s", tenantId));
    }

    // Clearing runs before publishing, so if clearing throws, the new mapping stays stored but is
    // not published.
    removePreviouslyMappedAttributeValues(tenantId, createdFieldMapping);

    ScimFieldMapping mapping = new ScimFieldMapping(
        tenantId,
        createdFieldMapping.getVersion(),
        createdFieldMapping.getMapping(),
        createdFieldMapping.getCreatedAt(),
        createdFieldMapping.getCreatedBy().asProfileId());

    _producer.publish(tenantId, mapping);

    return mapping;
  }

  @CheckForNull
  public ScimFieldMapping getFieldMapping(final TenantId tenantId) {
    DbFieldMapping fieldMapping = _fieldMappingMapper.findCurrentByTenantId(tenantId);
    return fieldMapping == null ? null : toScimFieldMapping(fieldMapping);
  }

  /**
   * Returns the mapping values, used as profile attribute names, that are in the previous mapping
   * but not in the current one. For example, previous values {mail, phone} and current values
   * {mail} give {phone}. A null on either side gives an empty set.
   */
  @Nonnull
  private Set<String> findRemovedJustAttributes(@Nullable final ScimFieldMapping current,
      @Nullable final ScimFieldMapping previous) {

    if (current == null || previous == null) {
      return Set.of();
    }

    Collection<String> currentValues = current.getMapping().values();
    Collection<String> previousValues = previous.getMapping().values();

    return previousValues.stream()
        .filter(val -> !currentValues.contains(val))
        .collect(Collectors.toSet());
  }

  /**
   * Publishes the tenant's current mapping again unchanged; when the tenant has none, it only logs
   * a warning.
   */
  public void republishFieldMapping(final TenantId tenantId) {
    ScimFieldMapping fieldMapping = getFieldMapping(tenantId);

    if (fieldMapping == null) {
      LOG.warn("Trying to republish non-existent fieldmapping for tenant {}", tenantId);
      return;
    }

    _producer.publish(tenantId, fieldMapping);
  }

  /**
   * Groups the name-to-value pairs into one block per profile section, merges each block into the
   * profile and posts a change event after each merge. Attributes spread over two sections
   * therefore cause two merges and two events. Names unknown to the configuration are dropped
   * during grouping.
   */
  public void saveUpdatedProfileAttributes(Map<String, String> attributes, ProfileId profileId) {
    updateProfileAttributeBlock(attributes).forEach((sectionName, block) -> {
      _profileReadWriteDataService.mergeProfileAttributeBlock(profileId, sectionName, block);
      _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
    });
  }

  @Nonnull
  private static Predicate<DBPerson> inTenant(final TenantId tenantId) {
    // A person without a tenant never matches.
    return person -> person.getTenantId() != null && person.getTenantId().equals(tenantId);
  }

  @Nonnull
  private ScimFieldMapping toScimFieldMapping(final DbFieldMapping fieldMapping) {
    return new ScimFieldMapping(
        fieldMapping.getTenantId(),
        fieldMapping.getVersion(),
        fieldMapping.getMapping(),
        fieldMapping.getCreatedAt(),
        fieldMapping.getCreatedBy().asProfileId());
  }

  /**
   * Clears, on profiles imported through SCIM for this tenant, the values of attributes that the
   * previous mapping fed but the new one no longer does.
   */
  private void removePreviouslyMappedAttributeValues(final TenantId tenantId,
      final DbFieldMapping createdFieldMapping) {
    DbFieldMapping previousFieldMapping = _fieldMappingMapper.findPreviousByTenantId(tenantId);

    // A tenant's first mapping has no previous version, so there is nothing to clear.
    if (previousFieldMapping == null) {
      return;
    }

    Set<String> diff = findRemovedJustAttributes(toScimFieldMapping(createdFieldMapping),
        toScimFieldMapping(previousFieldMapping));

    if (diff.isEmpty()) {
      return;
    }

    // Import mappings are read for all tenants; the HashSet drops duplicate person ids before the
    // batch lookup, and the tenant filter below narrows the result to this tenant.
    Set<PersonId> importedProfiles = new HashSet<>(
        _personImportMappingDAO.getAllMappingsForImportMethod(ImportMethod.SCIM).values());

    Set<ProfileId> profileIds = _personReadDataService.getPersonsByIds(importedProfiles).values()
        .stream()
        .filter(inTenant(tenantId))
        .map(dbPerson -> dbPerson.getId().asProfileId())
        .collect(Collectors.toSet());

    // Each removed attribute name is paired with a null value, which becomes an empty value list
    // in its section's block.
    Map<String, ProfileAttributeBlock> sectionNameToBlock = getBlockMap(diff);
    removePreviouslyMappedAttributeValues(profileIds, sectionNameToBlock);
  }

  /**
   * Merges every section block into every profile, so 10 profiles and 2 affected sections mean 20
   * merge calls; unlike saveUpdatedProfileAttributes, no change event is posted here.
   */
  private void removePreviouslyMappedAttributeValues(final Collection<ProfileId> profileIds,
      final Map<String, ProfileAttributeBlock> sectionNameToBlock) {
    profileIds.forEach(
        profileId -> {
          for (var entry : sectionNameToBlock.entrySet()) {
            _profileReadWriteDataService.mergeProfileAttributeBlock(
                profileId,
                entry.getKey(),
                entry.getValue());
          }
        });
  }

  @Nonnull
  private Map<String, ProfileAttributeBlock> getBlockMap(
      final Set<String> previouslyMappedAttributes) {
    // A HashMap is needed because it accepts null values, which the blank check later turns into
    // empty value lists.
    Map<String, String> nulledAttributes = new HashMap<>();
    previouslyMappedAttributes.forEach((attrName) -> nulledAttributes.put(attrName, null));
    return updateProfileAttributeBlock(nulledAttributes);
  }

  /**
   * Builds one block per section from each attribute's configuration and its section; names
   * missing from the configuration are logged and skipped, so they never reach a profile.
   */
  @Nonnull
  private Map<String, ProfileAttributeBlock> updateProfileAttributeBlock(
      Map<String, String> attributes) {
    ProfileAttributesConfiguration attributesConfiguration =
        _profileReadWriteDataService.getAttributesConfiguration();
    ImmutableMap<String, String> attributesToSectionsMap =
        attributesConfiguration.getAttributesToSectionsConfigMap();

    HashMap<String, ProfileAttributeBlock> resultingAttributeBlocksBySectionName = new HashMap<>();

    attributes.forEach((attributeName, attributeValue) -> {
      ProfileAttributeConfiguration attributeConfig =
          attributesConfiguration.getAttributeByName(attributeName);

      if (attributeConfig == null) {
        LOG.error(
            "Tried importing values for a profile attribute not present in configuration. Attribute name: {}",
            attributeName);
        return;
      }

      String sectionName = attributesToSectionsMap.get(attributeName);
      // Attributes of the same section accumulate in one block: the block built so far for this
      // section is passed in, and the updated block replaces it.
      ProfileAttributeBlock block =
          resultingAttributeBlocksBySectionName.get(sectionName);
      ProfileAttributeBlock updatedBlock = createOrUpdateProfileAttributeBlock(attributeConfig,
          attributeValue,
          block);
      resultingAttributeBlocksBySectionName.put(sectionName, updatedBlock);
    });

    return resultingAttributeBlocksBySectionName;
  }

  /**
   * Returns a block holding the attribute with its new values; a blank or null value yields an
   * empty value list, which clears the attribute when the block is merged.
   */
  @Nonnull
  private ProfileAttributeBlock createOrUpdateProfileAttributeBlock(
      final ProfileAttributeConfiguration conf,
      @Nullable final String value,
      @Nullable final ProfileAttributeBlock block) {
    ImmutableList<String> attributeValues = StringUtil.isBlank(value)
        ? ImmutableList.of()
        : ImmutableList.of(value);

    String attributeName = conf.getName();

    if (block == null) {
      return ProfileAttributeBlock.builder(null)
          .addAttributeValues(conf, attributeValues)
          .build();
    } else {
      // The existing block is copied without null entries and without any attribute of the same
      // name, and the new attribute is appended last, so a later value for a name replaces an
      // earlier one.
      ImmutableList<ProfileAttribute> attributes =
          FluentIterable.from(block.getAttributes())
              .filter(attribute -> attribute != null
                  && !Objects.equals(attribute.getName(), attributeName))
              .append(
                  new ProfileAttribute(attributeName, conf.getType(), attributeValues)
              )
              .toList();

      return new ProfileAttributeBlock(null, attributes);
    }
  }
}
