/*
 * Supplies Spring MVC controller parameters marked with AuthorizedContext with the current
 * authorization context from the injected provider. Spring calls supportsParameter first and
 * resolveArgument only for parameters it accepted, so each resolution asks the provider once and
 * checks the result against the declared parameter type.
 */
package de.braretix.connect.api.security;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;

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
public class AuthorizationContextArgumentResolver implements HandlerMethodArgumentResolver {

	private final RestApiAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	public AuthorizationContextArgumentResolver(final RestApiAuthorizationContextProvider provider) {
		_authorizationContextProvider = provider;
	}

	@Override
	public boolean supportsParameter(final MethodParameter parameter) {
		// Only the annotation is checked here; a parameter of an unsuitable type is still accepted
		// and fails later in resolveArgument.
		return parameter.hasParameterAnnotation(AuthorizedContext.class);
	}

	@Override
	public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer, final NativeWebRequest webRequest, final WebDataBinderFactory binderFactory) {
		// A request that is not logged in, or whose context is not of the declared type (an OAuth
		// client where a person is needed), is answered as not logged in.
		final AuthorizationCheckContext context = _authorizationContextProvider.resolve();
		// isInstance is false for null, so a null context also throws; a parameter declared as
		// AuthorizationCheckContext accepts any non-null context.
		if (!parameter.getParameterType().isInstance(context)) {
			throw new NotLoggedInException();
		}
		return context;
	}

}
