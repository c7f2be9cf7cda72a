// Stand-in for propeye's Properties: the marker of a property interface whose methods give
// values by key (key prefix of the interface + method name), with the annotations that describe them.
package de.braretix.propeye.property;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface Properties {

    /** the prefix of the keys of an interface's properties, e.g. "/Basic/Constants/" */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface KeyPrefix {
        String value();
    }

    /** the value of a property when no source has one */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface DefaultValue {
        String value();
    }

    /** what a property is for */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface Description {
        String value();
    }
}
