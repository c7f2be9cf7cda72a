/*
 * Receives a POST at /rest/internal/notification/mail with a list of notification mails. It looks
 * up every named receiver in one batch and sends each mail to its resolved person through the
 * notification mail service. Mails whose receiver id does not parse, or whose person is not found,
 * are dropped without error, and nothing is returned to the caller.
 */
package de.braretix.onx.rest.business;

import de.braretix.notificationclient.model.NotificationMail;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.NotificationMailService;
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
@RequestMapping(path = "/rest/internal/notification")
public class NotificationMailController {
  private final NotificationMailService _notificationMailService;
  private final PersonService _personService;

  @Autowired
  public NotificationMailController(NotificationMailService notificationMailService,
      PersonService personService) {
    this._notificationMailService = notificationMailService;
    this._personService = personService;
  }

  @RequestMapping(value = "/mail", method = RequestMethod.POST)
  public void notificationMail(@RequestBody List<NotificationMail> notificationsMails) {

    // The set removes repeated receivers, so three mails for the same person need only one lookup
    // entry but still cause three sends in the loop below.
    Set<PersonId> receiverIds = notificationsMails.stream()
        .map(notificationMail -> PersonId.parse(notificationMail.getReceiverId()))
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());

    Map<PersonId, DBPerson> receiversById = _personService.getPersonsByIds(receiverIds);

    notificationsMails.forEach(notificationMail -> {
      // Each mail is handled on its own, so a null id or a person absent from the map skips only
      // that mail.
      PersonId receiverId = PersonId.parse(notificationMail.getReceiverId());
      if (receiverId != null && receiversById.containsKey(receiverId)) {
        _notificationMailService.sendNotificationEmail(notificationMail,
            receiversById.get(receiverId));
      }
    });
  }
}
