/*
 * Holds the Kafka topic names shared across the application as constants; the class cannot be
 * instantiated.
 */
package de.braretix.onx.kafka.impl;

public final class KafkaTopics
{
    public static final String TENANTS_TOPIC = "just.tenants";

    public static final String TASK_ASSIGNMENTS_TOPIC = "just.tasks.assignments";

    public static final String TASK_COMPLETIONS_TOPIC = "just.tasks.completions";

    public static final String TASK_LISTS_TOPIC = "just.tasks.lists";

    public static final String PERSONS_TOPIC = "just.persons";

    public static final String PERSONS_EXTERNAL_ID_TOPIC = "just.persons.externalId";

    public static final String USER_GROUPS_TOPIC = "just.people.userGroup";

    public static final String USER_GROUP_MEMBERS_TOPIC = "just.people.userGroupMembers";

    public static final String PROFILE_ATTRIBUTES_TOPIC = "just.persons.profileAttributes";

    public static final String PROFILE_ATTRIBUTES_CONFIG_TOPIC = "just.persons.profileAttributesConfig";

    public static final String ITEM_ACTIONS_TOPIC = "just.item.actions";

    public static final String ITEMS_TOPIC = "just.items";

    /**
     * The three search-index names also appear in KafkaTopicCleanupService's deletion list, so
     * topics with these names are removed at startup whenever that service runs.
     */
    public static final String SEARCH_INDEX_PARENTS_TOPIC = "just.search.index.parents";

    public static final String SEARCH_INDEX_SUBSCRIBERS_TOPIC = "just.search.index.subscribers";

    public static final String SEARCH_INDEX_VISIBILITIES_TOPIC = "just.search.index.visibilities";

    /**
     * Unlike the other names, this one has no just. prefix; KafkaTopicConfiguration gives it
     * size-based instead of compacted retention.
     */
    public static final String TRACKING_TOPIC = "tracking";

    public static final String CHANGE_VERSION_TOPIC = "just.change.version";

    public static final String APP_CONFIG_TOPIC = "just.appConfig";

    public static final String SCIM_FIELD_MAPPING_TOPIC = "just.import.fieldMapping";

    public static final String SCIM_MAPPED_ATTRIBUTES_TOPIC = "just.import.user.attributes";


    /**
     * The private constructor prevents creating instances of this constants holder.
     */
    private KafkaTopics()
    {
    }
}
