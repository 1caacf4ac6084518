/*
 * A drop-down popup lists strings in a ListView and can be paired with a background view that
 * appears before the popup opens and hides after it closes. The constructor builds the list and
 * the dismiss behaviour, setOnOptionClickListener attaches the item handler, and toggleDisplay
 * opens or closes the popup under an anchor.
 */
package com.dallara.widget.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norveren.activity.R;
import com.dallara.util.DisplayUtil;

public class ExpandOptionsPop extends PopupWindow{

	private ArrayAdapter<String> mAdapter;
	private String mList[];
	private ListView lv;
	private View bg_view;
	public ExpandOptionsPop(final Context context, String[] list, View bg_view) {
		View v = LayoutInflater.from(context).inflate(R.layout.pop_expand_options, null);
		this.setContentView(v);
		// Width is a quarter of DisplayUtil.screenWPx(), with a floor of 200 px: 1080 gives 270,
		// while 720 gives 180, which is raised to 200.
		int maxWidth = (int) (DisplayUtil.screenWPx()/4.0);
		maxWidth = Math.max(200, maxWidth);
	    this.setWidth(maxWidth);
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    this.setFocusable(true);
	    ColorDrawable dw;
	    if(bg_view == null){
	    	dw = new ColorDrawable(context.getResources().getColor(R.color.white));
	    }else{
	    	dw = new ColorDrawable(context.getResources().getColor(R.color.white));
	    }
	    this.setBackgroundDrawable(dw);   
	    this.setOutsideTouchable(true);
	    update();
	    
	    lv = (ListView) v.findViewById(R.id.lv);
	    mList = list;
	    // Each string fills the tv_option view of one item_expand_options row.
	    mAdapter = new ArrayAdapter<String>(context, R.layout.item_expand_options, R.id.tv_option, mList);
	    lv.setAdapter(mAdapter);
	    
this.bg_view = bg_view;
	    if(bg_view != null){
	    	this.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Hiding waits 100 ms, the same delay toggleDisplay uses before showing the
					// popup.
					bg_view.postDelayed(new Runnable(){

						@Override
						public void run() {
							bg_view.setVisibility(View.INVISIBLE);
						}
					}, 100);
				}
			});
	    }
	}
	
	/**
	 * The position the listener receives indexes the array passed to the constructor.
	 */
	public void setOnOptionClickListener(AdapterView.OnItemClickListener listener){
		lv.setOnItemClickListener(listener);
	}
	
/**
 * If the popup is showing, this dismisses it. Otherwise it reveals bg_view and opens the popup 100
 * ms later, 2 px below the anchor.
 */
public void toggleDisplay(final View anchor) {
		if(isShowing()) dismiss();
		else{
			if(bg_view != null){
				// show the background view first, then drop down the popup shortly after
				bg_view.setVisibility(View.VISIBLE);
				bg_view.postDelayed(new Runnable(){
					@Override
					public void run() {
						showAsDropDown(anchor, 0, 2);
					}
				}, 100);
			}else{
				showAsDropDown(anchor, 0, 2);
			}
		}
	}
}
