/*
 * Sets up the generated OpenAPI documentation. The class annotations declare one OAuth2
 * authorization-code scheme named "oauth2" with a single "api" scope, and require it for the whole
 * API definition. The five GroupedOpenApi beans split the endpoints into separate documentation
 * groups by URL prefix. Once the bean is built, afterPropertiesSet edits springdoc's global
 * configuration, so its changes reach every group alike.
 */
package de.braretix.connect.api.configuration;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.impl.AuthorizationCheckContextWithRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.notifications.shared.model.NotificationId;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeIn;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.OAuthFlow;
import io.swagger.v3.oas.annotations.security.OAuthFlows;
import io.swagger.v3.oas.annotations.security.OAuthScope;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;

import org.springdoc.core.models.GroupedOpenApi;
import org.springdoc.core.utils.SpringDocUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The authorization and token URLs are given as paths without a host, and the scheme name "oauth2"
 * must match the name used in the SecurityRequirement below for the requirement to bind to it.
 */
@Configuration
@SecurityScheme(name = "oauth2", type = SecuritySchemeType.OAUTH2, in = SecuritySchemeIn.HEADER, flows =
@OAuthFlows(authorizationCode = @OAuthFlow(authorizationUrl = "/toro/oauth/authorize", tokenUrl = "/toro/oauth"
        + "/token", scopes = @OAuthScope(name = "api", description = "Access to your data Just"))))
@OpenAPIDefinition(security = {@SecurityRequirement(name = "oauth2")}, info = @Info(description = "api docs for just "
        + "social"))
public class JustApiSwaggerConfiguration implements InitializingBean {

	@Bean
	public GroupedOpenApi toroApi() {
		return GroupedOpenApi.builder().group("JUST Toro API").pathsToMatch("/api/v1/**").displayName(
				"JUST Toro API").build();
	}

	@Bean
	public GroupedOpenApi contextApi() {
		// The group string is the key springdoc uses to address the group, while displayName is
		// the label shown for it; here both are the same.
		return GroupedOpenApi.builder().group("JUST Context - Internal API").pathsToMatch("/context/api/v1/**")
				.displayName("JUST Context - Internal API").build();
	}

	@Bean
	public GroupedOpenApi mobileApi() {
		return GroupedOpenApi.builder().group("JUST Mobile - Internal API").pathsToMatch("/mobile/api/v1/**")
				.displayName("JUST Mobile - Internal API").build();
	}

	@Bean
	public GroupedOpenApi profileMigrationApi() {
		// Unlike the groups above, the group key and the display label differ here, so the label
		// shown is not the key used to select the group.
		return GroupedOpenApi.builder().group("JUST Profile Migration - Public API").pathsToMatch(
				"/profile-migration/api/v1/**").displayName("JUST Profile Migration API").build();
	}

	@Bean
	public GroupedOpenApi profileApi() {
		return GroupedOpenApi.builder().group("JUST Profile - Internal API").pathsToMatch(
				"/profile/api/v1/**").displayName("JUST Profile API").build();
	}

	@Override
	public void afterPropertiesSet() {
		// Controller parameters of these authorization types are filled on the server from the
		// caller's context, so they are left out of the documented request parameters.
		SpringDocUtils.getConfig().addRequestWrapperToIgnore(AuthorizationContext.class)
				.addRequestWrapperToIgnore(AuthorizationCheckContext.class)
				.addRequestWrapperToIgnore(AuthorizationCheckContextWithUserId.class)
				.addRequestWrapperToIgnore(AuthorizationCheckContextWithLocale.class)
				.addRequestWrapperToIgnore(AuthorizationCheckContextWithRole.class);
		// Schemas show these id types as plain strings rather than as their object structure.
		SpringDocUtils.getConfig().replaceWithClass(GlobalId.class, String.class)
				.replaceWithClass(ProfileId.class, String.class)
				.replaceWithClass(ItemId.class, String.class)
				.replaceWithClass(TenantId.class, String.class)
				.replaceWithClass(NotificationId.class, String.class);
	}
}
