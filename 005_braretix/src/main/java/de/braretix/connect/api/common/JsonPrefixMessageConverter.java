package de.braretix.connect.api.common;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.JacksonJsonHttpMessageConverter;

/**
 * Writes the configured JSON prefix before each response. Types annotated with
 * IgnorePrefixMessageConverter whose ignore() is true are the exception.
 */
public class JsonPrefixMessageConverter extends JacksonJsonHttpMessageConverter {

    /**
     * A copy of the prefix, kept so it can be put back after setPrefixJson(false) has been
     * applied.
     */
    private String _jsonPrefix;

    @Override
    protected void writeInternal(final Object object, final HttpOutputMessage outputMessage)
            throws HttpMessageNotWritableException, IOException {
        final IgnorePrefixMessageConverter annotation =
                AnnotationUtils.findAnnotation(object.getClass(), IgnorePrefixMessageConverter.class);
        if (annotation != null && annotation.ignore()) {
            // Switches the prefix off on this converter, whose state later responses share.
            super.setPrefixJson(false);
        }
        super.writeInternal(object, outputMessage);
        // Put back after every write. Without this, one annotated response would leave the prefix
        // off for all that follow.
        super.setJsonPrefix(_jsonPrefix);
    }

    @Override
    public void setJsonPrefix(final String jsonPrefix) {
        _jsonPrefix = jsonPrefix;
        super.setJsonPrefix(jsonPrefix);
    }

    @Target({ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface IgnorePrefixMessageConverter {
        // Defaults to true, so the bare annotation is enough to suppress the prefix.
        boolean ignore() default true;
    }
}
