package com.sylano.util.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

/**
 * Refits the text size of its AutoTextView whenever the text changes and fill-space is on.
 */
final class AutoTextWatcher implements TextWatcher {
	final AutoTextView view;

	AutoTextWatcher(AutoTextView view) {
		this.view = view;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (view.fillSpace) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.fitText(view.maxSize, view.minSize, s.toString()));
		}
	}
}
