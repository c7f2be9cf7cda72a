package de.braretix.connect.api.security;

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
		return parameter.hasParameterAnnotation(AuthorizedContext.class);
	}

	@Override
	public Object resolveArgument(final MethodParameter parameter, final ModelAndViewContainer mavContainer, final NativeWebRequest webRequest, final WebDataBinderFactory binderFactory) {
		// The request and parameter are not consulted. Every annotated parameter gets the same
		// context whatever its declared type, and that context is null for a request that is not
		// logged in.
		return _authorizationContextProvider.resolve();
	}

}
