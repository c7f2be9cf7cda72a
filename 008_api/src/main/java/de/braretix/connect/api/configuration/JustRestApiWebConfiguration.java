/*
 * Configures Spring MVC for the REST API. It registers an argument resolver built from the
 * injected authorization context provider, and puts string, byte-array and Jackson converters in
 * front of the existing converters, with Jackson using the qualified object mapper. An interceptor
 * on the API path patterns marks JSON GET responses as uncacheable. Two auth URLs are served
 * through view controllers resolved to JSPs, and trailing slashes match the same route.
 */
package de.braretix.connect.api.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.connect.api.security.AuthorizationContextArgumentResolver;
import de.braretix.connect.api.security.RestApiAuthorizationContextProvider;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

@EnableWebMvc
@Configuration
public class JustRestApiWebConfiguration implements WebMvcConfigurer {

    @Autowired
    private RestApiAuthorizationContextProvider _authorizationContextProvider;
    @Autowired
    @Qualifier("objectMapper")
    private ObjectMapper _objectMapper;
    /**
     * Only adjusts response headers and always returns true, so it never stops a request from
     * reaching its handler.
     */
    private static final class JsonCachingInterceptor implements HandlerInterceptor {

        private static final String
            NO_CACHE_VALUE = //
                "no-store, no-cache, no-transform, must-revalidate, max-age=0";

        @Override
        public boolean preHandle(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final Object handler) {
            // Caching is switched off only when three things hold: an Accept header exists, the
            // method is GET in any letter case, and the lower-cased Accept value starts with
            // application/json. A GET with "Application/JSON, text/plain" qualifies, while
            // "text/plain, application/json" does not, because only the start of the header is
            // tested.
            String accept = request.getHeader("Accept");
            if (accept != null
                && //
                "GET".equalsIgnoreCase(request.getMethod())
                && //
                accept.toLowerCase().startsWith("application/json")) {
                response.setHeader(
                    "Cache-Control",
                    NO_CACHE_VALUE);
                if (response.containsHeader("Pragma")) {
                    response.setHeader("Pragma", "");
                }
            }
            return true;
        }

    }

    /**
     * Spring's DispatcherServlet looks up multipart handling by the bean name "multipartResolver".
     * This resolver uses the servlet container's own multipart support.
     */
    @Bean(name = "multipartResolver")
    public MultipartResolver getCommonsMultipartResolver() {
        return new StandardServletMultipartResolver();
    }

    @Override
    public void addArgumentResolvers(final List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Handler method parameters are resolved through the shared authorization context provider
        // injected above.
        argumentResolvers.add(new AuthorizationContextArgumentResolver(_authorizationContextProvider));
    }


    @Override
    public void extendMessageConverters(final List<HttpMessageConverter<?>> converters) {
        // Inserting at indexes 0, 1 and 2 places these three ahead of the converters already in
        // the list, so they are tried first. A String return value is written as text rather than
        // as a JSON string, byte arrays are written as they are, and other objects go through
        // Jackson with the qualified mapper.
        StringHttpMessageConverter stringHttpMessageConverter = new StringHttpMessageConverter();
        // Stops the string converter from adding an Accept-Charset header that lists every
        // available charset to its responses.
        stringHttpMessageConverter.setWriteAcceptCharset(false);
        converters.add(0, stringHttpMessageConverter);
        converters.add(1, new ByteArrayHttpMessageConverter());
        converters.add(2, new MappingJackson2HttpMessageConverter(_objectMapper));
    }

    @Override
    public void addInterceptors(final InterceptorRegistry registry) {
        // Each pattern is one module's API prefix. A path outside these prefixes gets no no-cache
        // header, so a new prefix must be added here.
        registry.addInterceptor(new JsonCachingInterceptor())
            .addPathPatterns("/api/**", "/profile/api/**", "/context/api/**",
                "/connect/api/**", "/chat/api/**",
                "/profile-migration/api/**", "/search/api/**",
                "/mobile/api/**");
    }

    @Override
    public void configureViewResolvers(final ViewResolverRegistry registry) {
        InternalResourceViewResolver resolver = new InternalResourceViewResolver();
        // A view name such as "/approve" becomes "/api/views/approve.jsp". The prefix has no
        // trailing slash, so view names must begin with one.
        resolver.setPrefix("/api/views");
        resolver.setSuffix(".jsp");
        // Makes application context beans readable as request attributes inside the JSPs.
        resolver.setExposeContextBeansAsAttributes(true);
        // View resolvers with a lower order value are consulted before this one.
        resolver.setOrder(2);
        registry.viewResolver(resolver);
    }

    @Override
    public void addViewControllers(final ViewControllerRegistry registry) {
        // Maps the URL straight to a view without a controller, so "/auth/approve" renders
        // /api/views/approve.jsp.
        registry.addViewController("/auth/approve").setViewName("/approve");
        registry.addViewController("/auth/index").setViewName("/index");
    }

    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        // otherwise /api/foo and /api/foo/ would map to different routes. We don't need any difference
        configurer.setUseTrailingSlashMatch(true);
    }
}
