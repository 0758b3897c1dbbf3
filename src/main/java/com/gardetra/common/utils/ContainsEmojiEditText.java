package com.gardetra.common.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that drops emoji from whatever is typed or pasted into it.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps the filters set from XML (such as maxLength) and adds the emoji filter.
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new EmojiFilter();
		setFilters(filters);
	}

	static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
				|| (cp >= 0xE0000 && cp <= 0xE007F) || cp == 0xFE0F || cp == 0x200D || cp == 0x20E3;
	}

	private static class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = null;
			for (int i = start; i < end;) {
				int cp = Character.codePointAt(source, i);
				int n = Character.charCount(cp);
				if (isEmoji(cp)) {
					if (kept == null) {
						kept = new StringBuilder(source.subSequence(start, i));
					}
				} else if (kept != null) {
					kept.appendCodePoint(cp);
				}
				i += n;
			}
			// null accepts the input unchanged.
			return kept;
		}
	}
}
