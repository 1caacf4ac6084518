/*
 * Static helpers that hide the soft keyboard for whichever view holds focus in an activity, or
 * focus an EditText and ask the input method to show the keyboard for it.
 */
package com.dallara.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MyInputManager {

	
	public static void closeInput(Activity act) {
		InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only hide when some view has focus:
		View currView = act.getCurrentFocus();
		if (currView != null) {
	        imm.hideSoftInputFromWindow(currView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void showInput(Activity act, EditText editText) {
		InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is taken first because the input method shows the keyboard for the focused view.
		editText.requestFocus();
		imm.showSoftInput(editText, 0);
	}
}
