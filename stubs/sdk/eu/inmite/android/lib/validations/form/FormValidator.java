// Stand-in for the form validation library: checks the activity's annotated EditText fields and hands the result to the callback.
package eu.inmite.android.lib.validations.form;

import android.app.Activity;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.annotations.MaxLength;
import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FormValidator {
	private FormValidator() {
	}

	/**
	 * Checks every field of the activity (and its superclasses) that carries NotEmpty, MinLength or
	 * MaxLength, in ascending order. Fields not bound yet are skipped. Returns true when all pass.
	 */
	public static boolean validate(Activity target, SimpleErrorPopupCallback callback) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = target.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (order(field) != null && TextView.class.isAssignableFrom(field.getType())) {
					fields.add(field);
				}
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return Integer.compare(order(a), order(b));
			}
		});

		Map<TextView, Integer> failed = new LinkedHashMap<TextView, Integer>();
		List<TextView> passed = new ArrayList<TextView>();
		for (Field field : fields) {
			TextView view;
			try {
				field.setAccessible(true);
				view = (TextView) field.get(target);
			} catch (IllegalAccessException e) {
				continue;
			}
			if (view == null) {
				continue;
			}
			Integer messageId = check(field, view.getText().toString());
			if (messageId == null) {
				passed.add(view);
			} else {
				failed.put(view, messageId);
			}
		}
		if (callback != null) {
			callback.validationComplete(failed.isEmpty(), failed, passed);
		}
		return failed.isEmpty();
	}

	/** The message id of the first rule the text breaks (NotEmpty, MinLength, MaxLength), or null. */
	private static Integer check(Field field, String text) {
		NotEmpty notEmpty = field.getAnnotation(NotEmpty.class);
		if (notEmpty != null && text.trim().length() == 0) {
			return notEmpty.messageId();
		}
		MinLength minLength = field.getAnnotation(MinLength.class);
		if (minLength != null && text.length() < minLength.value()) {
			return minLength.messageId();
		}
		MaxLength maxLength = field.getAnnotation(MaxLength.class);
		if (maxLength != null && text.length() > maxLength.value()) {
			return maxLength.messageId();
		}
		return null;
	}

	private static Integer order(Field field) {
		NotEmpty notEmpty = field.getAnnotation(NotEmpty.class);
		if (notEmpty != null) {
			return notEmpty.order();
		}
		MinLength minLength = field.getAnnotation(MinLength.class);
		if (minLength != null) {
			return minLength.order();
		}
		MaxLength maxLength = field.getAnnotation(MaxLength.class);
		return maxLength == null ? null : maxLength.order();
	}
}
