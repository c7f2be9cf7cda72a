/*
 * Builds the Spring Security setup: the password encoder, an authentication manager and the single
 * filter chain. The manager holds the database provider and, only when ldap.url is set, an LDAP
 * bind provider. The chain permits every request, disables CSRF, answers login and logout with
 * bare status codes instead of redirects, and places the external JWT login filter before the form
 * login filter. Form login and the JWT filter share one failure handler and the cookie-issuing
 * remember-me services. A session-based context repository is shared by the JWT filter and the
 * form success handler.
 */
package de.braretix.onx.security;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.security.jwt.ExternalLoginAuthenticationFilter;
import de.braretix.onx.security.jwt.JwtCookieManagerImpl;
import de.braretix.onx.security.ldap.userdetails.JustConnectUserDetailsContextMapper;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.impl.JucoPasswordEncoder;
import de.braretix.onx.security.service.impl.JustConnectAuthenticationManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.LdapUtils;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.AuthenticationEntryPointFailureHandler;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.logout.HttpStatusReturningLogoutSuccessHandler;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;

/**
 * Login of the program: username and password (form POST to /login) through the
 * "authenticationManager" (the database and, when ldap.url is set, the LDAP provider), an external
 * JWT (Bearer header or jwt parameter, POST to /login/jwt), and logout (/logout). A login issues the
 * "just-id" cookie and keeps the authentication in the session (JucoSessionConfiguration); logout
 * clears both. What a user may do is decided by the program's authorization contexts, so every
 * request passes the filter chain.
 */
@Configuration
@EnableWebSecurity
@ParametersAreNonnullByDefault
public class SecurityConfiguration {

  /**
   * Path of the external JWT login: the login path followed by "/jwt".
   */
  static final String EXTERNAL_LOGIN_PATH = UrlUtil.LOGIN_PATH + "/jwt";

  @Nonnull
  @Bean
  public PasswordEncoder passwordEncoder() {
    return new JucoPasswordEncoder();
  }

  @Nonnull
  @Bean
  public UserDetailsChecker userDetailsChecker() {
    return new AccountStatusUserDetailsChecker();
  }

  @Nonnull
  @Primary
  @Bean(name = "authenticationManager")
  public JustConnectAuthenticationManager authenticationManager(
      @Qualifier("jucoDatabaseAuthenticationProvider") final AuthenticationProvider databaseProvider,
      @Qualifier("ldapAuthenticationProvider") final ObjectProvider<AuthenticationProvider> ldapProvider) {
    // Providers are added in a fixed order, database first, then LDAP if present, so the list
    // holds one or two entries.
    final List<AuthenticationProvider> providers = new ArrayList<>();
    providers.add(databaseProvider);
    // ObjectProvider makes the LDAP provider optional: if its bean was not created because
    // ldap.url is missing, nothing is added.
    ldapProvider.ifAvailable(providers::add);
    return new JustConnectAuthenticationManager(providers);
  }

  /**
   * LDAP login (when ldap.url is set): bind as the user found by ldap.userSearchFilter under
   * ldap.userSearchBase; the entry is mapped to a person through its external id (ldap.externalIdField)
   * and the import id mapping.
   */
  @Nonnull
  @Bean(name = "ldapAuthenticationProvider")
  @ConditionalOnProperty(name = "ldap.url")
  public AuthenticationProvider ldapAuthenticationProvider(@Value("${ldap.url}") final String url,
      @Value("${ldap.managerDn:}") final String managerDn, @Value("${ldap.managerPassword:}") final String managerPassword,
      @Value("${ldap.userSearchBase:}") final String userSearchBase,
      @Value("${ldap.userSearchFilter:(uid={0})}") final String userSearchFilter,
      final JustConnectUserDetailsContextMapper userDetailsContextMapper) {
    final DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource(url);
    // entries keep their whole DN: its dc components name the login domain of the id mapping (DomainResolver)
    final String rootDn = LdapUtils.parseRootDnFromUrl(url);
    // The context source gets no base of its own; the URL's root DN goes into the user search base
    // below instead.
    contextSource.setBase("");
    // Without a manager DN, the context source runs the user search with no manager credentials.
    if (!managerDn.isEmpty()) {
      contextSource.setUserDn(managerDn);
      contextSource.setPassword(managerPassword);
    }
    // Must run after the setters above, since it completes the context source's setup from them.
    contextSource.afterPropertiesSet();
    final BindAuthenticator authenticator = new BindAuthenticator(contextSource);
    authenticator.setUserSearch(new FilterBasedLdapUserSearch(
        Joiner.on(',').skipNulls().join(Strings.emptyToNull(userSearchBase), Strings.emptyToNull(rootDn)), userSearchFilter, contextSource));
    final LdapAuthenticationProvider provider = new LdapAuthenticationProvider(authenticator);
    // The mapper turns the bound directory entry into the program's user object.
    provider.setUserDetailsContextMapper(userDetailsContextMapper);
    return provider;
  }

