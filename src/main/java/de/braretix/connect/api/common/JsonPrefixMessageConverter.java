/*
 * A Jackson message converter that writes the inherited JSON prefix before each response body,
 * except for bodies whose class carries IgnorePrefixMessageConverter with ignore set to true.
 */
package de.braretix.connect.api.common;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public class JsonPrefixMessageConverter extends MappingJackson2HttpMessageConverter {

    public JsonPrefixMessageConverter(final ObjectMapper objectMapper) {
        super(objectMapper);
    }

    /**
     * Decided per written object, so the converter keeps no state that concurrent responses share.
     */
    @Override
    protected void writePrefix(final JsonGenerator generator, final Object object) throws IOException {
        // findAnnotation also looks at superclasses and interfaces, so a subclass of an annotated
        // type is covered too.
        final IgnorePrefixMessageConverter annotation =
                AnnotationUtils.findAnnotation(object.getClass(), IgnorePrefixMessageConverter.class);
        // With no annotation, or with ignore=false, the prefix is kept; only the default or an
        // explicit true skips it.
        if (annotation == null || !annotation.ignore()) {
            // The inherited method writes text only when a JSON prefix has been configured on this
            // converter.
            super.writePrefix(generator, object);
        }
    }

    /**
     * Read from the runtime class of the written object, so RUNTIME retention is needed for the
     * converter to see it.
     */
    @Target({ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface IgnorePrefixMessageConverter {
        boolean ignore() default true;
    }
}
