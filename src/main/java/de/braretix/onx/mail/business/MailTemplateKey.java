package de.braretix.onx.mail.business;

/**
 * A key of a {@link MailTemplateContext}. Its {@link #toString()} is the name under which templates
 * see the value.
 */
public interface MailTemplateKey {

  @Override
  String toString();
}
