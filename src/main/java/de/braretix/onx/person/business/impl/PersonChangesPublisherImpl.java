/*
 * Publishes person snapshots to the Kafka topic "just.persons" and mirrors each person as an item
 * in the permission system. Guava event-bus events drive it, as does a bulk republish. Most
 * handlers reload the person by id and then send a JSON record keyed by person id plus a
 * permission item. The user-change handler uses the data carried by its event instead. Deletion
 * sends the last loaded state and a permission deletion in place of an item update. Without a
 * Kafka producer bean every event handler does nothing, and ready() reports this.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonBlockedStatusChangedEvent;
import de.braretix.onx.events.PersonDeactivatedEvent;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.person.business.PersonChangesPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.events.PersonDataChangedEventByImport;
import de.braretix.onx.person.business.events.PersonDataChangedEventByUser;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.kafka.PermissionItemProducer;

import java.text.SimpleDateFormat;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@ParametersAreNonnullByDefault
public class PersonChangesPublisherImpl implements ServerEventHandler, PersonChangesPublisher {
	private static final Logger		LOG					= LoggerFactory.getLogger(PersonChangesPublisherImpl.class);
	/**
	 * Sends are asynchronous, so failures reach only this callback. They are logged and not
	 * rethrown, and callers never learn that a record was lost.
	 */
	private static final Callback	LOG_ERROR_CALLBACK	= (metadata, exception) -> {
															if (exception != null) {
																LOG.error("Could not publish PersonDataChangedEvent", exception);
															}
														};

	/**
	 * May be null when no producer bean exists, so every Kafka path checks it before doing
	 * anything.
	 */
	private final Producer<String, String>	_producer;
	private final PersonDAO					_personDAO;
	private final InternalLinkService		_internalLinkService;
	private final PersonService				_personService;
	private final PermissionItemProducer	_permissionItemProducer;


	@Autowired
	public PersonChangesPublisherImpl(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer, final PersonDAO personDAO,
			final InternalLinkService internalLinkService, final PersonService personService, final PermissionItemProducer permissionItemProducer) {
		_producer = producer;
		_personDAO = personDAO;
		_internalLinkService = internalLinkService;
		_personService = personService;
		_permissionItemProducer = permissionItemProducer;
	}


	@Subscribe
	@AllowConcurrentEvents
	public void onPersonBlockedOrUnblocked(final PersonBlockedStatusChangedEvent e) {
		publishPerson(e.getPersonId());
	}


	@Subscribe
	@AllowConcurrentEvents
	public void onPersonActivated(final PersonActivatedEvent e) {
		publishPerson(e.getPersonId());
	}


	@Subscribe
	@AllowConcurrentEvents
	public void onPersonDeactivated(final PersonDeactivatedEvent e) {
		publishPerson(e.getPersonId());
	}


	@Subscribe
	@AllowConcurrentEvents
	public void onPersonChangedByUser(final PersonDataChangedEventByUser ev) {
		// The event's new data is published directly without reloading, so the snapshot is the
		// event's even if storage changed since.
		publishPerson(ev.getNewData());
	}


	@Subscribe
	@AllowConcurrentEvents
	public void onPersonChangedByImport(final PersonDataChangedEventByImport ev) {
		publishPerson(ev.getPersonId());
	}


	@Subscribe
	@AllowConcurrentEvents
	public void onPersonDeleted(final PersonDeletedEvent e) {
		// Without a producer the permission deletion is skipped as well, although it does not use
		// Kafka.
		if (_producer == null) {
			return;
		}
		// The person is loaded after the deletion event, and if the service returns null nothing
		// at all is published.
		final DBPerson person = _personService.getPersonById(e.getPersonId());
		if (person != null) {
			sendPersonDataToKafka(person);
			publishDeletedPersonToPermission(person.getId());
		}
	}


	private void sendPersonDataToKafka(final DBPerson person) {
		if (_producer == null) {
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("id", person.getId().toString());
			// org.json removes a key when its value is null, so a person without tenant gets no
			// "tenantId" field rather than a null one.
			json.put("tenantId", person.getTenantId() == null ? null : person.getTenantId().asString());
			json.put("uid", person.getUid().toString());
			json.put("fullName", person.getFullName());
			json.put("email", person.getEmail());
			json.put("firstName", person.getFirstName());
			json.put("lastName", person.getLastName());
			json.put("title", person.getTitle());
			json.put("additionalTitle", person.getAdditionalTitle());
			json.put("deleted", person.isDeleted());
			json.put("active", person.isActive());
			json.put("blocked", person.isBlocked());
			json.put("modifiedAt", person.getModifyDate().toInstant());
			final DateWithoutTimezone birthday = person.getBirthday();
			if (birthday != null) {
				// A new SimpleDateFormat is built per call because that class is not thread-safe
				// and handlers run concurrently. It writes a zero-padded year-month-day string.
				json.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(birthday));
			}
			json.put("birthdayVisibility", person.getBirthdayVisibility());
			// The URL is the server prefix plus the original-size user-image path plus the
			// person's image name, or a default when the image is missing.
			json.put("imageUrl", ImageUrlUtil.appendServer(ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, ImageType.USER_IMAGE)
					+ ImageUrlUtil.imageOrDefault(person.getImage())));
			json.put("profileHash", _internalLinkService.getProfileUrl(person, InternalLinkService.LinkType.PATH));
			// Keying by person id sends all records of one person to the same partition under
			// Kafka's default partitioning, which keeps their order.
			_producer.send(new ProducerRecord<>("just.persons", person.getId().toString(), json.toString()), LOG_ERROR_CALLBACK);
		} catch (final JSONException e) {
			LOG.error("Could not publish PersonDataChangedEvent", e);
		}
	}


	/**
	 * The id overload only resolves the person; a missing person is silently skipped.
	 */
	private void publishPerson(final PersonId personId) {
		if (_producer == null) {
			return;
		}
		final DBPerson person = _personService.getPersonById(personId);
		if (person == null) {
			return;
		}
		publishPerson(person);
	}


	private void publishPerson(final DBPerson person) {
		if (_producer == null) {
			return;
		}
		sendPersonDataToKafka(person);
		publishPersonToPermission(person);
	}


	@Override
	public void publishAllPersons() {
		final StopWatch watch = new StopWatch("publish all persons");
		watch.start("publishing persons to kafka");
		// The DAO walks all persons in chunks of 1000 and returns the count. Without a producer
		// each send returns early, but the walk and the permission republish still run.
		final int count = _personDAO.forAllPersonsChunked(1_000, persons -> {
			persons.forEach(this::sendPersonDataToKafka);
		});
		republishAllPersonsToPermission();
		watch.stop();
		LOG.debug("finished processing " + count + " persons.");
		LOG.debug(watch.prettyPrint());
	}


	@Override
	public boolean ready() {
		return _producer != null;
	}


	private void publishPersonToPermission(final DBPerson person) {
		// The tenant becomes the item's parent; persons without tenant get an empty parent.
		final Optional<String> parent = person.getTenantId() == null
				? Optional.empty()
				: Optional.of(person.getTenantId().asString());
		// The item is identified by the person id in profile-id form. The one-element array holds
		// null for active persons and "DEACTIVATED" otherwise, so it is never empty.
		_permissionItemProducer.publishItem(person.getId().asProfileId().asString(), parent, new String[] { person.isActive()
				? null
				: "DEACTIVATED" });
	}


	private void publishDeletedPersonToPermission(final PersonId personId) {
		_permissionItemProducer.publishDeletedItem(personId.asProfileId().asString());
	}


	private void republishAllPersonsToPermission() {
		// The permission producer receives the item type and a lambda that walks all persons again
		// in chunks of 1000; when it runs that lambda is up to the permission producer.
		_permissionItemProducer.republish(ItemType.PROFILE.name(),
				() -> _personDAO.forAllPersonsChunked(1_000, persons -> {
					persons.forEach(this::publishPersonToPermission);
				}));
	}

}
