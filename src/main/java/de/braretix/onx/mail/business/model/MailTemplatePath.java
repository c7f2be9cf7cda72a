package de.braretix.onx.mail.business.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The freemarker template of a mail model, relative to the template roots, e.g.
 * "activationlinkmail/activationlinkmail.ftl". The HTML part is read from the same path with "_html"
 * before the extension.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MailTemplatePath {

  String value();
}
