package de.braretix.mail.freemarker;

import com.google.common.collect.ImmutableSet;

import de.braretix.mail.EmailAttachment;

import java.nio.charset.Charset;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTimeZone;

/**
 * Context to render e-mail.
 */
public class MailTemplateRenderContext implements IMailTemplateRenderContext {
  private final DateTimeZone _timeZone;
  /**
   * This builder is the one passed in by the render call, not a copy. Attachments added here
   * appear in that caller's final set.
   */
  private final ImmutableSet.Builder<EmailAttachment> _attachments;
  private final EmbedImage _embedImage;
  private final Charset _charset;
  private final FreemarkerRenderMode _renderType;

  /**
   * Instantiates.
   *
   * @param renderType the render mode.
   * @param embedImage Option for loading image
   * @param timeZone the time zone of the client locale
   * @param charset the charset to use
   * @param attachments builder collecting the attachments
   */
  @ParametersAreNonnullByDefault
  MailTemplateRenderContext(final FreemarkerRenderMode renderType,
      final EmbedImage embedImage,
      final DateTimeZone timeZone,
      final Charset charset,
      final ImmutableSet.Builder<EmailAttachment> attachments
  ) {
    // The constructor stores the values without null checks.
    _renderType = renderType;
    _embedImage = embedImage;
    _timeZone = timeZone;
    _charset = charset;
    _attachments = attachments;
  }

  @Override
  public DateTimeZone getTimeZone() {
    return _timeZone;
  }

  @Override
  public void addAttachment(final EmailAttachment attachment) {
    // The builder keeps only one of each equal attachment, so adding the same image twice yields a
    // single attachment.
    _attachments.add(attachment);
  }

  @Override
  public EmbedImage getEmbedImage() {
    return _embedImage;
  }

  @Override
  public Charset getCharset() {
    return _charset;
  }

  @Override
  public FreemarkerRenderMode getRenderMode() {
    return _renderType;
  }
}
