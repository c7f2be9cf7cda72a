package de.braretix.onx.migration.integration.persistence;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * DAO zum Mapping von Benutzern zwischen dem aktuellen onx und dem externen System
 */
@ParametersAreNonnullByDefault
public interface PersonImportMappingDAO {

  /**
   * Fügt ein neuen Mapping-Eintrag hinzu, welches eine OnXId mit einem Benutzernamen verknüpft.
   */
  void insertIdMapping(final PersonId id, final String username, Date lastImportedChanges);

  /**
   * Entfernt einen Mapping-Eintrag anhand der OnXId
   */
  void removeIdMapping(final PersonId id);

  /**
   * Entfernt einen Mapping-Eintrag anhand des Benutzernamens
   */
  void removeIdMapping(final String externalId);

  /**
   * Sucht anhand der OnxId nach alternativen Ids, die dem Benutzer zugewiesen sind.
   *
   * @param id
   *          die OnxId
   * @return die ExternalId, falls vorhanden
   * @throws ServiceException
   */
  @CheckForNull
  String getExternalId(PersonId id) throws ServiceException;

  /**
   * Sucht nach OnxId eines Benutzers anhand einer alternativen Id
   *
   * @param externalId
   *          die Id
   * @return die PersonId, falls vorhanden
   */
  @CheckForNull
  PersonId getInternalId(final String externalId);

  /**
   * Sucht nach OnxId eines Benutzers anhand einer alternativen Id
   *
   * @param externalIds
   *          die Ids
   * @return die von einer externen Id auf Personen
   */
  @Nonnull
  Map<String, PersonId> getInternalIds(Iterable<String> externalIds);

  /**
   * Sucht nach Import-Datum eines Benutzers anhand onX-Benutzer Id
   *
   * @param id
   *          onX-Benutzer Id
   * @return Importdatum
   */
  @CheckForNull
  Date getImportDate(final PersonId id);

  /**
   * Sucht anhand einer Liste von {@link PersonId}s nach externen Ids
   * 
   * @param personIds
   *          Die Personen-Ids zu denen die External Ids geholt werden sollen
   * @return die von onx-Benutzer Ids auf externe Ids
   */
  @Nonnull
  ImmutableMap<PersonId, String> getExternalIds(final Set<PersonId> personIds);

  /**
   * Returns every stored mapping, keyed by external id, with no filtering.
   */
  @Nonnull
  Map<String, PersonId> getAllMappings();

  Map<String, PersonId> getAllMappingsOlderThan(int days);
}
