/*
 * Offers two share targets in a dialog. A click reports index 0 for tv_to_friend or 1 for
 * tv_to_circle to the optional listener and then closes. Touching outside does not cancel the
 * dialog, but the back key does.
 */
package com.dallara.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.util.OnClickUtil;

public class ShareDialog extends Dialog {

	public ShareDialog(Context context) {
		super(context, R.style.theme_for_share_dialog);
	}
	
	private ShareItemListener mItemListener;
	public void setItemListener(ShareItemListener itemListener) {
		this.mItemListener = itemListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_for_share);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		
		TextView tv_to_friend = (TextView) findViewById(R.id.tv_to_friend);
		TextView tv_to_circle = (TextView) findViewById(R.id.tv_to_circle);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While OnClickUtil.isTooFast(1000) reports a click as too soon, the click is
				// dropped entirely: no callback is sent and the dialog stays open.
				if(OnClickUtil.isTooFast(1000)){
					// 阻止过快点击
					return;
				}
				switch (v.getId()) {
				case R.id.tv_to_friend:
					if (mItemListener != null)
						mItemListener.onItemClick(0);
					break;
				case R.id.tv_to_circle:
					if (mItemListener != null)
						mItemListener.onItemClick(1);
					break;
				default:
					break;
				}
				// The dialog closes after either option, whether or not a listener is set.
				ShareDialog.this.dismiss();
			}
		};
		tv_to_friend.setOnClickListener(listener);
		tv_to_circle.setOnClickListener(listener);
	}

	/**
	 * The index is 0 for tv_to_friend and 1 for tv_to_circle.
	 */
	public interface ShareItemListener{
		void onItemClick(int index);
	}
}
