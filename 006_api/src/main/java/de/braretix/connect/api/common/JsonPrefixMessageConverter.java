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

public class JsonPrefixMessageConverter extends JacksonJsonHttpMessageConverter {
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface IgnorePrefixMessageConverter {
        public boolean ignore() default true;
    }

    private String _jsonPrefix;

    @Override
    protected void writeInternal(final Object object, final HttpOutputMessage outputMessage)
            throws HttpMessageNotWritableException, IOException {
        final IgnorePrefixMessageConverter annotation =
                AnnotationUtils.findAnnotation(object.getClass(), IgnorePrefixMessageConverter.class);
        if (annotation != null && annotation.ignore()) {
            super.setPrefixJson(false);
        }

        super.writeInternal(object, outputMessage);
        super.setJsonPrefix(_jsonPrefix);
    }

    @Override
    public void setJsonPrefix(final String jsonPrefix) {
        _jsonPrefix = jsonPrefix;
        super.setJsonPrefix(jsonPrefix);
    }
}
