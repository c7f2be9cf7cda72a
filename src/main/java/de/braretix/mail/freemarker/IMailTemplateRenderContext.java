package de.braretix.mail.freemarker;

import de.braretix.mail.EmailAttachment;

import java.nio.charset.Charset;

import javax.annotation.Nonnull;

import org.joda.time.DateTimeZone;

/**
 * Context of the mails.
 */
public interface IMailTemplateRenderContext {

  /**
   * Get the key for the custom attribute in freemarker environment.
   */
  String CUSTOM_ATTRIBUTE_KEY = "mailTemplateRenderContext";

  /**
   * Get the time zone.
   *
   * @return time zone
   */
  @Nonnull
  DateTimeZone getTimeZone();

  /**
   * Add an extra attachment.
   *
   * @param attachment the attachment
   */
  void addAttachment(@Nonnull EmailAttachment attachment);

  /**
   * Get the character set of the mail.
   *
   * @return the character set
   */
  @Nonnull
  Charset getCharset();


  /**
   * Get Option for loading images.
   *
   * @return the embed image option
   */
  @Nonnull
  EmbedImage getEmbedImage();

  /**
   * Get the mode of the render process, i.e. text or html.
   *
   * @return the render mode.
   */
  @Nonnull
  FreemarkerRenderMode getRenderMode();
}
