/*
 * Renders an email from a model object and hands it to the mail sender on the caller's thread. The
 * template name comes from the MailTemplatePath annotation on the model's runtime class, and
 * rendering uses the receiver's locale and time zone with UTF-8. For chat-list and
 * notification-list models it also builds a one-click unsubscribe URL whose token is the encrypted
 * and encoded address and notification type. decodeOneClickUnsubscribeToken reverses that token
 * with the same secret key. Rendering failures are logged and reported as false instead of being
 * thrown.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import de.braretix.mail.EmailRenderService;
import de.braretix.mail.RenderedEmail;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.mail.business.MailSender;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.ChatListMailModel;
import de.braretix.onx.mail.business.model.DefaultMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailTemplatePath;
import de.braretix.onx.mail.business.model.NotificationListMailModel;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.AESKeyProvider;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.Base64EncoderDecoder;
import de.braretix.onx.util.server.EncoderDecoder;
import de.braretix.onx.util.server.Utf8StringToByteArrayEncoder;

import java.nio.charset.Charset;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.data.util.Pair;

/**
 * Implementation of the {@link MailService} interface.
 */
@ParametersAreNonnullByDefault
public class MailServiceImpl implements MailService {

  /**
   * The log instance for this class.
   */
  private static final Logger LOG = LoggerFactory.getLogger(MailServiceImpl.class);

  /**
   * The default charset for emails.
   */
  private static final Charset DEFAULT_CHARSET = Charsets.UTF_8;

  /**
   * Resolves each model class to its MailTemplatePath annotation. findAnnotation also searches
   * superclasses and interfaces, so subclasses of an annotated model reuse its template. A class
   * with no annotation makes checkNotNull throw a NullPointerException, which propagates out of
   * sendEmail.
   */
  private static final ValueOfMap<Class<?>, MailTemplatePath> ANNOTATION_CACHE =
      new ValueOfMap<Class<?>, MailTemplatePath>() {
        @Override
        protected MailTemplatePath create(final Class<?> key) {
          return Preconditions.checkNotNull(
              AnnotationUtils.findAnnotation(key, MailTemplatePath.class),
              key + " doesn't have MailTemplatePath annotation present");
        }
      };

  /**
   * The email render service.
   */
  private final EmailRenderService _emailRenderService;

  /**
   * The mail sender.
   */
  private final MailSender _mailSender;

  private final SecretService _secretService;

  /**
   * System domain.
   */
  private final String _domain;

  /**
   * Constructs this instance.
   *
   * @param emailRenderService the EmailRenderService instance.
   * @param mailSender         the MailSender instance.
   */
  @Autowired
  @ParametersAreNonnullByDefault
  public MailServiceImpl( // NOPMD: Unneeded constructor because of nullness annotation
      final EmailRenderService emailRenderService,
      @Qualifier("mailSender") final MailSender mailSender,
      final SecretService secretService,
      final ServerUrlUtil serverUrlUtil) {
    // The system domain is read once here, so every unsubscribe URL uses the value current at
    // construction.
    this(emailRenderService, mailSender, secretService, serverUrlUtil.getSystemDomain());
  }

  /**
   * Takes the domain directly, so subclasses can supply one without a ServerUrlUtil.
   */
  @ParametersAreNonnullByDefault
  protected MailServiceImpl(
      final EmailRenderService emailRenderService,
      @Qualifier("mailSender") final MailSender mailSender,
      final SecretService secretService,
      final String domain) {
    super();
    _emailRenderService = emailRenderService;
    _mailSender = mailSender;
    _secretService = secretService;
    _domain = domain;
  }

  @Override
  public void sendEmail(final DefaultMailModel mailDataModel) {
    // Sends on the calling thread and discards the success flag. AsyncMailServiceImpl wraps this
    // class to move the call onto its queue thread.
    sendEmailImmediately(mailDataModel);
  }

  @Override
  public boolean sendEmailImmediately(final DefaultMailModel mailDataModel) {
    return sendEmail(mailDataModel.getReceiver(), mailDataModel, mailDataModel.getSubject());
  }

