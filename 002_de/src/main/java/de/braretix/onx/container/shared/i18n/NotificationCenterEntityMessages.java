/*
 * Declares the notification texts for entity events (invitations, release requests and their
 * outcomes, archiving, recommendations, join requests, new comments, mentions, new posts and new
 * versions) as a message interface whose methods each return one finished string. The type
 * annotations give the key prefix and the dictionary name, and each method's annotated default is
 * the English text. Numbered placeholders take the method's arguments by position, starting at
 * {0}. Most events come as a Title method and a Text method that the caller pairs, and the Title
 * often takes fewer arguments.
 */
package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Properties.KeyPrefix("NotificationCenter/Entity/")
@DynamicI18n.DynamicI18nDictionaryName("NotificationCenterEntity")
public interface NotificationCenterEntityMessages extends DynamicPropertyMessages {

  @Nonnull
  @Properties.DefaultValue("Invitation to {0}")
  String invitationTitle(EntityType entityType);

  /**
   * Example: actorName "admin" and targetName "Plan" give: admin invited you to "Plan".
   */
  @Nonnull
  @Properties.DefaultValue("{0} invited you to \"{1}\".")
  String invitationText(String actorName, final String targetName);

  @Nonnull
  @Properties.DefaultValue("Release Request")
  String versionReleaseRequestTitle();

  /**
   * Placeholder order follows the parameters: {0} actor, {1} entity type, {2} name; the same
   * scheme holds for the other three-argument Text methods below.
   */
  @Nonnull
  @Properties.DefaultValue("{0} wants to release a new version of the {1} \"{2}\".")
  String versionReleaseRequestText(String actorName, EntityType targetType, final String targetName);

  @Nonnull
  @Properties.DefaultValue("Release denied")
  String releaseRequestDeclinedTitle();

  @Nonnull
  @Properties.DefaultValue("{0} denied the release of the {1} \"{2}\".")
  String releaseRequestDeclinedText(String actorName, EntityType targetType, final String targetName);

  @Nonnull
  @Properties.DefaultValue("Archiving")
  String willGetArchivedTitle();

  /**
   * The days value is inserted as given, so a caller passing 0 gets "in 0 days".
   */
  @Nonnull
  @Properties.DefaultValue("The {0} \"{1}\" will be archived in {2} days.")
  String willGetArchivedText(EntityType targetType, final String targetName, final int days);

  @Nonnull
  @Properties.DefaultValue("Recommendation")
  String recommendationTitle();

  @Nonnull
  @Properties.DefaultValue("{0} recommended the {1} \"{2}\" to you.")
  String recommendationText(String actorName, EntityType targetType, final String targetName);

  @Nonnull
  @Properties.DefaultValue("Join request")
  String joinRequestTitle();

  @Nonnull
  @Properties.DefaultValue("{0} wants to join the {1} \"{2}\".")
  String joinRequestText(String actorName, EntityType targetType, final String targetName);

  @Nonnull
  @Properties.DefaultValue("Release accepted")
  String versionReleaseRequestAcceptedTitle();

  @Nonnull
  @Properties.DefaultValue("{0} accepted the release of the {1} \"{2}\".")
  String versionReleaseRequestAcceptedText(String actorName, EntityType targetType, final String targetName);

  /**
   * The title places {1}, the post name, before {0}, the container, so the text order differs from
   * the parameter order.
   */
  @Nonnull
  @Properties.DefaultValue("New comment on post \"{1}\" in \"{0}\"")
  String newCommentOnSubscribedWorkstreamTitle(final String containerName, final String postingName);

  /**
   * Here {2} is the container name and {3} the post name, so the post appears before the container
   * although it comes last in the parameters.
   */
  @Nonnull
  @Properties.DefaultValue("{0} commented on the post \"{3}\" in the {1} \"{2}\".")
  String newCommentOnSubscribedWorkstreamText(String actorName, EntityType entityType, final String containerName, final String targetName);

  /**
   * Only {1}, the post name, is used by the default, so the title is just that name; containerName
   * stays in the signature for translations that want it.
   */
  @Nonnull
  @Properties.DefaultValue("{1}")
  String mentionedInCommentOfWorkstreamTitle(final String containerName, final String postingName);

  /**
   * The default uses only {0}; the type, container and target arguments are there for other
   * translations.
   */
  @Nonnull
  @Properties.DefaultValue("{0} mentionend you in a comment.")
  String mentionedInCommentOfWorkstreamText(String actorName, EntityType entityType, final String containerName, final String targetName);

  @Nonnull
  @Properties.DefaultValue("{1}")
  String mentionedInPostingTitle(final String containerName, final String postingName);

  @Nonnull
  @Properties.DefaultValue("{0} mentionend you in a post.")
  String mentionedInPostingText(String actorName, EntityType entityType, final String containerName, final String targetName);

  @Nonnull
  @Properties.DefaultValue("New post \"{1}\" in \"{0}\"")
  String newPostingOnSubscribedEntityTitle(final String containerName, final String postingName);

  @Nonnull
  @Properties.DefaultValue("{0} has written a new post \"{3}\" in the {1} \"{2}\".")
  String newPostingOnSubscribedEntityText(String actorName, EntityType entityType, final String containerName, final String targetName);

  @Nonnull
  @Properties.DefaultValue("New version")
  String newSubscribedEntityVersionPublishedTitle();

  /**
   * Here the version string is {1} and the entity type {2}, unlike the Text methods above where
   * the type is always {1}.
   */
  @Nonnull
  @Properties.DefaultValue("{0} released version {1} of the {2} \"{3}\".")
  String newSubscribedEntityVersionPublishedText(String actorName, String targetVersion, EntityType entityType, String targetName);

  @Nonnull
  @Properties.DefaultValue("New version {0}")
  String newEntityPublishedOnParentSubscriptionTitle(String targetVersion);

  /**
   * The default text is the same as for newSubscribedEntityVersionPublishedText, but it has its
   * own key, so it can be translated separately.
   */
  @Nonnull
  @Properties.DefaultValue("{0} released version {1} of the {2} \"{3}\".")
  String newEntityPublishedOnParentSubscriptionText(String actorName, String targetVersion, EntityType entityType,
      String targetName);

}
