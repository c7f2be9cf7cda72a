package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.ChatMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.mail.business.model.ChatListMailModel;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChatMailServiceImpl implements ChatMailService {
	private final AdaAppConfigService _adaAppConfigService;
	private final MailService _mailService;
	private final MailModelService _mailModelService;
	private final Settings _settings;
	private final I18nService _i18nService;
	private final InternalLinkService _internalLinkService;
	private final TenantService _tenantService;

	@Autowired
	public ChatMailServiceImpl(final AdaAppConfigService adaAppConfigService,
			final MailService mailService,
			final MailModelService mailModelService, final Settings settings,
			final I18nService i18nService,
			final InternalLinkService internalLinkService,
			final TenantService tenantService) {
		_adaAppConfigService = adaAppConfigService;
		_mailService = mailService;
		_mailModelService = mailModelService;
		_settings = settings;
		_i18nService = i18nService;
		_internalLinkService = internalLinkService;
		_tenantService = tenantService;
	}

	@Override
	public void sendChatMail(final List<ChatInfo> chatInfo,
			final DBPerson receiver) {
		// Blocked or inactive receivers get no mail, and the call then does nothing.
		if (receiver.isBlocked() == false && receiver.isActive()) {
			final String subdomain = _tenantService
					.getSubdomain(receiver.getTenantId());
			final MailReceiver mailReceiver = MailReceivers.forPerson(receiver,
					_settings, subdomain);
			// Texts are taken in the language of the receiver's locale.
			final EmailMessages mailMessages = _i18nService.createProxy(
					EmailMessages.class, mailReceiver.getLocale().getLanguage());

			// This is the total over all chats: unread counts of 3 and 2 give 5, used in the
			// subject and the model. An empty list gives 0 and still produces a mail.
			final long unreadMessageCount = chatInfo.stream()
					.mapToLong(ChatInfo::getUnreadMessageCount).sum();
			final ImmutableList<ChatListMailModel.ChatMailModel> chatMailModels = chatInfo
					.stream().map(unreadChatInfo -> {
						// Each entry links to its own chat under the receiver's subdomain, while
						// the button links to the chat overview.
						final String chatUrl = _internalLinkService.makeURL(
								"/chat/" + unreadChatInfo.getChatId(),
								subdomain);
						// Chats without a title are labelled with the localized unknown-user text.
						final String title = unreadChatInfo.getTitle() == null
								? mailMessages.unknownUser()
								: unreadChatInfo.getTitle();
						// The cast widens the record to the interface type, so the collected list
						// is an ImmutableList of ChatMailModel.
						return (ChatListMailModel.ChatMailModel) new ChatMailModelImpl(title,
								chatUrl, unreadChatInfo.getUnreadMessageCount());
					}).collect(ImmutableList.toImmutableList());

			final String subject = mailMessages
					.newMessagesInChatsSubject(unreadMessageCount);
			final String buttonUrl = _internalLinkService.makeURL("/chat/",
					subdomain);

			final List<DBAdaCoreAppConfig> coreApps = _adaAppConfigService
					.getCoreAppConfigs(receiver.getTenantId());
			// This throws NoSuchElementException when the tenant has no conversations app config,
			// and then no mail is sent.
			final DBAdaCoreAppConfig chatApp = coreApps.stream()
					.filter(a -> a.getApp().equals(CoreApp.CONVERSATIONS))
					.findAny().orElseThrow();

			_mailService.sendEmail(new ChatListMailModelImpl(chatApp.getName(),
					mailReceiver, subject, buttonUrl, chatMailModels,
					unreadMessageCount, receiver.getId()));
		}
	}

	/**
	 * Immutable per-chat entry whose getters return the record components under the interface's
	 * names.
	 */
	private static record ChatMailModelImpl(String _title,
			String _chatUrl, long _unreadMessageCount)
			implements ChatListMailModel.ChatMailModel {

		@Override
		public String getTitle() {
			return _title;
		}

		@Override
		public String getChatUrl() {
			return _chatUrl;
		}

		@Override
		public long getUnreadMessageCount() {
			return _unreadMessageCount;
		}
	}

	/**
	 * A non-static inner class, so the constructor can use _mailModelService. Header, footer and
	 * theme are fetched once, when the model is built.
	 */
	private final class ChatListMailModelImpl implements ChatListMailModel {
		private final String _chatAppName;
		private final MailReceiver _receiver;
		private final String _subject;
		private final String _buttonUrl;
		private final long _unreadMessageCount;
		private final ImmutableList<ChatMailModel> _chatMailModels;
		private final PersonId _receiverId;

		private final HeaderMailModel _headerModel;
		private final FooterMailModel _footerModel;
		private final ThemeMailModel _themeModel;

		public ChatListMailModelImpl(final String chatAppName,
				final MailReceiver mailReceiver, final String subject,
				final String buttonUrl,
				final ImmutableList<ChatMailModel> chatMailModels,
				final long unreadMessageCount, final PersonId receiverId) {
			_chatAppName = chatAppName;
			_receiver = mailReceiver;
			_subject = subject;
			_buttonUrl = buttonUrl;
			_unreadMessageCount = unreadMessageCount;
			_chatMailModels = chatMailModels;
			_receiverId = receiverId;

			_headerModel = _mailModelService.getHeaderMailModel();
			_footerModel = _mailModelService.getFooterMailModel(receiverId);
			_themeModel = _mailModelService.getThemeMailModel();
		}

		@Override
		public MailReceiver getReceiver() {
			return _receiver;
		}

		@Override
		public String getSubject() {
			return _subject;
		}

		@Override
		public String getButtonUrl() {
			return _buttonUrl;
		}

		@Override
		public String getChatAppName() {
			return _chatAppName;
		}

		@Override
		public long getUnreadMessageCount() {
			return _unreadMessageCount;
		}

		@Override
		public ImmutableList<ChatMailModel> getChatMailModels() {
			return _chatMailModels;
		}

		@Override
		public HeaderMailModel getHeader() {
			return _headerModel;
		}

		@Override
		public FooterMailModel getFooter() {
			return _footerModel;
		}

		@Override
		public ThemeMailModel getTheme() {
			return _themeModel;
		}

		@Override
		public PersonId getReceiverId() {
			return _receiverId;
		}

		@Override
		public MailService.MailNotificationType getNotificationType() {
			return MailService.MailNotificationType.CHATS;
		}
	}

}
