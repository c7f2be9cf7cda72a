/*
 * Forwards one successful authentication to an ordered list of success handlers, calling each with
 * the same request, response and authentication. The list starts empty, so until
 * setSuccessHandlers is called a success does nothing. The setter replaces the whole list with an
 * immutable copy, so later changes to the passed iterable have no effect.
 */
package de.braretix.onx.security.web.authentication;

import com.google.common.collect.ImmutableList;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

@ParametersAreNonnullByDefault
public class DelegatingAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    private ImmutableList<AuthenticationSuccessHandler> _handlers = ImmutableList.of();

    public void setSuccessHandlers(final Iterable<AuthenticationSuccessHandler> handlers) {
        _handlers = ImmutableList.copyOf(handlers);
    }

    @Override
    public void onAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response,
                                        final Authentication authentication) throws IOException, ServletException {
        for (final AuthenticationSuccessHandler handler : _handlers) {
            // Handlers run in the order the setter received them; an exception from one propagates
            // at once, and the handlers after it are not called.
            handler.onAuthenticationSuccess(request, response, authentication);
        }

    }
}
