package de.braretix.onx.zookeeper;

import javax.annotation.CheckForNull;

/**
 * The OAuth client ids and secret of the OpenID login (from ZooKeeper).
 */
public interface OpenIdLoginConfiguration extends AutoCloseable {

    @CheckForNull
    String getOpenIdLoginClientId();

    @CheckForNull
    String getOpenIdLoginMobileClientId();

    @CheckForNull
    String getOpenIdLoginClientSecret();
}
