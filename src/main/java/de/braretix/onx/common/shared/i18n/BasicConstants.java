/*
 * Declares the basic user-interface texts as an interface of accessor methods. Each accessor
 * carries an English default value in its annotation and is marked non-null, so callers need no
 * null checks. The type-level annotations file every entry under one key prefix and one dynamic
 * dictionary whose name comes from DICTIONARY_NAME. LocalizedMessages hands out an instance
 * through basicConstants(), so callers never build one themselves. Most defaults are plain labels,
 * but some are date or time patterns, a JSON list of regex rules, or HTML markup, and these must
 * keep that form in every translation.
 */
package de.braretix.onx.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * The prefix groups the keys of every accessor in this interface under one path, so changing it
 * moves all of them at once rather than a single entry.
 */
@KeyPrefix( "/Basic/Constants/" )
@DynamicI18nDictionaryName( BasicConstants.DICTIONARY_NAME )
public interface BasicConstants
	extends
		DynamicPropertyConstants
{
	/**
	 * Must stay a compile-time constant because the annotation on the interface reads it.
	 * Interface fields are implicitly public static final, so the modifiers add nothing but do no
	 * harm.
	 */
	public static final String DICTIONARY_NAME = "BasicConstants";

	/**
	 * JSON array of pattern/replacement pairs for building a genitive. A name ending in s, such as
	 * James, matches (s)$ and $1' turns it into James'. Any other final character, as in Anna,
	 * matches ([^s])$ and $1's turns it into Anna's. For a non-empty string exactly one pattern
	 * matches, and an empty string matches neither. The inner quotes are escaped because the JSON
	 * sits inside a Java string literal.
	 */
	@DefaultValue( "[{\"pattern\":\"(s)$\",\"replacement\":\"$1'\"},{\"pattern\":\"([^s])$\",\"replacement\":\"$1's\"}]" )
	@Nonnull
	String genitiveRules();

	/**
	 * The text states the rule itself (letters, points, dashes, at least 3 characters), so a
	 * changed rule means changing this default and every translation of it.
	 */
	@DefaultValue( "A Subdomain may only contain letters (no special characters), points and dashes and must consist of at least 3 characters." )
	@Nonnull
	String subdomainMayOnlyContain();

	/**
	 * The default button name for editing.
	 */
	@DefaultValue( "Edit" )
	@Nonnull
	String edit();

	/**
	 * The default button name for deleting.
	 */
	@DefaultValue( "Delete" )
	@Nonnull
	String delete();

	/**
	 * The default button name for Adding.
	 */
	@DefaultValue( "Add" )
	@Nonnull
	String add();

	/**
	 * The default button name for 'all'.
	 */
	@DefaultValue( "All" )
	@Nonnull
	String all();

	/**
	 * The default button name for Removing.
	 */
	@DefaultValue( "Remove" )
	@Nonnull
	String remove();

	/**
	 * Kept as its own key, so the combined label is translated as one phrase instead of being
	 * built from all() and upcoming().
	 */
	@DefaultValue( "All Upcoming" )
	@Nonnull
	String allUpcoming();

	/**
	 * Text displayed when there are no entries.
	 */
	@DefaultValue( "No entries" )
	@Nonnull
	String noEntries();

	/**
	 * Used fpr TimeFormat.
	 */
	@DefaultValue( "h:mm a" )
	@Nonnull
	String timeFormat();

	/**
	 * Used fpr DateFormat.
	 */
	@DefaultValue( "M/d/y" )
	@Nonnull
	String dateFormat();

	/**
	 * Used fpr TimeFormat.
	 */
	@DefaultValue( "hh:mm a" )
	@Nonnull
	String timeFormatFixedWidth();

	/**
	 * Used fpr TimeFormat with seconds like '09:30:56 am'.
	 */
	@DefaultValue( "hh:mm:ss a" )
	@Nonnull
	String timeFormatFixedWidthWithSeconds();

	/**
	 * Used fpr DateFormat.
	 */
	@DefaultValue( "MM/dd/yyyy" )
	@Nonnull
	String dateFormatFixedWidth();

	/**
	 * Used for full date with full month name.
	 */
	@DefaultValue( "dd MMMM yyyy" )
	@Nonnull
	String dateFormatFullMonth();

	/**
	 * Used for date & time .
	 */
	@DefaultValue( "M/d/yyyy 'at' H:mm" )
	@Nonnull
	String dateTimeFormat();

	/**
	 * The default button name for OK.
	 */
	@DefaultValue( "OK" )
	@Nonnull
	String ok();

	/**
	 * The default button name for Cancel.
	 */
	@DefaultValue( "Cancel" )
	@Nonnull
	String cancel();

	/**
	 * The default text for a finalize check box.
	 */
	@DefaultValue( "Finalize" )
	@Nonnull
	String doFinalize();

	/**
	 * save() labels the action, while saved() below is the confirmation shown once it is done;
	 * they are separate keys, so each can be worded freely.
	 */
	@DefaultValue( "Save" )
	@Nonnull
	String save();

	@DefaultValue( "Saved" )
	@Nonnull
	String saved();

	/**
	 * The default text for for unactivated accounts.
	 */
	@DefaultValue( "Your account has not been activated yet. If you did not receive the activation email, make it sent to you again." )
	@Nonnull
	String accountNotActivated();

	/**
	 * Label for Title field.
	 */
	@DefaultValue( "Title" )
	@Nonnull
	String linkTitle();

	/**
	 * Label for Link field.
	 */
	@DefaultValue( "URL" )
	@Nonnull
	String linkHref();

	/**
	 * Used for tag-labels.
	 */
	@DefaultValue( "Tags" )
	@Nonnull
	String tags();

	@DefaultValue( "Assignment" )
	@Nonnull
	String assignment();

	@DefaultValue( "Read more" )
	@Nonnull
	String readMore();

	/**
	 * Only the default text is shown to users; the accessor name stays as written, because callers
	 * reach the value through it.
	 */
	@DefaultValue( "Seperate tags with commas" )
	@Nonnull
	String seperateTagsWithComma();

	@DefaultValue( "Description" )
	@Nonnull
	String description();

	@DefaultValue( "Profile" )
	@Nonnull
	String profile();

	@DefaultValue( "Login" )
	@Nonnull
	String login();

	@DefaultValue( "My startpage" )
	@Nonnull
	String myStartpage();

	@DefaultValue( "My profile" )
	@Nonnull
	String myProfil();

	@DefaultValue( "My contacts" )
	@Nonnull
	String myContacts();

	@DefaultValue( "My videos" )
	@Nonnull
	String myVideos();

	/**
	 * The shown label is shorter than the accessor name; translators see only the default text, so
	 * the accessor name does not constrain the wording.
	 */
	@DefaultValue( "My Pages" )
	@Nonnull
	String mySubscribedPages();

	@DefaultValue( "Element does not exists" )
	@Nonnull
	String elementDoesNotExists();

	@DefaultValue( "Hide" )
	@Nonnull
	String hide();

	@DefaultValue( "Show" )
	@Nonnull
	String show();

	@DefaultValue( "Please select" )
	@Nonnull
	String pleaseSelect();

	@DefaultValue( "Today" )
	@Nonnull
	String today();

	/**
	 * till() and tillToday() are separate keys, so a language that orders the words differently
	 * can translate "till today" as a whole.
	 */
	@DefaultValue( "till" )
	@Nonnull
	String till();

	/**
	 * Phrased as a yes/no question about losing entered data; removeQuestion() below follows the
	 * same form for removal, so dialogs can use either with the same buttons.
	 */
	@DefaultValue( "Your data will not be saved. Do you want to continue?" )
	@Nonnull
	String cancelQuestion();

	@DefaultValue( "Your data will be removed. Do you want to continue?" )
	@Nonnull
	String removeQuestion();

	@DefaultValue( "Close" )
	@Nonnull
	String close();

	@DefaultValue( "Please enter a valid number" )
	@Nonnull
	String notAValidNumber();

	@DefaultValue( "till today" )
	@Nonnull
	String tillToday();

	/**
	 * Pairs with the year setting below: date and year visibility are asked separately, so the
	 * year of birth can be hidden while the day stays visible.
	 */
	@DefaultValue( "Date visibile for others" )
	@Nonnull
	String shouldBirthdayDateBeVisibleForOthers();

	@DefaultValue( "Year visible for others" )
	@Nonnull
	String shouldBirthdayYearBeVisibleForOthers();

	@DefaultValue( "Year of birth" )
	@Nonnull
	String yearOfBirth();

	/**
	 * Pattern letters without padding and without a year: month 3, day 5 shows as 3/5, while
	 * dateFormat() adds the year as M/d/y.
	 */
	@DefaultValue( "M/d" )
	@Nonnull
	String dateFormatNoYear();

	/**
	 * pagerEarlier() and pagerLater() word paging through time, while pagerBack() and
	 * pagerForward() word paging in plain order.
	 */
	@DefaultValue( "Earlier" )
	@Nonnull
	String pagerEarlier();

	@DefaultValue( "Later" )
	@Nonnull
	String pagerLater();

	/**
	 * Has the same default as back() further down, but it is a separate key, so the pager and
	 * other back controls can be translated differently.
	 */
	@DefaultValue( "Back" )
	@Nonnull
	String pagerBack();

	@DefaultValue( "Forward" )
	@Nonnull
	String pagerForward();

	@DefaultValue( "Location" )
	@Nonnull
	String location();

	/**
	 * The accessor names the action (opening a map popup), while the default names what the user
	 * gets, a larger view.
	 */
	@DefaultValue( "Larger view" )
	@Nonnull
	String openMapPopup();

	@DefaultValue( "Assigned Content" )
	@Nonnull
	String assignedEntites();

	@DefaultValue( "The address you entered was not found." )
	@Nonnull
	String addressNotLocatable();

	@DefaultValue( "You don't have permission for this action." )
	@Nonnull
	String noPermission();

	@DefaultValue( "You are no longer allowed to view the last page. You got redirected to the start page." )
	@Nonnull
	String redirectedToStartpageByMissingPermissions();

	@DefaultValue( "You need to select a file to upload."  )
	@Nonnull
	String noFileSelectedToUpload();

	/**
	 * A single character, used as the decimal separator in the English default; a language that
	 * writes 3,5 instead of 3.5 sets a comma here.
	 */
	@DefaultValue( "."  )
	@Nonnull
	String decimalCharacter();

	@DefaultValue( "Password" )
	@Nonnull
	String password();

	/**
	 * Stated as a consequence rather than a rule: hiding the birthday is allowed, but the text
	 * warns that contacts then get no reminder.
	 */
	@DefaultValue( "If you hide your birthday, your contacts will not be reminded." )
	@Nonnull
	String birthdayWarn();

	@DefaultValue( "Do you really want to delete this image?" )
	@Nonnull
	String confirmImageDeletion();

	@DefaultValue( "Past" )
	@Nonnull
	String past();

	@DefaultValue( "Upcoming" )
	@Nonnull
	String upcoming();

	@DefaultValue( "Select files" )
	@Nonnull
	String uploadSelectFiles();

	@DefaultValue( "Select file" )
	@Nonnull
	String uploadSelectFile();

	@DefaultValue( "Select photos" )
	@Nonnull
	String uploadSelectPhotos();

	@DefaultValue( "Select photo" )
	@Nonnull
	String uploadSelectPhoto();

	@DefaultValue( "No entry" )
	@Nonnull
	String noEntry();

	@DefaultValue( "Thanks for propose!" )
	@Nonnull
	String thanksForYourProposal();

	/**
	 * The value holds an HTML mailto anchor, so it has to be inserted as HTML; shown as plain
	 * text, the tags would appear literally.
	 */
	@DefaultValue( "If you have any question send a mail to <a href=\"mailto:info@vendor.example\">info@vendor.example</a>" )
	@Nonnull
	String htmlLoadingTextHint();

	@DefaultValue( "Show additional" )
	@Nonnull
	String leftMenuShowAdditional();

	@DefaultValue( "Hide additional" )
	@Nonnull
	String leftMenuHideAdditional();

	@DefaultValue( "Done" )
	@Nonnull
	String done();

	@DefaultValue( "Select language" )
	@Nonnull
	String selectLanguage();

	@DefaultValue( "Role" )
	@Nonnull
	String roleTitleSingular();

	@DefaultValue( "Roles" )
	@Nonnull
	String roleTitlePlural();

	@DefaultValue( "We found problems with your input, please see above." )
	@Nonnull
	String validationFailure();

	@DefaultValue( "Or" )
	@Nonnull
	String or();

	@DefaultValue( "The re-entered password does not match with the first password field" )
	@Nonnull
	String passwordDoNotMatch();

	@DefaultValue( "Add Item" )
	@Nonnull
	String listItemPanelAddItemLinkText();

	/**
	 * Shares the default "Remove" with remove(), but as a separate key it can be translated for
	 * the list panel on its own.
	 */
	@DefaultValue( "Remove" )
	@Nonnull
	String listItemPanelRemoveText();

	@DefaultValue( "Not allowed to remove" )
	@Nonnull
	String listItemPanelRemoveNotPossibleText();

	@DefaultValue( "Do not show this message again" )
	@Nonnull
	String doNotShowThisMessageAgain();

	@DefaultValue( "I would like to get email notification in the following events" )
	@Nonnull
	String emailNotificationSettings();

	/**
	 * The 30-minute interval appears only in this text; the default does not set the reminder
	 * schedule, so a changed interval needs a changed text.
	 */
	@DefaultValue( "Receive an email reminder about unread chat messages every 30 minutes" )
	@Nonnull
	String emailChatNotifications();

	@DefaultValue( "Receive a daily summary of my open notifications via email" )
	@Nonnull
	String emailOtherNotifications();

	@DefaultValue( "Actions which concern me (e.g. actions on my profile, contact requests, invitations, private messages)" )
	@Nonnull
	String emailNotificationsConcernMe();

	@DefaultValue( "Discard changes" )
	@Nonnull
	String looseChanges();

	@DefaultValue( "You have unsaved changes!" )
	@Nonnull
	String unsavedChanges();

	@DefaultValue( "Back" )
	@Nonnull
	String back();

	@DefaultValue( "Mail notifications" )
	@Nonnull
	String emailNotifications();

	@DefaultValue( "User data" )
	@Nonnull
	String userData();

	@DefaultValue( "Delete account" )
	@Nonnull
	String deleteAccount();

	@DefaultValue( "Mobile devices" )
	@Nonnull
	String logoutFromMobileDevices();

	@DefaultValue( "Logout from all mobile devices" )
	@Nonnull
	String logoutFromAllMobileDevicesButtonLabel();

	@DefaultValue( "Now your are logged out from all mobile devices." )
	@Nonnull
	String yourAreLoggedOutFromAllMobileDevices();

	@DefaultValue( "Currently, you are logged in on at least one mobile device. Here you can block access from all devices, e.g. if you lost your device." )
	@Nonnull
	String youStillHaveConnectedMobileDevices();

	@DefaultValue( "Currently, you are not logged in on any mobile device. Here you could block access from all devices, e.g. if you lost your device." )
	@Nonnull
	String youDoNotHaveConnectedMobileDevices();

	@DefaultValue( "Failed to logged out from all mobile devices." )
	@Nonnull
	String failedToLoggedOutFromAllMobileDevices();

	/**
	 * The pieces are joined at compile time into one constant string, as annotation values
	 * require. The result is a paragraph holding an HTML list, and the escaped quotes around
	 * deleted user match the wording of deletedUser().
	 */
	@DefaultValue( "<p>"
				+ "If you delete your account:"
				+ "<br /><br />"
				+ "<ul>"
				+ "<li>Your profile will be deleted.</li>"
				+ "<li>Your profile data will be deleted.</li>"
				+ "<li>Your albums and photos (including all comments) will be deleted.</li>"
				+ "<li>Your videos (including all comments) will be deleted.</li>"
				+ "<li>Your wall posts will be deleted.</li>"
				+ "<li>Your contacts will be removed.</li>"
				+ "<li>Your group memberships (if you are not the administrator) will be canceled.</li>"
				+ "<li>If you are still administrator of a group, first you need to make somebody else the administrator or you need to delete your group before you can delete your account.</li>"
				+ "<li>Personal messages and forum posts are not deleted but will be anonymised: Instead of your name only \"deleted user\" will appear.</li>"
				+ "</ul>"
				+ "</p>" )
	@Nonnull
	String deleteAccountExplained();

	/**
	 * Asks for the password as a confirmation step before deletion; irreversibleAction() below
	 * supplies the matching warning.
	 */
	@DefaultValue( "To confirm, please enter your password." )
	@Nonnull
	String confirmDeleteAccount();

	@DefaultValue( "You cannot undo this action." )
	@Nonnull
	String irreversibleAction();

	@DefaultValue( "The email address is not permitted." )
	@Nonnull
	String invalidEmail();

	@DefaultValue( "Your password is unsafe." )
	@Nonnull
	String passwdInsecure();

	/**
	 * The 8-character minimum appears only in the text; the default does not enforce a length, so
	 * a changed minimum needs a changed message.
	 */
	@DefaultValue( "It is shorter than 8 characters." )
	@Nonnull
	String passwdTooShort();

	/**
	 * passwdTooShort(), passwdNoLetter() and passwdOnlyLetters() each describe one reason, read
	 * after passwdInsecure() as the heading.
	 */
	@DefaultValue( "It does not contain letters." )
	@Nonnull
	String passwdNoLetter();

	@DefaultValue( "Please use mixed upper and lower case or add a digit or a special character." )
	@Nonnull
	String passwdOnlyLetters();

	@DefaultValue( "SUPERADMIN Features" )
	@Nonnull
	String superadminFeatures();

	@DefaultValue( "My content" )
	@Nonnull
	String myContent();

	@DefaultValue( "Current address" )
	@Nonnull
	String currentPageAddress();

	@DefaultValue( "Open print preview" )
	@Nonnull
	String openPrintPreview();

	@DefaultValue( "Copy page address" )
	@Nonnull
	String copyAddressToClipboard();

	@DefaultValue( "Mark in current page" )
	@Nonnull
	String markInCurrentPage();

	@DefaultValue( "Unknown User" )
	@Nonnull
	String unknownUser();

	@DefaultValue( "Fullscreen" )
	@Nonnull
	String fullscreen();

	@DefaultValue( "Not visible" )
	@Nonnull
	String secretItem();

	@DefaultValue( "Show more" )
	@Nonnull
	String expandTeaserDescription();

	@DefaultValue( "Show less" )
	@Nonnull
	String collapseTeaserDescription();

	@DefaultValue( "Successful actions:" )
	@Nonnull
	String successfulActions();

	@DefaultValue( "Failed actions:" )
	@Nonnull
	String failedActions();

	/**
	 * Names the F5 key as the reload shortcut; translations for platforms with another shortcut
	 * have to change it in the text.
	 */
	@DefaultValue( "Google API was not loaded. Try to reload the Application! (i.e. pressing F5)" )
	@Nonnull
	String googleApiNotLoaded();

	/**
	 * Same default as legalAgreementHeader() below; separate keys let the header and the body text
	 * be worded differently.
	 */
	@DefaultValue( "Legal Agreement" )
	@Nonnull
	String legalAgreementText();

	@DefaultValue( "Legal Agreement" )
	@Nonnull
	String legalAgreementHeader();

	@DefaultValue( "Confirm" )
	@Nonnull
	String confirm();

	@DefaultValue( "Decline" )
	@Nonnull
	String decline();

	@DefaultValue( "Version can not be edited during review-process" )
	@Nonnull
	String editingForbiddenDuringReview();

	@DefaultValue( "No title" )
	@Nonnull
	String noTitle();

	@DefaultValue( "From" )
	@Nonnull
	String from();

	@DefaultValue( "Name of an entity" )
	@Nonnull
	String name();

	@DefaultValue( "Please select a suggested item." )
	@Nonnull
	String pleaseSelectASuggestedItem();

	@DefaultValue( "Please select at least one person." )
	@Nonnull
	String pleaseSelectAtLeastOnePerson();

	/**
	 * recommendationMessageLengthExceeded() repeats this default word for word, yet remains a
	 * separate key, so recommendation wording can change without touching invitations.
	 */
	@DefaultValue( "The invitation message exceeds the maximum length" )
	@Nonnull
	String invitationMessageLengthExceeded();

	@DefaultValue( "The invitation message exceeds the maximum length" )
	@Nonnull
	String recommendationMessageLengthExceeded();

	@DefaultValue( "Impossible to handle entity-specific component content when recommending multiple entities." )
	@Nonnull
	String noEntitySpecificComponentsWhenRecommendingMultipleEntities();

	@DefaultValue( "More..." )
	@Nonnull
	String moreTabTitle();

	@DefaultValue( "Menu" )
	@Nonnull
	String megaMenuButtonTitle();

	@DefaultValue( "Too many links in navigation." )
	@Nonnull
	String megaMenuTooManyLinks();

	@DefaultValue( "Dashboard" )
	@Nonnull
	String dashboard();

	@DefaultValue( "Expand" )
	@Nonnull
	String expandNavMenu();

	@DefaultValue( "Collapse" )
	@Nonnull
	String collapseNavMenu();

	@DefaultValue( "Create item" )
	@Nonnull
	String createItem();

	@DefaultValue( "Only alphanumeric charaters are allowed in anchor names. Also spaces are not allowed." )
	@Nonnull
	String ckEditorBadAnchorName();

	@DefaultValue( "Add video" )
	@Nonnull
	String addVideo();

	@DefaultValue( "Transform unsorted list into a fold area" )
	@Nonnull
	String foldList();

	@DefaultValue( "Page not found" )
	@Nonnull
	String pageTitle404();

	@DefaultValue( "Show options" )
	@Nonnull
	String showOptions();

	@DefaultValue( "Click to edit." )
	@Nonnull
	String clickToEdit();

	@DefaultValue( "Create" )
	@Nonnull
	String create();

	/**
	 * Upper-case ON and OFF are kept as separate keys from any lower-case forms, so a language can
	 * choose its own casing for toggle labels.
	 */
	@DefaultValue( "ON" )
	@Nonnull
	String onCapitalized();

	@DefaultValue( "OFF" )
	@Nonnull
	String offCapitalized();

	@DefaultValue( "Copy to clipboard" )
	@Nonnull
	String copyToClipboard();

	@DefaultValue( "Stay on page" )
	@Nonnull
	String stayOnPage();

	@DefaultValue( "Leave page" )
	@Nonnull
	String leavePage();

	@DefaultValue( "You have unsaved changes that will get lost if you leave the page." )
	@Nonnull
	String confirmProceedWithUnsavedChanges();

	/**
	 * markAllEntries() and unmarkAllEntries() act on one list, while deselectAll() has no such
	 * limit; each has its own key.
	 */
	@DefaultValue( "Mark all entries in this list.")
	@Nonnull
	String markAllEntries();

	@DefaultValue( "Unmark all entries in this list.")
	@Nonnull
	String unmarkAllEntries();

	@DefaultValue( "Deselect all.")
	@Nonnull
	String deselectAll();

	@DefaultValue( "Edit all marked entries.")
	@Nonnull
	String editAllMarkedEntries();

	@DefaultValue( "Edit this entry.")
	@Nonnull
	String editThisEntry();

	/**
	 * deletedEntity() and deletedUser() stand in for names that no longer resolve; deletedUser()
	 * should match the wording used inside deleteAccountExplained().
	 */
	@DefaultValue( "Deleted entity" )
	@Nonnull
	String deletedEntity();

	@DefaultValue( "Deleted user" )
	@Nonnull
	String deletedUser();

	/**
	 * The show and hide labels here differ in wording (more options vs additional options), so
	 * each is kept as its own key.
	 */
	@DefaultValue( "Show more options" )
	@Nonnull
	String createEntityShowAdditionalOptions();

	@DefaultValue( "Hide additional options" )
	@Nonnull
	String createEntityHideAdditionalOptions();

	/**
	 * The accessors say menu, but the defaults say navigation; callers use the accessor names, and
	 * users see only the text.
	 */
	@DefaultValue( "Show navigation" )
	@Nonnull
	String showMenu();

	@DefaultValue( "Hide navigation" )
	@Nonnull
	String hideMenu();

	@DefaultValue( "About Vendor" )
	@Nonnull
	String aboutJust();

	@DefaultValue( "Host Navigation" )
	@Nonnull
	String hostNavigation();

	@DefaultValue( "Add User" )
	@Nonnull
	String addUser();
}
