package de.braretix.onx.profile.business;

/**
 * Publishes the profile attribute configuration to Kafka ("just.persons.profileAttributesConfig").
 */
public interface ProfileAttributesConfigPublisher {

  void publishDynamicAttributeConfiguration();
}