  @Nonnull
  @Bean
  @ConditionalOnProperty(name = "ldap.url")
  public JustConnectUserDetailsContextMapper justConnectUserDetailsContextMapper(
      @Value("${ldap.externalIdField:uid}") final String externalIdField) {
    // When ldap.externalIdField is unset, the field name defaults to uid.
    return new JustConnectUserDetailsContextMapper(new ExternalIdField(externalIdField));
  }

  @Nonnull
  @Bean
  public SecurityFilterChain securityFilterChain(final HttpSecurity http,
      @Qualifier("authenticationManager") final JustConnectAuthenticationManager authenticationManager,
      final JwtCookieManagerImpl jwtCookieManager) throws Exception {
    // The JWT filter and form login both answer a failed login with a bare 401 instead of a
    // redirect.
    final AuthenticationEntryPointFailureHandler failureHandler =
        new AuthenticationEntryPointFailureHandler(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED));
    // a token that cannot be read is a refused login (401), not a server error
    failureHandler.setRethrowAuthenticationServiceException(false);
    final ExternalLoginAuthenticationFilter externalLoginFilter = new ExternalLoginAuthenticationFilter(EXTERNAL_LOGIN_PATH);
    externalLoginFilter.setAuthenticationManager(authenticationManager);
    externalLoginFilter.setRememberMeServices(jwtCookieManager);
    // Success only sets 200; the cookie comes from the remember-me services set just above.
    externalLoginFilter.setAuthenticationSuccessHandler((request, response, authentication) -> response.setStatus(HttpStatus.OK.value()));
    externalLoginFilter.setAuthenticationFailureHandler(failureHandler);
    final HttpSessionSecurityContextRepository securityContextRepository = new HttpSessionSecurityContextRepository();
    // The JWT filter stores its authenticated context in the session through this repository; the
    // form login success handler reuses the same instance.
    externalLoginFilter.setSecurityContextRepository(securityContextRepository);
    http
        .authenticationManager(authenticationManager)
        .csrf(csrf -> csrf.disable())
        .authorizeHttpRequests(requests -> requests.anyRequest().permitAll())
        .formLogin(form -> form
            .loginProcessingUrl(UrlUtil.LOGIN_PATH)
            .successHandler((request, response, authentication) -> {
              // the session is logged in to the person's tenant, as a JWT login with its tenantId claim is
              final JustConnectUser user = SecurityUtils.getJustConnectUser(authentication);
              // With no tenant id, nothing is saved here. A tenant id that fails to parse skips
              // the tenant login but still re-saves the context.
              if (user != null && !Strings.isNullOrEmpty(user.getTenantId())) {
                TenantId.parse(user.getTenantId()).ifPresent(SecurityUtils::loginToTenant);
                // Saved explicitly so the tenant change made just above reaches the session.
                securityContextRepository.saveContext(SecurityContextHolder.getContext(), request, response);
              }
              response.setStatus(HttpStatus.OK.value());
            })
            .failureHandler(failureHandler)
            .permitAll())
        .rememberMe(rememberMe -> rememberMe.rememberMeServices(jwtCookieManager))
        .logout(logout -> logout
            .logoutUrl(UrlUtil.LOGOUT_PATH)
            .logoutSuccessHandler(new HttpStatusReturningLogoutSuccessHandler(HttpStatus.OK)))
        .exceptionHandling(exceptions -> exceptions.authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)))
        .addFilterBefore(externalLoginFilter, UsernamePasswordAuthenticationFilter.class);
    return http.build();
  }
}
