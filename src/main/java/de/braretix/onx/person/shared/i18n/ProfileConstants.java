/*
 * Declares the profile area's user-interface texts as methods, each with an English fallback in
 * @DefaultValue and sometimes an explanatory @Description. The interface-level annotations give
 * the dictionary name and the key prefix "Profile/Constants/" under which these entries are looked
 * up. Most entries are single labels, button captions, confirmation questions or status messages.
 * Two entries, dynamicAttributes and personRoles, instead pack a whole table into one string: one
 * quoted identifier and one quoted label per line, separated by a semicolon. Translations of those
 * two must keep that structure and the identifiers unchanged.
 */
package de.braretix.onx.person.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.Description;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * The dictionary name and the key prefix together place every method of this interface in one
 * dictionary, so renaming either moves all entries at once.
 */
@DynamicI18nDictionaryName("ProfileConstants")
@KeyPrefix("Profile/Constants/")
public interface ProfileConstants extends DynamicPropertyConstants {
	@Nonnull
	@DefaultValue("Memberships")
	String memberships();

	@Nonnull
	@DefaultValue("Content")
	String content();

	@Nonnull
	@DefaultValue("Preview")
	String preview();

	@Nonnull
	@DefaultValue("Job status")
	String jobStatus();

	@Nonnull
	@DefaultValue("Period")
	String period();

	@Nonnull
	@DefaultValue("Work")
	String work();

	@Nonnull
	@DefaultValue("Email")
	String email();

	/**
	 * The method name differs from its text: the default shown is the button verb "Register".
	 */
	@Nonnull
	@DefaultValue("Register")
	String registration();

	@Nonnull
	@DefaultValue("I accept the data transfer.")
	String additionalTermsAccepted();

	/**
	 * The default text contains HTML anchors pointing at the fragments #info.terms and
	 * #info.data_protection. Translations must keep those tags and hrefs intact, or the links to
	 * the terms and the data protection pages stop working.
	 */
	@Nonnull
	@DefaultValue("I have read the <A href=\"#info.terms\">Terms of Use</A> and the <A href=\"#info.data_protection\">Data Protection Guidelines and accept them.</A>")
	String readedAndAcceptTerms();


	@Nonnull
	@DefaultValue("Firstname")
	String firstName();

	@Nonnull
	@DefaultValue("Lastname")
	String lastName();

	@Nonnull
	@DefaultValue("Title")
	String title();

	@Nonnull
	@DefaultValue("New email address")
	String newEmail();

	/**
	 * This one is phrased as a confirmation question and asks for contact. askForContact below is
	 * the matching action label.
	 */
	@Nonnull
	@DefaultValue("Request contact?")
	String reallyAskForContact();

	@Nonnull
	@DefaultValue("Request contact")
	String askForContact();

	@Nonnull
	@DefaultValue("Message")
	String contactMessage();

	@Nonnull
	@DefaultValue("Add Message")
	String contactMessageAdd();

	@Nonnull
	@DefaultValue("Remove Message")
	String contactMessageRemove();

	/**
	 * The outcome messages here and in the next two entries are shown after a contact request is
	 * sent, accepted or declined. The accepted and declined ones use the invitation naming.
	 */
	@Nonnull
	@DefaultValue("Contact request sent.")
	String contactRequestSend();

	@Nonnull
	@DefaultValue("Contact request accepted.")
	String invitationAccepted();

	@Nonnull
	@DefaultValue("Contact request declined.")
	String invitationDeclined();


	/**
	 * Holds 15 lines in the form "identifier";"label", joined with \n, with no newline after the
	 * last line. Two identifiers use an underscore (personalTab_basicData,
	 * personalTab_contactData), while the rest are camel case. Translators may change only the
	 * label in each line.
	 */
	@Nonnull
	@DefaultValue("\"personalTab\";\"Personal information\"\n" +
	"\"personalTab_basicData\";\"Personal information\"\n" +
	"\"personalTabInterests\";\"Interests\"\n" +
	"\"personalTabActivities\";\"Activities\"\n" +
	"\"personalTabFavoriteMusic\";\"Favorite music\"\n" +
	"\"personalTabFavoriteMovies\";\"Favorite movies and TV shows\"\n" +
	"\"personalTabFavoriteBooks\";\"Favorite books\"\n" +
	"\"personalTabFavoriteQuotes\";\"Favorite quotes\"\n" +
	"\"personalTabAboutMe\";\"About me\"\n" +
	"\"personalTab_contactData\";\"Web contact data\"\n" +
	"\"personalTabAIM\";\"AIM\"\n" +
	"\"personalTabICQ\";\"ICQ\"\n" +
	"\"personalTabSkype\";\"Skype\"\n" +
	"\"personalTabJabber\";\"Jabber\"\n" +
	"\"personalTabWebsite\";\"Website\"")
	String dynamicAttributes();

