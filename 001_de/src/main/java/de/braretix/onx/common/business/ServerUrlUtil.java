package de.braretix.onx.common.business;

import javax.annotation.Nonnull;

public interface ServerUrlUtil {

  String getStaticResourcePrefix();

  String getDynamicResourcePrefix();

  String getSystemDomain();

  @Nonnull
  String getDynamicResourcePrefixWithSystemDomain();

  @Nonnull
  String getSystemDomainPrefix();

  String getSystemProtocol();

  @Nonnull
  String getHtmlClientBaseUrl();
}
