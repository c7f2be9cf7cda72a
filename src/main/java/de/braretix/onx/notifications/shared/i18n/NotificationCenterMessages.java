/*
 * Declares the localized notification and notification-mail texts as message methods, each an
 * entry under the key prefix "NotificationCenter/" in the "NotificationCenter" dictionary. Each
 * method's DefaultValue gives the English default text. The placeholders {0} and {1} take the
 * method's arguments in declaration order. NotificationDispatcherImpl reaches these methods
 * through one ServerLocalizedMessages instance per language and calls personRegisteredTitle and
 * personRegisteredText to fill a notification's per-locale maps.
 */
package de.braretix.onx.notifications.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Properties.KeyPrefix("NotificationCenter/")
@DynamicI18n.DynamicI18nDictionaryName("NotificationCenter")
public interface NotificationCenterMessages extends DynamicPropertyMessages {

    /**
     * {0} is the user name; for example, "Max" gives "Max accepted your invitation and
     * registered."
     */
    @Nonnull
    @Properties.DefaultValue("{0} accepted your invitation and registered.")
    String invitedUserRegisteredText(String userName);

    @Nonnull
    @Properties.DefaultValue("New registration")
    String invitedUserRegisteredTitle();

    @Nonnull
    @Properties.DefaultValue("Removal from chat")
    String removedFromConversationTitle();

    /**
     * The argument order matters: the remover's name fills {0} and the chat name fills {1}, which
     * is quoted.
     */
    @Nonnull
    @Properties.DefaultValue("{0} removed you from the chat \"{1}\".")
    String removedFromConversationText(String userName, String chatName);

    @Nonnull
    @Properties.DefaultValue("New task")
    String taskAssignedTitle();

    @Nonnull
    @Properties.DefaultValue("{0} assigned the task \"{1}\" to you.")
    String taskAssignedText(String userName, String taskTitle);

    /**
     * Shares its default with driveShareAccessGrantTitle, but they are separate entries, so a
     * translation of one does not change the other.
     */
    @Nonnull
    @Properties.DefaultValue("New access authorization")
    String addedToTaskListTitle();

    @Nonnull
    @Properties.DefaultValue("{0} granted you access to the list \"{1}\".")
    String addedToTaskListText(String userName, String listName);

    @Nonnull
    @Properties.DefaultValue("{0} has deleted the chat \"{1}\".")
    String conversationDeletedText(String userName, String chatName);

    @Nonnull
    @Properties.DefaultValue("Chat deleted")
    String conversationDeletedTitle();

    @Nonnull
    @Properties.DefaultValue("{0} has requested access to the share \"{1}\".")
    String driveShareAccessRequestText(String userName, String shareName);

    @Nonnull
    @Properties.DefaultValue("Share access request")
    String driveShareAccessRequestTitle();

    @Nonnull
    @Properties.DefaultValue("{0} granted you access to the share \"{1}\".")
    String driveShareAccessGrantText(String userName, String shareName);

    @Nonnull
    @Properties.DefaultValue("New access authorization")
    String driveShareAccessGrantTitle();

    /**
     * Plural headline, paired with the single-notification variant below.
     */
    @Nonnull
    @Properties.DefaultValue("These notifications are waiting for you:")
    String notificationMailHeadlineMultipleNotifications();

    @Nonnull
    @Properties.DefaultValue("This notification is waiting for you:")
    String notificationMailHeadlineSingleNotifications();

    /**
     * The summary fills {0}; for example, "Tasks" gives "New notifications | Tasks".
     */
    @Nonnull
    @Properties.DefaultValue("New notifications | {0}")
    String notificationMailSubject(String summary);

    @Nonnull
    @Properties.DefaultValue("App no longer available")
    String notificationMailUnknownAppName();

    @Nonnull
    @Properties.DefaultValue("Show my notifications")
    String notificationMailButtonText();

    /**
     * The title takes only the file name, while the matching text takes the user name first and
     * the file name second.
     */
    @Nonnull
    @Properties.DefaultValue("New comment on the file \"{0}\"")
    String newCommentOnSubscribedDocumentTitle(final String fileName);

    @Nonnull
    @Properties.DefaultValue("{0} commented on the file \"{1}\".")
    String newCommentOnSubscribedDocumentText(final String userName, final String fileName);

    /**
     * Used by NotificationDispatcherImpl as the title of a person-registered notification, with no
     * arguments.
     */
    @Nonnull
    @Properties.DefaultValue("Registered successfully.")
    String personRegisteredTitle();

    /**
     * Filled with the registered person's full name; for example, "Max" gives "Max has just
     * registered successfully."
     */
    @Nonnull
    @Properties.DefaultValue("{0} has just registered successfully.")
    String personRegisteredText(String fullName);
}
