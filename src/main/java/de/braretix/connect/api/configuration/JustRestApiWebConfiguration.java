/*
 * Spring MVC setup shared by the REST API applications. It supplies the JSON mapper and multipart
 * resolver beans and an argument resolver that injects the caller's AuthorizationContext. It
 * places string, byte-array and prefix-writing JSON converters ahead of Spring's defaults.
 * Interceptors disable caching of JSON GET responses on the API paths and run a client version
 * check on all paths. JSP view resolution backs two auth pages, and a filter makes paths with a
 * trailing slash match their slash-less form.
 */
package de.braretix.connect.api.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.connect.api.common.JsonPrefixMessageConverter;
import de.braretix.connect.api.security.AuthorizationContextArgumentResolver;
import de.braretix.connect.api.security.RestApiAuthorizationContextProvider;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.social.SocialClientVersionsService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.filter.UrlHandlerFilter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * Configuration that enables web mvc and applies related basic configuration
 * for the Just Rest API Applications (Connect, Chat, etc.).
 */
@EnableWebMvc
@Configuration
public class JustRestApiWebConfiguration implements WebMvcConfigurer {

	/**
	 * Source of the AuthorizationContext that addArgumentResolvers hands to controller parameters.
	 */
	@Autowired
	private RestApiAuthorizationContextProvider _authorizationContextProvider;

	/**
	 * The qualifier selects the bean declared by objectMapper() below, which the JSON converter
	 * then uses.
	 */
	@Autowired
	@Qualifier("objectMapper")
	private ObjectMapper _objectMapper;

	/**
	 * Passed to the version-check interceptor registered in addInterceptors.
	 */
	@Autowired
	private SocialClientVersionsService _socialClientVersionsService;

	/**
	 * Written before every JSON response body except types marked IgnorePrefixMessageConverter;
	 * empty writes none.
	 */
	@Value("${api.json.prefix:}")
	private String _jsonPrefix;

	/**
	 * The program's mapper (Guava, Joda, java.time, id types), under the name the REST API asks for.
	 */
	@Bean(name = "objectMapper")
	public static JucoObjectMapper objectMapper() {
		// Being static, this bean can be created without first building this configuration, whose
		// own _objectMapper field is injected from this very bean.
		return new JucoObjectMapper();
	}

	@Bean(name = "multipartResolver")
	public MultipartResolver getCommonsMultipartResolver() {
		// "multipartResolver" is the bean name the DispatcherServlet looks up; this resolver uses
		// the servlet container's own multipart parsing, which the upload controller's
		// MultipartHttpServletRequest depends on.
		return new StandardServletMultipartResolver();
	}

	@Override
	public void addArgumentResolvers(final List<HandlerMethodArgumentResolver> argumentResolvers) {
		// Lets controller methods take an AuthorizationContext parameter, as the CSV import
		// controllers do with @AuthorizedContext.
		argumentResolvers.add(new AuthorizationContextArgumentResolver(_authorizationContextProvider));
	}

	@Override
	public void extendMessageConverters(final List<HttpMessageConverter<?>> converters) {
		// This runs after the default converters exist; inserting at indexes 0 to 2 puts these
		// three ahead of them, so they are tried first, and String bodies are written raw rather
		// than as quoted JSON.
		final StringHttpMessageConverter stringHttpMessageConverter = new StringHttpMessageConverter();
		// Stops the converter from adding an Accept-Charset header listing every available charset
		// to each string response.
		stringHttpMessageConverter.setWriteAcceptCharset(false);
		converters.add(0, stringHttpMessageConverter);
		converters.add(1, new ByteArrayHttpMessageConverter());
		final JsonPrefixMessageConverter jsonConverter = new JsonPrefixMessageConverter(_objectMapper);
		jsonConverter.setJsonPrefix(_jsonPrefix);
		converters.add(2, jsonConverter);
	}

	/**
	 * Marks JSON GET responses as not cacheable; it never blocks a request.
	 */
	private static final class JsonCachingInterceptor implements HandlerInterceptor {
		private static final String NO_CACHE_VALUE
				= "no-store, no-cache, no-transform, must-revalidate, max-age=0";

		@Override
		public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response,
				final Object handler) {
			String accept = request.getHeader("Accept");
			// Only the start of Accept is checked: "application/json, text/plain" matches, but
			// "text/html, application/json" does not, and non-GET requests are untouched.
			if (accept != null && "GET".equalsIgnoreCase(request.getMethod())
					&& accept.toLowerCase().startsWith("application/json")) {
				response.setHeader("Cache-Control", NO_CACHE_VALUE);
				if (response.containsHeader("Pragma")) {
					response.setHeader("Pragma", "");
				}
				return true;
			}
			return true;
		}
	}

	@Override
	public void addInterceptors(final InterceptorRegistry registry) {
		// Paths outside these patterns keep whatever caching headers the handler sets.
		registry.addInterceptor(new JsonCachingInterceptor())
				.addPathPatterns(
						"/api/**",
						"/profile/api/**",
						"/context/api/**",
						"/connect/api/**",
						"/chat/api/**",
						"/profile-migration/api/**",
						"/search/api/**",
						"/mobile/api/**"
				);
		// Old JUST Social app builds get a 412; every other client passes.
		registry.addInterceptor(new JustSocialAppVersionCheckInterceptor(_socialClientVersionsService));
	}

	@Override
	public void configureViewResolvers(final ViewResolverRegistry registry) {
		InternalResourceViewResolver resolver = new InternalResourceViewResolver();

		// A view name is wrapped as prefix + name + suffix, e.g. "/approve" becomes
		// "/api/views/approve.jsp".
		resolver.setPrefix("/api/views");
		resolver.setSuffix(".jsp");
		resolver.setExposeContextBeansAsAttributes(true);
		// Resolvers with a lower order value are consulted before this one.
		resolver.setOrder(2);
		registry.viewResolver(resolver);

	}

	@Override
	public void addViewControllers(final ViewControllerRegistry registry) {
		// These URLs render their JSP directly with no controller method, e.g. "/auth/index"
		// renders "/api/views/index.jsp".
		registry.addViewController("/auth/approve").setViewName("/approve");
		registry.addViewController("/auth/index").setViewName("/index");
	}

	@Bean
	public UrlHandlerFilter trailingSlashFilter() {
		// For every path, a request ending in a slash is passed on with the slash removed instead
		// of being redirected, so "/api/v1/x/" reaches the handler for "/api/v1/x".
		return UrlHandlerFilter.trailingSlashHandler("/**").wrapRequest().build();
	}

}
