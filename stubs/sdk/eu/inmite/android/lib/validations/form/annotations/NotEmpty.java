// Stand-in for the form validation library: rule on an EditText field (the field must not be blank), checked by FormValidator.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEmpty {
	/** String resource shown on the field when the rule fails. */
	int messageId();

	/** Fields are checked in ascending order. */
	int order();
}
