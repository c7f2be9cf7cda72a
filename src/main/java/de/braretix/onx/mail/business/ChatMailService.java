/*
 * Declares one send operation that takes a list of chat infos and the person who receives the mail
 * about them.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends the mail about unread chat messages.
 */
@ParametersAreNonnullByDefault
public interface ChatMailService {

  void sendChatMail(List<ChatInfo> chatInfo, DBPerson receiver);
}
