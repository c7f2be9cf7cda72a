package de.braretix.onx.common.business;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ServerUrlUtil {

  String getStaticResourcePrefix();

  String getDynamicResourcePrefix();

  /**
   * The host of the system domain, with the given subdomain in front when subdomains are enabled.
   */
  String getSystemDomain(@Nullable String subdomain);

  default String getSystemDomain() {
    return getSystemDomain(null);
  }

  @Nonnull
  String getDynamicResourcePrefixWithSystemDomain();

  @Nonnull
  String getSystemDomainPrefix(@Nullable String subdomain);

  @Nonnull
  default String getSystemDomainPrefix() {
    return getSystemDomainPrefix(null);
  }

  String getSystemProtocol();
}
