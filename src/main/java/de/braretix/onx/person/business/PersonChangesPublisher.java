package de.braretix.onx.person.business;

/**
 * Publishes the persons' data to Kafka and to the permission service.
 */
public interface PersonChangesPublisher {

  void publishAllPersons();

  /**
   * Whether there is a Kafka producer to publish with.
   */
  boolean ready();
}
