package de.braretix.onx.mail.business;

import java.util.HashMap;

/**
 * The values a mail template is merged with.
 */
public class MailTemplateContext extends HashMap<MailTemplateKey, Object> {

  private static final long serialVersionUID = 1L;
}
