package de.braretix.session.configuration;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.session.MapSession;
import org.springframework.session.MapSessionRepository;
import org.springframework.session.config.annotation.web.http.EnableSpringHttpSession;
import org.springframework.session.web.http.CookieHttpSessionIdResolver;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.session.web.http.SessionRepositoryFilter;
import org.springframework.web.filter.OncePerRequestFilter;

@Configuration
@EnableSpringHttpSession
@ParametersAreNonnullByDefault
public class JucoSessionConfiguration {

  /**
   * Matches /config and any path below it, for example /config/users/1; it is checked on each
   * request by the routing filter below.
   */
  private static final PathPatternRequestMatcher
    SUPEROPERTY_CONFIG_PATH = PathPatternRequestMatcher.withDefaults()
      .matcher("/config/**");

  @Bean
  public MapSessionRepository sessionRepository() {
    // A ConcurrentHashMap lets concurrent requests read and write sessions safely at the map
    // level; its contents vanish when the process stops.
    return new MapSessionRepository(new ConcurrentHashMap<>());
  }

  @Bean(name = "cookieSerializer")
  public @Nonnull CookieSerializer cookieSerializer() {
    final DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
    cookieSerializer.setCookieName("JUST_SESSION");
    cookieSerializer.setCookiePath("/");
    return cookieSerializer;
  }

  @Bean(name = "justSessionRepositoryFilter")
  public @Nonnull Filter justSessionRepositoryFilter(@Qualifier("springSessionRepositoryFilter")
  final Filter springSessionRepositoryFilter) {
    // Built locally rather than as a bean so it applies only to the config session filter;
    // browsers send this cookie back only for paths under /toro/config.
    final DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
    cookieSerializer.setCookieName("JUST_ADMIN_SESSION");
    cookieSerializer.setCookiePath("/toro/config");
    final CookieHttpSessionIdResolver sessionIdResolver = new CookieHttpSessionIdResolver();
    sessionIdResolver.setCookieSerializer(cookieSerializer);

    // Its repository is a fresh map apart from sessionRepository, so a config session id looked up
    // in the main store finds nothing, and the reverse holds too.
    final SessionRepositoryFilter<MapSession> superopertySessionRepositoryFilter = new SessionRepositoryFilter<>(
      new MapSessionRepository(new ConcurrentHashMap<>()));
    superopertySessionRepositoryFilter.setHttpSessionIdResolver(sessionIdResolver);

    // config requests get their own session store and cookie, all others use the regular session filter
    return new OncePerRequestFilter() {
      @Override
      protected void doFilterInternal(final HttpServletRequest request,
        final HttpServletResponse response, final FilterChain filterChain)
        throws ServletException, IOException {
        (SUPEROPERTY_CONFIG_PATH.matches(request)
          ? superopertySessionRepositoryFilter
          : springSessionRepositoryFilter).doFilter(request, response, filterChain);
      }
    };
  }

}
