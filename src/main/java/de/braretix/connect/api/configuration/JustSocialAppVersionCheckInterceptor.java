/*
 * Rejects requests from client apps whose version is too old before they reach their handler. The
 * client version is read from the request through a static lookup, checked by the injected
 * service, and the request either ends with an error or goes on.
 */
package de.braretix.connect.api.configuration;

import de.braretix.onx.social.SocialClientVersion;
import de.braretix.onx.social.SocialClientVersionCheckResult;
import de.braretix.onx.social.SocialClientVersionsService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Interceptor for RestApi, that checks JUST Social app versions based on versionCode that gets
 * sent from client.
 */
@ParametersAreNonnullByDefault
public final class JustSocialAppVersionCheckInterceptor implements HandlerInterceptor
{
  private final SocialClientVersionsService _socialClientVersionsService;

  public JustSocialAppVersionCheckInterceptor(final SocialClientVersionsService socialClientVersionsService)
  {
    _socialClientVersionsService = socialClientVersionsService;
  }

  @Override
  public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler) throws Exception
  {
    final SocialClientVersion clientVersion = SocialClientVersionsService.getVersion(request);

    final SocialClientVersionCheckResult checkResult = _socialClientVersionsService.checkVersion(clientVersion);

    if (checkResult.isVersionCodeTooLow())
    {
      // Answers with 412 Precondition Failed and the check's own message as the error text.
      response.sendError(HttpStatus.PRECONDITION_FAILED.value(), checkResult.getErrorMessage());
      // Returning false stops the chain, so the handler never runs.
      return false;
    }

    // Any result not flagged as too low lets the request proceed.
    return true;
  }
}
