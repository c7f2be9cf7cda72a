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

/**
 * Controller checking given parameters and sending actual mail.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/rest/internal/notification")
public class NotificationMailController {

	private final NotificationMailService _notificationMailService;
	private final PersonService _personService;

	/**
	 * Creates a new {@link NotificationMailController}.
	 * @param notificationMailService the service used to send mail
	 * @param personService the person service to get the receiver by his id
	 */
	@Autowired
	public NotificationMailController(final NotificationMailService notificationMailService, final PersonService personService) {
		_notificationMailService = notificationMailService;
		_personService = personService;
	}

	/**
	 * Creates mails for the given notifications and sends them.
	 * @param notificationsMails mails to send
	 */
	@RequestMapping(value = "/mail", method = RequestMethod.POST)
	public void notificationMail(@RequestBody final List<NotificationMail> notificationsMails) {
		// Collects distinct receiver ids so all persons load in one batch call; ids that parse to
		// null are dropped.
		final Set<PersonId> receiverIds = notificationsMails.stream()
				.map(summary -> PersonId.parse(summary.getReceiverId()))
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());

		final Map<PersonId, DBPerson> receiversById = _personService.getPersonsByIds(receiverIds);
		notificationsMails.forEach(notificationMail -> {
			// Each id is parsed again here. A mail is skipped without error when its id does not
			// parse or no person was found, so the caller gets no sign of unsent mails. Several
			// mails to one receiver are each sent.
			PersonId receiverId = PersonId.parse(notificationMail.getReceiverId());
			if (receiverId != null && receiversById.containsKey(receiverId)) {
				_notificationMailService.sendNotificationEmail(notificationMail, receiversById.get(receiverId));
			}
		});

	}

}
