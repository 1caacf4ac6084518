/*
 * Shows a small focusable popup with a single copy option. Tapping it copies the given TextView's
 * text to the clipboard with matching codes removed, shows a short toast and closes the popup.
 */
package com.dallara.widget.pop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norveren.activity.R;

public class CopyPop extends PopupWindow{

	public CopyPop(final Context context, final TextView tv) {
		View v = LayoutInflater.from(context).inflate(R.layout.pop_copy, null);
	    this.setWidth(LayoutParams.WRAP_CONTENT);
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    this.setContentView(v);
	    this.setFocusable(true);
	    // Setting a background drawable together with outside-touchable lets a tap outside the
	    // popup dismiss it.
	    ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
	    this.setBackgroundDrawable(dw);   
	    this.setOutsideTouchable(true);
	    update();
	    
	    
	    TextView text_file_location = (TextView) v.findViewById(R.id.tv_copy);
	    text_file_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// The text is read at click time, so edits made to tv after the popup was built
				// are what gets copied.
				String content = tv.getText().toString();
				// strip emoji placeholder codes before copying
				content = content.replaceAll("f0[0-9]{2}|f10[0-7]", "");
				cmb.setPrimaryClip(ClipData.newPlainText(null, content)); 
				Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				// The popup closes only after the clip is set and the toast is shown.
				dismiss();
			}
		});
	}

}
