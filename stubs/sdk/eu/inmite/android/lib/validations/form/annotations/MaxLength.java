// Stand-in for the form validation library: rule on an EditText field (the field takes at most value() characters), checked by FormValidator.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MaxLength {
	int value();

	/** String resource shown on the field when the rule fails. */
	int messageId();

	/** Fields are checked in ascending order. */
	int order();
}
