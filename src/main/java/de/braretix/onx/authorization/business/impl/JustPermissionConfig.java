/*
 * Builds the permission-service clients as Spring beans. The connector and the offset checker both
 * call the URL from just-permission.api.url through the RestTemplate qualified
 * defaultRestTemplate. Each of the three Kafka producers receives a KafkaCleaningProducer, the
 * PermissionOffsetChecker bean and a Clock, so Spring creates the offset checker before any of
 * them.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.permission.client.PermissionOffsetChecker;
import de.braretix.permission.client.kafka.MultiRoleAssignmentKafkaProducer;
import de.braretix.permission.client.kafka.PermissionItemKafkaProducer;
import de.braretix.permission.client.kafka.PermissionItemProducer;
import de.braretix.permission.client.kafka.SingleRoleAssignmentKafkaProducer;
import de.braretix.permission.client.rest.JustPermissionRequestConnector;

import java.time.Clock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.client.RestTemplate;

/**
 * Spring wiring for the permission service clients: the Kafka producers and the REST connector.
 */
@Configuration
@ParametersAreNonnullByDefault
public class JustPermissionConfig {

   /**
    * The Kafka producer parameter is marked nullable, so Spring can build this bean with null when
    * no KafkaCleaningProducer bean exists.
    */
   @Nonnull
   @Bean
   public SingleRoleAssignmentKafkaProducer singleRoleAssignmentKafkaProducer(
         @Nullable KafkaCleaningProducer<String, String> kafkaProducer,
         PermissionOffsetChecker permissionOffsetChecker, Clock clock ) {
      return new SingleRoleAssignmentKafkaProducer( kafkaProducer, permissionOffsetChecker, clock );
   }

   /**
    * Lazy, so this bean is only built on first use. Its Kafka producer parameter is not nullable,
    * so creation fails at that point if no KafkaCleaningProducer bean is available.
    */
   @Nonnull
   @Bean
   @Lazy
   public MultiRoleAssignmentKafkaProducer multiRoleAssignmentKafkaProducer(
         KafkaCleaningProducer<String, String> kafkaProducer,
         PermissionOffsetChecker permissionOffsetChecker, Clock clock ) {
      return new MultiRoleAssignmentKafkaProducer( kafkaProducer, permissionOffsetChecker, clock );
   }

   @Nonnull
   @Bean
   public JustPermissionRequestConnector permissionRequestConnector(
         @Value( "${just-permission.api.url}" ) String permissionApiUrl,
         @Qualifier( "defaultRestTemplate" ) RestTemplate restTemplate ) {
      return new JustPermissionRequestConnector( permissionApiUrl, restTemplate );
   }

   /**
    * Shares the URL property and RestTemplate with the connector above, so both always talk to the
    * same API.
    */
   @Nonnull
   @Bean
   public PermissionOffsetChecker permissionOffsetChecker(
         @Value( "${just-permission.api.url}" ) String permissionApiUrl,
         @Qualifier( "defaultRestTemplate" ) RestTemplate restTemplate ) {
      return new PermissionOffsetChecker( permissionApiUrl, restTemplate );
   }

   @Nonnull
   @Bean
   public PermissionItemProducer permissionItemProducer(
         @Nullable KafkaCleaningProducer<String, String> kafkaProducer,
         PermissionOffsetChecker permissionOffsetChecker, Clock clock ) {
      // The bean is exposed as PermissionItemProducer, so injection points depend on that type
      // rather than on the Kafka class.
      return new PermissionItemKafkaProducer( kafkaProducer, permissionOffsetChecker, clock );
   }

}
