// Stand-in for the form validation library: shows each failing field's message as its error and clears the others.
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SimpleErrorPopupCallback {
	private final Context context;

	public SimpleErrorPopupCallback(Context context) {
		this.context = context;
	}

	/** failed maps each failing field to the message id of its first failing rule. */
	public void validationComplete(boolean result, Map<TextView, Integer> failed,
			List<TextView> passed) {
		for (Map.Entry<TextView, Integer> fail : failed.entrySet()) {
			fail.getKey().setError(context.getString(fail.getValue()));
		}
		for (TextView view : passed) {
			view.setError(null);
		}
	}
}
