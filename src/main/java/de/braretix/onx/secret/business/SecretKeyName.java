/*
 * Names the application's secrets and lets callers dispatch on a name through a visitor instead of
 * a switch. Each constant holds an anonymous Acceptor that calls its own Visitor method, and
 * accept delegates to it. Adding a constant means adding a Visitor method, which every
 * implementing visitor must then supply before it compiles. Constant names are also looked up as
 * strings by ReadSecret through valueOf, so renaming one changes the expected command-line
 * argument.
 */
package de.braretix.onx.secret.business;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nonnull;

/**
 * The Acceptor field is not Serializable, but enum serialization writes only the constant's name,
 * so the field is never serialized.
 */
@SuppressFBWarnings(value = "SE_BAD_FIELD", justification = "members of enums aren't serialized")
public enum SecretKeyName {

    LIKE_UNSUBSCRIBE_LINK(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitLikeUnsubscribeLink();
        }
    }),
    WORKSTREAM_DOCUMENT_UPLOAD(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitWorkstreamDocumentUpload();
        }
    }),
    REMEMBER_ME_COOKIE_SECRET(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitRememberMeCookieSecret();
        }
    }),
    ACTIVATE_NEW_EMAIL_SECRET(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitActivateNewEmailSecret();
        }
    }),
    RESET_PASSWORD_SECRET(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitResetPasswordSecret();
        }
    }),
    USER_ACTIVATION_SECRET(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitUserActivationSecret();
        }
    }),
    TRANSPORT_LOGIN_SECRET(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitTransportLoginSecret();
        }
    }),
    DOCUMENT_VERSION_SALT(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitDocumentVersionSalt();
        }
    }),
    LINK_INFO_SALT(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitLinkInfoSalt();
        }
    }),
    ONE_CLICK_UNSUBSCRIBE_MAIL_SECRET(new Acceptor() {
        @Override
        public <V> V accept(final Visitor<V> visitor) {
            return visitor.visitOneClickUnsubscribeMailSecret();
        }
    });

    private final Acceptor _acceptor;

    SecretKeyName(@Nonnull final Acceptor acceptor) {
        _acceptor = acceptor;
    }

    /**
     * The type parameter lets one visitor compute any result per name, for example a different key
     * type for salts than for secrets.
     */
    @Nonnull
    public <V> V accept(@Nonnull final Visitor<V> visitor) {
        return _acceptor.accept(visitor);
    }

    /**
     * Method order here differs from constant order; only the pairing inside each constant's
     * Acceptor decides which method a name reaches.
     */
    public interface Visitor<V> {
        @Nonnull
        V visitWorkstreamDocumentUpload();

        @Nonnull
        V visitRememberMeCookieSecret();

        @Nonnull
        V visitActivateNewEmailSecret();

        @Nonnull
        V visitResetPasswordSecret();

        @Nonnull
        V visitUserActivationSecret();

        @Nonnull
        V visitTransportLoginSecret();

        @Nonnull
        V visitDocumentVersionSalt();

        @Nonnull
        V visitLinkInfoSalt();

        @Nonnull
        V visitOneClickUnsubscribeMailSecret();

        @Nonnull
        V visitLikeUnsubscribeLink();
    }

    /**
     * Being private, only the constants of this enum can supply acceptors.
     */
    private interface Acceptor {
        @Nonnull
        <V> V accept(@Nonnull Visitor<V> visitor);
    }

}
