/*
 * Turns the current request's authorization into a task authorization context, both for handler
 * parameters of that type and for direct callers through the provider interface. Both paths end in
 * getContextForCurrentUser, which asks the REST API provider for the resolved context and wraps it
 * together with the task DAO. Only a context that carries a user id is accepted. Anything else
 * ends the request with NotLoggedInException, so handlers that receive this parameter always have
 * a user.
 */
package de.braretix.connect.api.tasks.controller;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.connect.api.security.RestApiAuthorizationContextProvider;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.authorization.impl.TaskAuthorizationContextImpl;
import de.braretix.onx.tasks.integration.persistence.TaskDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Service
@ParametersAreNonnullByDefault
public class TaskAuthorizationContextArgumentResolver implements HandlerMethodArgumentResolver,
        TaskAuthorizationContextProvider {

    /**
     * Supplies the resolved authorization for the current request; its runtime type decides
     * whether a task context can be built at all.
     */
    private final RestApiAuthorizationContextProvider _oAuthAuthorizationContextProvider;
    private final TaskDAO _taskDAO;

    @Autowired
    public TaskAuthorizationContextArgumentResolver(
            RestApiAuthorizationContextProvider oAuthAuthorizationContextProvider, TaskDAO taskDAO) {
        _oAuthAuthorizationContextProvider = oAuthAuthorizationContextProvider;
        _taskDAO = taskDAO;
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Exact class comparison, so only parameters declared as TaskAuthorizationContext match,
        // not those typed as a subtype or implementation.
        return TaskAuthorizationContext.class.equals(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter,
            ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest,
            WebDataBinderFactory binderFactory) {
        // Ignores the parameter and the request, and builds a new context on each call, so every
        // handler invocation gets its own instance.
        return getContextForCurrentUser();
    }

    @Override
    public TaskAuthorizationContext getContextForCurrentUser() {
        AuthorizationCheckContext resolvedContext = _oAuthAuthorizationContextProvider.resolve();
        if (resolvedContext instanceof AuthorizationCheckContextWithUserId) {
            return new TaskAuthorizationContextImpl((AuthorizationCheckContextWithUserId) resolvedContext, _taskDAO);
        } else {
            // a logged in user is required by a task app
            throw new NotLoggedInException("tasks may only be used by a logged in user");
        }
    }
}
