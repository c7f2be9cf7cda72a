/*
 * Holds topic names that more than one class refers to; KafkaTopicConfiguration uses TENANTS and
 * PERSON_TENANTS when declaring topics.
 */
package de.braretix.onx.kafka.impl;

public final class KafkaTopics {

    private KafkaTopics() {
        // constants
    }

    public static final String TENANTS = "just.tenants";
    public static final String PERSON_TENANTS = "just.persons.tenantIds";
    public static final String USER_GROUPS = "just.people.userGroup";
    public static final String USER_GROUP_MEMBERS = "just.people.userGroupMembers";
    public static final String APP_CONFIG_TOPIC = "just.appConfig";

}
