/*
 * Replaces the Message-ID that Jakarta Mail generates with a random UUID at the given domain.
 */
package de.braretix.onx.mail.business.impl;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * A MIME message whose Message-ID names the system domain, e.g. "&lt;uuid@example.com&gt;".
 */
public class MimeMessageWithMessageId extends MimeMessage
{
    private final String _domain;

    public MimeMessageWithMessageId(@Nonnull final Session session, @Nonnull final String domain)
    {
        super(session);
        _domain = domain;
    }

    @Override
    protected void updateMessageID() throws MessagingException
    {
        // MimeMessage calls this when it updates its headers, so each save sets a fresh id. The
        // domain is inserted exactly as given.
        setHeader("Message-ID", "<" + UUID.randomUUID() + "@" + _domain + ">");
    }
}
