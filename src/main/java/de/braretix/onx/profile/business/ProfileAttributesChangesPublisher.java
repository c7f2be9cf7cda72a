package de.braretix.onx.profile.business;

/**
 * Publishes the persons' profile attribute values to Kafka ("just.persons.profileAttributes").
 */
public interface ProfileAttributesChangesPublisher {

  /**
   * Whether there is a Kafka producer to publish with.
   */
  boolean ready();

  void publishAllForProfiles();
}
