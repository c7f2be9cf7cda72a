/*
 * Spring service, inactive under the "test" profile, that supplies a fixed permission
 * configuration read from the classpath to the inherited PermissionConfigProducer, which receives
 * the qualified Kafka string producer.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Resources;

import de.braretix.permission.client.kafka.PermissionConfigNotAvailableException;
import de.braretix.permission.client.kafka.PermissionConfigProducer;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Publishes the static profile permission configuration to Kafka.
 */
@Service
@Profile("!test")
@ParametersAreNonnullByDefault
public class ProfilePermissionConfigPublisher extends PermissionConfigProducer {
	@Autowired
	ProfilePermissionConfigPublisher(
			@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer) {
		super(producer);
	}

	/**
	 * Loads the static configuration from the classpath resource.
	 */
	@Nonnull
	public ImmutableMap<String, String> getConfig() throws PermissionConfigNotAvailableException {
		try {

			// Read as UTF-8 on every call with nothing cached; a missing resource makes Guava
			// throw IllegalArgumentException, which the catch below does not convert.
			final String config = Resources.toString(
					Resources.getResource(this.getClass(), "/permission/profile-permission-config.json"), Charsets.UTF_8);

			// The whole file content becomes the single value under the key "PROFILE".
			return ImmutableMap.of("PROFILE", config);
		} catch (final IOException e) {
			// Only read failures are turned into PermissionConfigNotAvailableException, keeping
			// the cause.
			throw new PermissionConfigNotAvailableException("profile-permission-config.json could not be loaded", e);
		}
	}
}
