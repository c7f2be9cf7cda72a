/*
 * Supplies the shared FreeMarker settings for rendering emails. It keeps three injected services
 * and builds, on each getDirectives call, a map of five template directives (trans, url,
 * profileimage, storageimage and userhtml), each wrapping one or two of those services. It also
 * fixes the image embedding mode to content IDs. The abstract class leaves the configuration
 * methods it does not implement to its subclasses.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.collect.ImmutableMap;

import de.braretix.mail.freemarker.EmbedImage;
import de.braretix.mail.freemarker.FreemarkerEmailRenderServiceConfiguration;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.template.TemplateDirectiveModel;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract base implementation of {@link FreemarkerEmailRenderServiceConfiguration} supplying some
 * default values.
 */
public abstract class AbstractFreemarkerEmailRenderServiceConfiguration
    implements FreemarkerEmailRenderServiceConfiguration {

  /**
   * Used only by the trans directive.
   */
  private final I18nService _i18nService;

  /**
   * Shared by the url and userhtml directives.
   */
  private final InternalLinkService _internalLinkService;

  /**
   * Shared by the profileimage, storageimage and userhtml directives.
   */
  private final StorageServerService _storageServerService;

  /**
   * Creates a new instance.
   *
   * @param i18nService         the {@link I18nService} instance for the {@code trans}
   *                            directive.
   * @param internalLinkService the {@link InternalLinkService} instance for the {@code url}
   *                            directive.
   */
  @Autowired
  @ParametersAreNonnullByDefault
  public AbstractFreemarkerEmailRenderServiceConfiguration(
      final I18nService i18nService,
      final InternalLinkService internalLinkService,
      final StorageServerService storageServerService) {
    super();
    _i18nService = i18nService;
    _internalLinkService = internalLinkService;
    _storageServerService = storageServerService;
  }

  @Override
  public Map<String, ? extends TemplateDirectiveModel> getDirectives() {
    // A new map with fresh directive instances is built on every call. ImmutableMap.of keeps this
    // insertion order and throws IllegalArgumentException on duplicate keys, so any directive
    // added here needs a unique name.
    return ImmutableMap.of(
        "trans", new TranslationDirective(_i18nService),
        "url", new JucoUrlDirective(_internalLinkService),
        "profileimage", new ProfileImageDirective(_storageServerService),
        "storageimage", new StorageServerImageDirective(_storageServerService),
        "userhtml", new UserHtmlDirective(_internalLinkService, _storageServerService));
  }

  @Override
  public EmbedImage getEmbedImage() {
    // Returns the same mode for every email regardless of template or recipient.
    return EmbedImage.CONTENT_ID;
  }
}
