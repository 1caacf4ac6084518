/*
 * Shows local albums in a grid inside a screen-wide dialog anchored to the bottom of the screen.
 * Tapping an album passes that album's picture list to the optional select listener and closes the
 * dialog; the cancel text just closes it.
 */
package com.dallara.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.adapter.LocalAlbumAdapter;
import com.dallara.entity.LocalAlbum;
import com.dallara.entity.LocalPic;
import com.dallara.util.DisplayUtil;

import java.util.ArrayList;

public class SelectAlbumDialog extends Dialog {

	private GridView gridview;
	private LocalAlbumAdapter mAdapter;
	private TextView tv_cancel;
	public SelectAlbumDialog(Context context) {
		super(context, R.style.theme_for_share_dialog);
	}
	private ISelectAlbum selectListener;
	
	public void setSelectListener(ISelectAlbum selectListener) {
		this.selectListener = selectListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_album);
		
		// The window attributes are changed after setContentView so the dialog spans the screen
		// width in pixels and sits at the bottom.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = DisplayUtil.screenWPx();
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		
		
		gridview = (GridView) findViewById(R.id.gridview);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		// A new adapter is created each time onCreate runs.
		mAdapter = new LocalAlbumAdapter(getContext());
		gridview.setAdapter(mAdapter);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(selectListener != null){
					// Each grid item is cast to LocalAlbum, and the list from getmList is passed
					// on as is.
					selectListener.onSelect(((LocalAlbum)mAdapter.getItem(position)).getmList());
				}
				// The dialog closes after a tap even when no listener was set.
				dismiss();
			}
		});
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	
	public interface ISelectAlbum{
		void onSelect(ArrayList<LocalPic>list);
	}
	
}
