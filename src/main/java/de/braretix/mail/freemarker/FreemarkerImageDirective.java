/*
 * Embeds an image file named by the "file" parameter. The file is resolved relative to the current
 * template's directory and loaded through FreeMarker as unparsed text in ISO-8859-1. That text is
 * turned back into bytes and handed to EmbeddedImageBuilder, whose returned URL is the directive's
 * output.
 */
package de.braretix.mail.freemarker;

import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;

import freemarker.cache.TemplateCache;
import freemarker.core.Environment;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Freemarker directive to embed an image in the e-mail.
 */
public final class FreemarkerImageDirective extends SimpleFreemarkerDirective {

  /**
   * The instance of the image directive.
   */
  public static final FreemarkerImageDirective INSTANCE = new FreemarkerImageDirective();

  /**
   * The name of the image directive.
   */
  public static final String NAME = "image";

  /**
   * ISO-8859-1 maps each byte 0–255 to exactly one char, so encoding the loaded text again
   * restores the file's bytes.
   */
  private static final Charset ENCODING_8BIT = Charsets.ISO_8859_1;

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env)
      throws TemplateException, IOException {
    String fileName = FreemarkerDirectiveUtils.getStringParameter("file", params, env);
    Template t;
    {
      String currentTemplateName = env.getTemplate().getName();
      // For example, current template "mails/welcome.ftl" gives directory "mails/", so file
      // "logo.png" resolves to "mails/logo.png"; a name without a slash gives "".
      int lastSlash = currentTemplateName.lastIndexOf('/');
      String templatePath =
          lastSlash == -1 ? "" : currentTemplateName.substring(0, lastSlash + 1);
      String templateNameString = TemplateCache.getFullTemplatePath(env, templatePath, fileName);
      // With parse set to false, the file is kept as plain text and is not interpreted as FTL.
      t = env.getTemplateForInclusion(templateNameString, ENCODING_8BIT.name(), false);
    }

    EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(env, fileName);
    builder.setAttachmentData(ByteSource.wrap(t.toString().getBytes(ENCODING_8BIT)));
    return builder.buildAndReturnNewUrl();
  }
}
