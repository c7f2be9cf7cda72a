/*
 * Adds an injected resolver bean to Spring MVC's custom argument resolvers. Because the resolver
 * is a Spring bean and not created here, the container supplies its own dependencies.
 */
package de.braretix.connect.api.tasks.controller;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Lets the task controller's handler methods declare a TaskAuthorizationContext parameter.
 */
@Configuration
public class TaskWebConfiguration implements WebMvcConfigurer {

    @Autowired
    private TaskAuthorizationContextArgumentResolver _taskAuthorizationContextArgumentResolver;

    @Override
    public void addArgumentResolvers(final List<HandlerMethodArgumentResolver> argumentResolvers) {
        // Appended to the list; Spring calls custom resolvers after its built-in ones.
        argumentResolvers.add(_taskAuthorizationContextArgumentResolver);
    }
}
