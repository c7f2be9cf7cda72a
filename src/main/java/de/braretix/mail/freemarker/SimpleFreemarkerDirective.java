package de.braretix.mail.freemarker;

import freemarker.core.Environment;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Helper class to adopt freemarker templates with static function for converting data.
 */
public abstract class SimpleFreemarkerDirective implements TemplateDirectiveModel
{
  /**
   * Writes the loaded string to the first loop variable if the template declared one, otherwise
   * straight to the output. The nested body is rendered afterwards in both cases.
   */
  @Override
  public void execute(
    final Environment environment,
    @SuppressWarnings("rawtypes") final Map params,
    final TemplateModel[] loopVars,
    final TemplateDirectiveBody body
  )
    throws TemplateException, IOException
  {
    final String convertedString = loadString(params, environment);
    if (convertedString != null)
    {
      if ((loopVars != null) && (loopVars.length > 0))
      {
        // Only the first loop variable is filled; any others stay unset.
        loopVars[0] = new SimpleScalar(convertedString);
      }
      else
      {
        environment.getOut().append(convertedString);
      }
    }
    // The body is rendered even when loadString returned null.
    if (body != null)
    {
      body.render(environment.getOut());
    }
  }

  /**
   * Generates the string to render in the template.
   *
   * @param params      parameters send from the template. Can be used to apply options or other data to the string to
   *                    generate.
   * @param environment Provides the current environment.
   * @return the string to render in the template. Is using null, nothing gets rendered.
   * @throws TemplateException is throw by the renderer. (Is specified by the API, but not used in the method.)
   * @throws IOException       is throw by the renderer. (Is specified by the API, but not used in the method.)
   */
  @CheckForNull
  protected abstract String loadString( @Nonnull final Map<String, ?> params, @Nonnull final Environment environment )
    throws TemplateException, IOException;
}
