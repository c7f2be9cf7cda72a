/*
 * Sends outgoing email over SMTP with Jakarta Mail in three shapes: plain text, a text/HTML
 * alternative, and a related multipart that carries inline attachments and optional one-click
 * unsubscribe headers. Each public send method first checks the email setting, then builds the
 * message through createMessage, which opens a fresh Session from SMTP values fixed at
 * construction. It then fills the body and hands off to addHeadersAndSend, which checks the
 * setting again before calling Transport.send. A non-blank override recipient redirects every
 * message and puts the original recipient in the subject. Send failures are logged and returned as
 * false instead of thrown.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;

import de.braretix.mail.EmailAttachment;
import de.braretix.mail.RenderedEmail;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.mail.business.MailHtmlMessageBean;
import de.braretix.onx.mail.business.MailMessageBean;
import de.braretix.onx.mail.business.MailSender;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service("mailSender")
public class MailSenderImpl implements MailSender
{

    private static final Logger LOG = LoggerFactory.getLogger(MailSenderImpl.class);

    /**
     * Kept as a String because it goes into the session Properties; 60000 ms is a 60 second limit
     * used for the connect, read and write timeouts alike.
     */
    private static final String TIMEOUT = "60000";

    private final Settings _settings;

    /**
     * When non-blank, this address replaces every recipient and the subject gets the original
     * recipient as a prefix; the property has no default, so Spring needs it defined even if
     * empty.
     */
    private final String _overrideRecipient;

    private final String _smtpHost;

    private final int _smtpPort;

    private final String _smtpUsername;

    private final String _smtpPassword;

    private final String _smtpSender;

    private final boolean _smtpTls;

    private final boolean _smtpSslEnabled;

    private final boolean _smtpSslCheckserveridentity;

    private final String _smtpSslTrust;

    /**
     * Resolved once at construction and handed to every message that createMessage builds.
     */
    private final String _domain;

    /**
     * Without properties the sender targets localhost:2500 with STARTTLS on, SSL off and no
     * authentication, since the username defaults to empty.
     */
    @Autowired
    public MailSenderImpl(final Settings settings, @Value("${smtp.override.recipient}") final String overrideRecipient,
        @Value("${smtp.host:localhost}") final String smtpHost, @Value("${smtp.port:2500}") final int smtpPort,
        @Value("${smtp.username:}") final String smtpUsername, @Value("${smtp.password:}") final String smtpPassword,
        @Value("${smtp.sender:Example Sender <no-reply@sender.example>}") final String smtpSender,
        @Value("${smtp.tls:true}") final boolean smtpTls,
        @Value("${smtp.ssl.enabled:false}") final boolean smtpSslEnabled,
        @Value("${smtp.ssl.checkserveridentity:true}") final boolean smtpSslCheckserveridentity,
        @Value("${smtp.ssl.trust:}") final String smtpSslTrust, final ServerUrlUtil serverUrlUtil)
    {
        // Logged at startup so that a redirected mail setup shows up plainly in the logs.
        if (!StringUtils.isBlank(overrideRecipient))
        {
            LOG.warn("Using SMTP overrideRecipient {}", overrideRecipient);
        }
        this._settings = settings;
        this._overrideRecipient = overrideRecipient;
        this._smtpHost = smtpHost;
        this._smtpPort = smtpPort;
        this._smtpUsername = smtpUsername;
        this._smtpPassword = smtpPassword;
        this._smtpSender = smtpSender;
        this._smtpTls = smtpTls;
        this._smtpSslEnabled = smtpSslEnabled;
        this._smtpSslCheckserveridentity = smtpSslCheckserveridentity;
        this._smtpSslTrust = smtpSslTrust;
        this._domain = serverUrlUtil.getSystemDomain();
    }

    @Override
    public boolean sendMail(final MailMessageBean message)
    {
        // A disabled switch counts as success, so callers cannot tell a skipped send from a
        // delivered one.
        if (!this._settings.isEmailEnabled())
        {
            LOG.debug("Emails are disabled. Skip sending email '{}' to {}", message.getSubject(), message
                .getRecipient());
            return true;
        }

        final String recipientsAddress = message.getRecipient();
        final String text = message.getText();

        try
        {
            final MimeMessageWithMessageId msg = createMessage(recipientsAddress, message.getSubject());
            // Setting text with a charset makes the whole message a single text/plain part in
            // UTF-8.
            msg.setText(text, Charsets.UTF_8.name());
            addHeadersAndSend(msg);
            return true;
        }
        catch (MessagingException | RuntimeException e)
        {
            // On failure the full plain-text body is written to the error log together with the
            // recipient.
            LOG.error("Fehler beim Senden der Mail an [" + recipientsAddress + "]\nNachricht:\n[" + text + "]", e);
            return false;
        }
    }

    @Override
    public boolean sendMixedMail(final MailHtmlMessageBean msg)
    {
        if (!this._settings.isEmailEnabled())
        {
            LOG.debug("Emails are disabled. Skip sending email '{}' to {}", msg.getSubject(), msg.getRecipient());
            return true;
        }

        final String recipientsAddress = msg.getRecipient();
        final String text = msg.getText();
        final String html = msg.getHtml();
        try
        {
            final Message message = createMessage(recipientsAddress, msg.getSubject());
            // In an alternative multipart, mail clients prefer the last part they can render, so
            // adding HTML after text makes HTML the preferred view.
            final MimeMultipart content = new MimeMultipart("alternative");

            final MimeBodyPart textPart = new MimeBodyPart();
            final MimeBodyPart htmlPart = new MimeBodyPart();
            textPart.setText(text, Charsets.UTF_8.name());
            htmlPart.setContent(html, "text/html; charset=\"UTF-8\"");

            content.addBodyPart(textPart);
            content.addBodyPart(htmlPart);
            message.setContent(content);
            addHeadersAndSend(message);
            return true;
        }
        catch (MessagingException | RuntimeException e)
        {
            // Unlike the plain-text method, the bodies here go only to debug level, while the
            // error line carries just the recipient.
            LOG.error("Error sending mail to [" + recipientsAddress + "]", e);
            LOG.debug(text);
            LOG.debug(html);
            return false;
        }
    }

    @Nonnull
    private MimeMessageWithMessageId createMessage(final String recipientsAddress, final String subject)
        throws MessagingException
    {
        final Session session = createSession();
        final MimeMessageWithMessageId message = new MimeMessageWithMessageId(session, _domain);
        message.setFrom(new InternetAddress(_smtpSender));
        message.setRecipients(Message.RecipientType.TO,
            InternetAddress.parse(
                StringUtils.isBlank(_overrideRecipient) ? recipientsAddress : _overrideRecipient,
                false));
        message.setSubject(escapeSubject(
                StringUtils.isBlank(_overrideRecipient) ? subject : recipientsAddress + "#" + subject), "UTF-8");
        message.setSentDate(new Date());
        return message;
    }

    @Nonnull
    private Session createSession()
    {
        // A new Session is built for every message, so nothing is shared or pooled between sends.
        final Properties properties = new Properties();
        properties.put("mail.smtp.starttls.enable", String.valueOf(this._smtpTls));
        properties.put("mail.smtp.ssl.enable", String.valueOf(this._smtpSslEnabled));
        properties.put("mail.smtp.ssl.checkserveridentity", String.valueOf(this._smtpSslCheckserveridentity));
        if (StringUtils.isNotBlank(this._smtpSslTrust))
        {
            properties.put("mail.smtp.ssl.trust", this._smtpSslTrust);
        }
        properties.put("mail.smtp.host", this._smtpHost);
        properties.put("mail.smtp.port", this._smtpPort);
        // Authentication is switched on only when a username is set; the authenticator is still
        // registered but has no effect while auth is false.
        properties.put("mail.smtp.auth", String.valueOf(StringUtils.isNotBlank(this._smtpUsername)));
        // SMTP socket timeouts in milliseconds
        properties.put("mail.smtp.timeout", TIMEOUT);
        properties.put("mail.smtp.connectiontimeout", TIMEOUT);
        properties.put("mail.smtp.writetimeout", TIMEOUT);

        // Each session gets its own authenticator, which reads the username and password fixed in
        // this instance.
        return Session.getInstance(properties, new MailAuthenticator());
    }

    @Nonnull
    @VisibleForTesting
    static String escapeSubject(@Nullable final String subject)
    {
        // A null subject becomes empty rather than failing when the header is set.
        if (subject == null)
        {
            return "";
        }
        // Runs of whitespace, line breaks included, collapse to one space before trimming: "
        // Hello\r\n  World " becomes " Hello World ", then "Hello World", which keeps the subject
        // header on one line.
        return subject.replaceAll("\\s+", " ").trim();
    }

    /**
     * Hands the configured credentials to the mail session whenever the server asks for
     * authentication.
     */
    private final class MailAuthenticator extends Authenticator
    {

        private final PasswordAuthentication _passwordAuthentication;

        private MailAuthenticator()
        {
            this._passwordAuthentication = new PasswordAuthentication(
                MailSenderImpl.this._smtpUsername,
                MailSenderImpl.this._smtpPassword);
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication()
        {
            return this._passwordAuthentication;
        }
    }

    /**
     * Adapts an attachment to the DataSource that DataHandler expects; it is only read from, and
     * each getInputStream call opens a new stream from the attachment data.
     */
    private static final class EmailAttachmentDataSource implements DataSource
    {

        private final EmailAttachment _attachment;

        public EmailAttachmentDataSource(@Nonnull final EmailAttachment attachment)
        {
            this._attachment = attachment;
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            return this._attachment.getAttachmentData().openBufferedStream();
        }

        @Override
        public OutputStream getOutputStream()
        {
            return null;
        }

        @Override
        public String getContentType()
        {
            return this._attachment.getContentType();
        }

        @Override
        public String getName()
        {
            return this._attachment.getFileName();
        }
    }

    @Override
    public boolean sendMail(final String recipientsAddress, final String subject, final RenderedEmail renderedEmail,
        @Nullable final String oneClickUnsubscribeUrl)
    {
        if (!this._settings.isEmailEnabled())
        {
            LOG.debug("Emails are disabled. Skip sending email '{}' to {}", subject, recipientsAddress);
            return true;
        }

        try
        {
            final Message message = createMessage(recipientsAddress, subject);

            // Both headers are added together: the URL in angle brackets, plus the POST marker
            // that lets mail clients unsubscribe with one click.
            if (oneClickUnsubscribeUrl != null)
            {
                message.setHeader("List-Unsubscribe", "<" + oneClickUnsubscribeUrl + ">");
                message.setHeader("List-Unsubscribe-Post", "List-Unsubscribe=One-Click");
            }

            final MimeMultipart alternative = new MimeMultipart("alternative");

            final MimeBodyPart textPart = new MimeBodyPart();
            // The text part uses the charset carried by the rendered email, while the HTML part
            // below declares UTF-8 directly.
            textPart.setText(renderedEmail.getTextPart(), renderedEmail.getCharset().name());
            alternative.addBodyPart(textPart);

            final MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setContent(renderedEmail.getHtmlPart(), "text/html; charset=\"UTF-8\"");
            alternative.addBodyPart(htmlPart);

            // The alternative multipart is wrapped in a body part so it can sit as the first child
            // of the related multipart, ahead of the inline resources.
            final MimeBodyPart alternativeBodyPart = new MimeBodyPart();
            alternativeBodyPart.setContent(alternative);

            final MimeMultipart related = new MimeMultipart("related");
            related.addBodyPart(alternativeBodyPart);

            for (final EmailAttachment attachment : renderedEmail.getAttachments())
            {
                final MimeBodyPart attachmentPart = new MimeBodyPart();
                // The Content-ID header needs angle brackets, so content id "logo" becomes
                // "<logo>", which HTML can reference as "cid:logo".
                attachmentPart.setContentID("<" + attachment.getContentId() + ">");
                attachmentPart.setFileName(attachment.getFileName());
                attachmentPart.setDataHandler(new DataHandler(new EmailAttachmentDataSource(attachment)));
                related.addBodyPart(attachmentPart);
            }

            message.setContent(related);
            addHeadersAndSend(message);
            return true;
        }
        catch (MessagingException | RuntimeException e)
        {
            LOG.error("Error sending mail to [" + recipientsAddress + "]", e);
            LOG.debug(renderedEmail.getTextPart());
            LOG.debug(renderedEmail.getHtmlPart());
            return false;
        }
    }

    private void addHeadersAndSend(@Nonnull final Message message) throws MessagingException
    {
        // Checked again here, so a switch turned off after the caller's own check still stops the
        // send; it returns normally, and the caller then reports true.
        if (!this._settings.isEmailEnabled())
        {
            LOG.debug("Emails are disabled. Skip sending email '{}' to {}", message.getSubject(), message
                .getAllRecipients());
            return;
        }
        LOG.info("sending via {}:{} to [ " + Arrays.toString(message.getAllRecipients()) + " ]", this._smtpHost,
            this._smtpPort);
        // Transport.send connects with the session settings and authenticator, sends and closes;
        // any MessagingException goes up to the calling send method, which logs it and returns
        // false.
        Transport.send(message);
    }

}
