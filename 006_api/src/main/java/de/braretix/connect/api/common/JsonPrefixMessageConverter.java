/*
 * Writes Jackson JSON with the parent converter's prefix, except for objects whose class carries
 * IgnorePrefixMessageConverter with ignore left true; the lookup runs at runtime, hence RUNTIME
 * retention.
 */
package de.braretix.connect.api.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.converter.json.JacksonJsonHttpMessageConverter;

import tools.jackson.core.JsonGenerator;

public class JsonPrefixMessageConverter extends JacksonJsonHttpMessageConverter {
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface IgnorePrefixMessageConverter {
        public boolean ignore() default true;
    }

    @Override
    protected void writePrefix(final JsonGenerator generator, final Object object) {
        final IgnorePrefixMessageConverter annotation =
                AnnotationUtils.findAnnotation(object.getClass(), IgnorePrefixMessageConverter.class);
        // Setting ignore to false keeps the prefix, exactly as if the annotation were absent.
        if (annotation == null || !annotation.ignore()) {
            super.writePrefix(generator, object);
        }
    }
}
