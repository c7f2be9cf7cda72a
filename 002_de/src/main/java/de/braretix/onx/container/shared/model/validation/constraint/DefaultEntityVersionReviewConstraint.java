/*
 * Bean Validation constraint annotation for classes and other annotations, kept at runtime and
 * checked by DefaultEntityVersionReviewValidator. Its default message is the bundle key
 * validator.review.
 */
package de.braretix.onx.container.shared.model.validation.constraint;

import de.braretix.onx.container.server.model.validation.validator.DefaultEntityVersionReviewValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = {
	DefaultEntityVersionReviewValidator.class
})
@Documented
public @interface DefaultEntityVersionReviewConstraint {
	Class<? extends Payload>[] payload() default {
	};

	String message() default "{validator.review}";

	// An empty groups array places the constraint in the Default group.
	Class<?>[] groups() default {
	};
}