  /**
   * Sends an email for the specified data.
   *
   * @param recipient     the recipient.
   * @param mailDataModel the data for the mail.
   * @param subject       the subject.
   */
  private boolean sendEmail(final MailReceiver recipient, final Object mailDataModel, final String subject) {
    // A null result means rendering failed and was already logged, so nothing is sent and false is
    // returned.
    final RenderedEmail renderedEmail = renderEmail(recipient, mailDataModel);

    if (renderedEmail == null) {
      return false;
    }

    // Only chat-list and notification-list models get an unsubscribe URL. For a ChatListMailModel
    // sent to address X, the token plaintext is "X;CHATS". Every other model is sent with a null
    // URL.
    final String oneClickUnsubscribeUrl;
    if (mailDataModel instanceof ChatListMailModel) {
      oneClickUnsubscribeUrl = getOneClickUnsubscribeUrlForEmailNotifications(recipient.getRecipientEmailAddress(), MailNotificationType.CHATS);
    } else if (mailDataModel instanceof NotificationListMailModel) {
      oneClickUnsubscribeUrl = getOneClickUnsubscribeUrlForEmailNotifications(recipient.getRecipientEmailAddress(), MailNotificationType.NOTIFICATIONS);
    } else {
      oneClickUnsubscribeUrl = null;
    }

    return _mailSender.sendMail(recipient.getRecipientEmailAddress(), subject, renderedEmail, oneClickUnsubscribeUrl);
  }

  /**
   * Renders the mail prior to sending it.
   *
   * @param recipient     The recipient.
   * @param mailDataModel The model data.
   * @return The rendered email or null elsewise.
   */
  @CheckForNull
  private RenderedEmail renderEmail(final MailReceiver recipient, final Object mailDataModel) {

    // Uses the model's runtime class, not its declared type, so the most specific annotated class
    // decides the template.
    final String template = ANNOTATION_CACHE.get(mailDataModel.getClass()).value();

    return renderEmail(template, recipient, mailDataModel);
  }

  @CheckForNull
  private RenderedEmail renderEmail(
          final String template,
          final MailReceiver recipient,
          final Object mailDataModel) {
    try {
      // Get rendered Email
      return _emailRenderService.renderEmail(template,
              mailDataModel,
              recipient.getLocale(),
              recipient.getTimeZone(),
              DEFAULT_CHARSET,
              null);
    } catch (EmailRenderService.EmailRenderException e) {
      // Because e is passed after the three placeholder arguments, SLF4J logs its stack trace as
      // well.
      LOG.error("Failed to render email with template {} for recipient {}: {}", template, recipient, e.getMessage(), e);
      return null;
    }
  }

  private String getOneClickUnsubscribeUrlForEmailNotifications(
          @Nonnull final String emailAddress,
          @Nonnull final MailNotificationType type) {
    // The plaintext is the address, a semicolon, then the enum constant name. Decoding splits on
    // that semicolon, so an address containing ';' decodes to more than two parts and yields null.
    final String token = getOneClickUnsubscribeTokenEncoderDecoder()
            .encode(emailAddress + ';' + type.name());
    // The scheme is always https, and the host is the domain fixed at construction.
    return String.format("https://%s/toro/api/v1/account/unauthorized/oneclickunsubscribe/%s",
            _domain, token);
  }

  /**
   * Builds a new codec on every call. It chains UTF-8 conversion, the AES codec keyed with the
   * one-click unsubscribe secret, and Base64 into one String-to-String codec. Encoding and
   * decoding both go through this method, so they share the same key.
   */
  private EncoderDecoder<String, String> getOneClickUnsubscribeTokenEncoderDecoder() {
    return Utf8StringToByteArrayEncoder.INSTANCE.wrap(
            new AESRandomIvEncodeDecoder(
                    (AESKeyProvider) _secretService.getSecretKey(SecretKeyName.ONE_CLICK_UNSUBSCRIBE_MAIL_SECRET)))
            .wrap(Base64EncoderDecoder.INSTANCE);
  }

  @Override
  public Pair<String, MailNotificationType> decodeOneClickUnsubscribeToken(
          @Nonnull final String token) {
      EncoderDecoder<String, String> decoder = getOneClickUnsubscribeTokenEncoderDecoder();
      String plainText = decoder.decode(token);
      // split drops trailing empty strings, so a plaintext of "X;" gives one part and returns
      // null, as does any count other than two.
      String[] parts = plainText.split(";");
      if (parts.length != 2) {
        return null;
      }
      // valueOf throws IllegalArgumentException if the second part is not a MailNotificationType
      // constant name.
      return Pair.of(parts[0], MailNotificationType.valueOf(parts[1]));
  }
}