	@Nonnull
	@DefaultValue("Local time")
	String localeTime();

	@Nonnull
	@DefaultValue("Birthday")
	String birthday();


	/**
	 * The method name says friends, but the displayed default text is "Contacts".
	 */
	@Nonnull
	@DefaultValue("Contacts")
	String profileFriends();


	@Nonnull
	@DefaultValue("Invite as contact")
	String inviteAsContact();

	@Nonnull
	@DefaultValue("Remove contact")
	String removeContact();

	@Nonnull
	@DefaultValue("Remove contact request")
	String removeContactRequest();

	/**
	 * Confirmation question paired with the removeContactRequest action above. reallyRemoveContact
	 * further down plays the same role for removeContact.
	 */
	@Nonnull
	@DefaultValue("Do you really want to delete this contact request?")
	String reallyRemoveContactRequest();

	@Nonnull
	@DefaultValue("Accept contact request")
	String acceptInvitation();

	@Nonnull
	@DefaultValue("Decline contact request")
	String declineInvitation();

	@Nonnull
	@DefaultValue("Contact")
	String contact();

	@Nonnull
	@DefaultValue("Really remove this contact?")
	String reallyRemoveContact();

	/**
	 *
	 * @return The anounce profile menu caption
	 */
	@Nonnull
	@DefaultValue("Report profile")
	String announceProfile();

	/**
	 *
	 * @return The edit profile caption of edit profile menu
	 */
	@Nonnull
	@DefaultValue("Edit profile")
	String editProfile();

	/**
	 *
	 * @return The label of edit account settings menu
	 */
	@Nonnull
	@DefaultValue("Edit Account Settings")
	String editAccountSettings();

	/**
	 *
	 * @return the delete person button label
	 */
	@Nonnull
	@DefaultValue("Delete")
	String deletePerson();

	/**
	 *
	 * @return The label that indicates that a profile has been deleted
	 */
	@Nonnull
	@DefaultValue("Account deleted")
	String personDeleted();

	/**
	 *
	 * @return timezone
	 */
	@Nonnull
	@DefaultValue("Timezone")
	String timezone();

	/**
	 *
	 * @return Basic data
	 */
	@Nonnull
	@DefaultValue("Basic data")
	String basicData();

	/**
	 *
	 * @return Year
	 */
	@Nonnull
	@DefaultValue("Year")
	String graduateYear();

	/**
	 *
	 * @return Birthdays
	 */
	@Nonnull
	@DefaultValue("Birthdays")
	String upcomingBirthdays();

	/**
	 *
	 * @return Phone
	 */
	@Nonnull
	@DefaultValue("Phone")
	String phone();

	/**
	 * @return the text "smiles".
	 */
	@Nonnull
	@DefaultValue("Smiles")
	String smiles();

	@Nonnull
	@DefaultValue("Smile back")
	String smileBack();

	@Nonnull
	@DefaultValue("Current E-Mail")
	String currentEmail();

	/**
	 * Holds 16 lines of "ROLE_IDENTIFIER";"label", joined with \n. The identifiers run from system
	 * roles (SUPERADMIN, ADMIN, CO_ADMIN) through access levels (ALL, LOGGED_IN) to entity, survey
	 * and person relations. The identifiers are upper case and must stay exactly as written; only
	 * the labels are translatable.
	 */
	@Nonnull
	@DefaultValue("\"SUPERADMIN\";\"System-Administrator\"\n"
			+ "\"ADMIN\";\"Administrator\"\n"
			+ "\"CO_ADMIN\";\"Supporting Administrator and Administrator\"\n"
			+ "\"ALL\";\"Unrestricted\"\n"
			+ "\"LOGGED_IN\";\"Logged in\"\n"
			+ "\"ENTITY_MEMBER\";\"Member\"\n"
			+ "\"ENTITY_ON_WAITLIST\";\"Member on Waitlist\"\n"
			+ "\"ENTITY_MEMBER_OF_PARENT\";\"Member or Member of Parent\"\n"
			+ "\"ENTITY_HAS_REJECTED\";\"Rejected from joining entity\"\n"
			+ "\"ENTITY_HAS_SEND_JOINREQUEST\";\"Requested to join entity\"\n"
			+ "\"ENTITY_UNDECIDED\";\"Member Status undecided\"\n"
			+ "\"ENTITY_HAS_INVITATION\";\"Invited to entity\"\n"
			+ "\"SURVEY_PARTICIPANT\";\"Survey participant\"\n"
			+ "\"PERSON_FRIEND\";\"Friend\"\n"
			+ "\"PERSON_HAS_INVITED\";\"Invitation Sender\"\n"
			+ "\"PERSON_HAS_INVITATION\";\"Invitation Recipient\"")
	String personRoles();



