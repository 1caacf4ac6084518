/*
 * Adds tag autocompletion to an EditText. After each edit that leaves non-empty text, the text is
 * matched as a substring against the list given to setMatchList, and any matches are shown in a
 * new drop-down popup under the field. Each popup lays its matches out in a TagGridLayout.
 * Choosing a tag closes the popup and passes the tag name to the listener set with
 * addAutoTagSelectListener. Until setMatchList is given a non-empty list, edits show nothing.
 */
package com.dallara.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.norveren.activity.R;
import com.dallara.util.LogUtil;

import java.util.ArrayList;

/**
 * 带自动补全功能的的EditText
 * 
 */
public class AutoEditText extends EditText {
	/**
	 * Candidate tags; null or empty turns matching off.
	 */
	private ArrayList<String> mList;
	private TagGridLayout.onTagSelectListener mTagSelectListener;
	/**
	 * Popup shown last; it is replaced on every edit that finds matches.
	 */
	private AutoTagPop mPopup;

	public AutoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field skips filtering, so an open popup is left as it was.
				if (s.length() > 0) {
					filter(s.toString());
				}
			}
		});
	}

	public void setMatchList(ArrayList<String> list) {
		this.mList = list;
	}

	public void addAutoTagSelectListener(TagGridLayout.onTagSelectListener listener) {
		this.mTagSelectListener = listener;
	}

	private void filter(String text) {
		if (mList != null && !mList.isEmpty()) {
			ArrayList<String> result = new ArrayList<String>();
			for (String tag : mList) {
				// Case-sensitive substring test, e.g. typing "ar" matches "star" and "arm" but not
				// "AR".
				if (tag.contains(text)) {
					result.add(tag);
				}
			}

			if (!result.isEmpty()) {
				LogUtil.d("auto", result.size() + "");
				// The old popup is dismissed before a new one is built, so only one list is on
				// screen.
				if (mPopup != null && mPopup.isShowing()) {
					mPopup.dismiss();
				}
				mPopup = new AutoTagPop(result, getContext());
				mPopup.toggleDisplay(this);
			}
		}
	}

	class AutoTagPop extends PopupWindow {

		public AutoTagPop(ArrayList<String> list, Context context) {
			View root = LayoutInflater.from(context).inflate(R.layout.pop_auto_tag, null);
			this.setContentView(root);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Not focusable, so typing and the cursor stay with the edit field while the popup is
			// open.
			this.setFocusable(false);
			ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			update();

			TagGridLayout gl_tag = (TagGridLayout) root.findViewById(R.id.gl_tag);
			gl_tag.initChildTag(list);
			// The listener is read when the popup is built, so a listener set later applies only
			// to later popups.
			if (mTagSelectListener != null) {
				gl_tag.setOnTagSelectListener(new TagGridLayout.onTagSelectListener() {

					@Override
					public void onTagSelect(String tagName) {
						dismiss();
						mTagSelectListener.onTagSelect(tagName);
					}
				});

			}
		}

		public void toggleDisplay(View anchor) {
			// Shown 2 px below the anchor, aligned with its left edge.
			showAsDropDown(anchor, 0, 2);
		}
	}
}
