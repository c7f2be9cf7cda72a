/*
 * Describes one templated e-mail: a body MailType with its MailTemplateContext, a subject given
 * either as a template type or as a literal string, the recipients and a locale. Both public
 * constructors delegate to the private one, the only place fields are set, and both pass a null
 * locale, so getLocale always returns null.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EMailTemplate {

    private final Collection<DBPerson> _recipients;

    private final String _subject;

    /** the type of subject template */
    private final MailType _subjectType;

    private final MailTemplateContext _context;

    private final MailType _type;

    private final String _locale;

    public EMailTemplate(
            @Nonnull final MailType type,
            @Nonnull final MailTemplateContext context,
            @Nonnull final MailType subjectType,
            @Nonnull final Collection<DBPerson> recipients) {
        // Subject-by-template form: the literal subject is set to the empty string, and
        // subjectType names the template that supplies it.
        this(type, context, "", subjectType, recipients, null);
    }

    public EMailTemplate(
            @Nonnull final MailType type,
            @Nonnull final MailTemplateContext context,
            @Nonnull final String subject,
            @Nonnull final Collection<DBPerson> recipients) {
        // Literal-subject form: subjectType is fixed to MailType.STATIC, whose resolver returns an
        // empty template string.
        this(type, context, subject, MailType.STATIC, recipients, null);
    }

    private EMailTemplate(
            @Nonnull final MailType type,
            @Nonnull final MailTemplateContext context,
            @Nullable final String subject,
            @Nonnull final MailType subjectType,
            @Nonnull final Collection<DBPerson> recipients,
            @Nullable final String locale) {
        _type = type;
        _context = context;
        _subject = subject;
        _subjectType = subjectType;
        // The collection is stored as passed, so later changes by the caller show through
        // getRecipients.
        _recipients = recipients;
        _locale = locale;
    }

    @Nonnull
    public MailTemplateContext getContext() {
        return _context;
    }

    @Nonnull
    public MailType getType() {
        return _type;
    }

    @CheckForNull
    public String getSubject() {
        return _subject;
    }

    @Nonnull
    public MailType getSubjectType() {
        return _subjectType;
    }

    @CheckForNull
    public String getLocale() {
        return _locale;
    }

    @Nonnull
    public Collection<DBPerson> getRecipients() {
        return _recipients;
    }

}