	/**
	 * @return The additionalTitle caption
	 */
	@Nonnull
	@DefaultValue("Additional title")
	String additionalTitle();

	/**
	 * @return The name caption
	 */
	@Nonnull
	@DefaultValue("Name")
	String name();

	/**
	 * @return The oldPassword caption
	 */
	@Nonnull
	@DefaultValue("Old password")
	String oldPassword();

	/**
	 * @return The new password caption
	 */
	@Nonnull
	@DefaultValue("New password")
	String newPassword();

	/**
	 *
	 * @return The repeatPassword caption
	 */
	@Nonnull
	@DefaultValue("Confirm new password")
	String repeatPassword();

	/**
	 * Confirmation after saving a changed email address; it tells the user the new address still
	 * has to be activated through a link sent by email.
	 */
	@Nonnull
	@DefaultValue("Saved. You will receive a confirmation email that contains a link to activate your new email address.")
	String savedAndMailSend();

	/**
	 * This message and the next two are the password-change validation texts: missing old
	 * password, empty new password, and a confirmation that does not match.
	 */
	@Nonnull
	@DefaultValue("Please enter the old password.")
	String oldPasswordEmpty();

	@Nonnull
	@DefaultValue("An empty new password is not permitted.")
	String passwordEmpty();

	@Nonnull
	@DefaultValue("The password confirmation is incorrect.")
	String passwordsNotEqual();

	@Nonnull
	@DefaultValue("Do you really want to delete your account?")
	String reallyDeleteAccount();

	/**
	 * These three status texts end with a colon, so they read as prefixes to whatever is displayed
	 * after them.
	 */
	@Nonnull
	@DefaultValue("Blocked:")
	String blockedPerson();

	@Nonnull
	@DefaultValue("Deactivated:")
	String deactivatedPerson();

	@Nonnull
	@DefaultValue("Deactivated and blocked:")
	String deactivatedBlockedPerson();

	/**
	 * Paired action labels. Block and unblock act on the blocked state; activate and deactivate
	 * act on the deactivated state, which is separate. The two status messages after them describe
	 * each state.
	 */
	@Nonnull
	@DefaultValue("Block profile")
	String blockPerson();

	@Nonnull
	@DefaultValue("Unblock profile")
	String unblockPerson();

	@Nonnull
	@DefaultValue("Activate profile")
	String activatePerson();

	@Nonnull
	@DefaultValue("Deactive profile")
	String deactivatePerson();

	@Nonnull
	@DefaultValue("This profile has been blocked.")
	String profileHasBeenBlocked();

	@Nonnull
	@DefaultValue("This profile has been deactivated.")
	String profileDeactived();

	@Nonnull
	@DefaultValue("Deleted User")
	@Description("Label for a deleted user")
	String deletedUser();

	@Nonnull
	@DefaultValue("Status")
	@Description("Label for the entity member roles of the person in the context of entity")
	String entityMemberRoles();

	@Nonnull
	@DefaultValue("Terms")
	String termsTabAndSectionTitle();

	@Nonnull
	@DefaultValue("My Profile")
	String myProfile();

	@Nonnull
	@DefaultValue("Start chat")
	String startChat();

	/**
	 * Caption for personal settings tab in account settings view
	 *
	 * @return The caption for personal settings tab in account settings view.
	 */
	@Nonnull
	@DefaultValue("Personal Settings")
	@Description("Label for the personal settings tab in the account settings view")
	String accountSettingsPersonalSettings();

	@Nonnull
	@DefaultValue("System")
	@Description("Label of system section used on the profile menu")
	String system();

	@Nonnull
	@DefaultValue("Global design")
	@Description("Label of Global design link used on the profile menu")
	String globalDesign();

	@Nonnull
	@DefaultValue("Global menu")
	@Description("Label of Global menu link fused on the profile menu")
	String globalMenu();

	@Nonnull
	@DefaultValue("System functions")
	@Description("Label of system function link used on the profile menu")
	String systemFunctions();

	/**
	 * The default subject text names a product. Deployments that show a different name need to
	 * override this entry.
	 */
	@Nonnull
	@DefaultValue("Welcome to JUST SOCIAL :)")
	@Description("Subject label of registration email")
	String welcome();

	@Nonnull
	@DefaultValue("Please set your password")
	@Description("Button label of registration email to set the password")
	String setPassword();
}
