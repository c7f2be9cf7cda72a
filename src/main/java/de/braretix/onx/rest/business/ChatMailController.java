/*
 * Receives a POST at /rest/internal/chat/mail whose body maps receiver id strings to lists of chat
 * info. It resolves all receivers with one batch lookup and hands each receiver's list to the chat
 * mail service. Keys that do not parse to a person id, or whose person the lookup does not return,
 * are skipped without error.
 */
package de.braretix.onx.rest.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.ChatMailService;
import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/rest/internal/chat")
public class ChatMailController {
  private final ChatMailService _chatMailService;
  private final PersonService _personService;

  @Autowired
  public ChatMailController(ChatMailService chatMailService, PersonService personService) {
    this._chatMailService = chatMailService;
    this._personService = personService;
  }

  @RequestMapping(value = "/mail", method = RequestMethod.POST)
  public void chatMail(@RequestBody Map<String, List<ChatInfo>> chatMailInfo) {

    // Collecting the parsed ids into a set first lets the person lookup run once for the whole
    // request instead of once per key.
    Set<PersonId> receiverIds = chatMailInfo.keySet().stream()
        .map(PersonId::parse)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());

    Map<PersonId, DBPerson> receiversById = _personService.getPersonsByIds(receiverIds);

    chatMailInfo.forEach((receiver, chatInfo) -> {
      // The key is parsed again because the lookup result is keyed by PersonId; unparseable or
      // unknown receivers get no mail and cause no error.
      PersonId receiverId = PersonId.parse(receiver);
      if (receiverId != null && receiversById.containsKey(receiverId)) {
        _chatMailService.sendChatMail(chatInfo, receiversById.get(receiverId));
      }
    });
  }
}
