/*
 * Fetches notification counts from a remote notification API over HTTP and hands the response
 * entity to the caller unchanged. notificationsCount builds the URL from a configured base
 * address, sendGet issues a GET through the injected RestOperations, and wrapHttpErrors turns HTTP
 * status failures into an ApiGatewayException. The only fields are two final references set in the
 * constructor.
 */
package de.braretix.mobile.api.notifications.service;

import de.braretix.mobile.api.common.model.ApiGatewayException;
import de.braretix.mobile.api.notifications.model.NotificationsCount;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class NotificationsApiGatewayService {

    /**
     * Base address from the just-notification.api.url property; paths are appended after a slash,
     * so a value that ends in a slash gives a double slash.
     */
    private final String _notificationApiUrl;
    private final RestOperations _restOperations;

    @Autowired
    public NotificationsApiGatewayService(
            @Value("${just-notification.api.url}") final String notificationApiUrl,
            @Qualifier("mobileApiGatewayRestOperations") final RestOperations restOperations) {
        _notificationApiUrl = notificationApiUrl;
        _restOperations = restOperations;
    }

    @Nonnull
    public ResponseEntity<NotificationsCount> notificationsCount() {
        // For a base value "B" this yields "B/notification/count".
        final String url = String.format("%s/notification/count", _notificationApiUrl);
        return sendGet(url, NotificationsCount.class);
    }

    @Nonnull
    private <T> ResponseEntity<T> sendGet(final String url, final Class<T> type) {
        // The GET runs lazily inside the supplier, so wrapHttpErrors can catch status errors
        // thrown by getForEntity.
        return wrapHttpErrors(
                () -> _restOperations.getForEntity(
                        url,
                        type));
    }

    @Nonnull
    private static <R> R wrapHttpErrors(final Supplier<R> apiCall) {
        try {
            return apiCall.get();
        } catch (HttpStatusCodeException e) {
            throw new ApiGatewayException(e);
        }
    }
}
