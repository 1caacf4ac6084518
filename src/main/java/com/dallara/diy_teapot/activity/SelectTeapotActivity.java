/*
 * Shows one craftsman's teapots in a grid and opens the DIY screen for the one tapped. setViews
 * reads the craftsman id and name passed by intoActivity, puts the name in a header and binds
 * TeapotChildAdapter to mList. doOtherEvents posts craftsmanId, and MyHandler parses a successful
 * reply into TeapotChild objects that setList appends to mList before refreshing the grid. The
 * back and customer-service icons share one click listener.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.adapter.TeapotChildAdapter;
import com.dallara.diy_teapot.entity.TeapotChild;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.LoginChecker;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择具体的壶型，显示为gridView
 *
 */

public class SelectTeapotActivity extends BaseActivity {
	private ImageView mIvBack, mIvCustomService;
	private TextView mTvArtisanDiy;
	private GridView mGridView;
	private TeapotChildAdapter mAdapter;
	
	private ArrayList<TeapotChild> mList;
	private String mArtisanId;

	/**
	 * Starts this screen; the extra keys must match the ones read back in setViews.
	 */
	public static void intoActivity(BaseActivity act, String artisanId, String artisanName) {
		Intent intent = new Intent(act, SelectTeapotActivity.class);
		intent.putExtra("artisanId", artisanId);
		intent.putExtra("artisanName", artisanName);
		act.startActivity(intent);
	}
	
	@Override
	protected int findContentView() {
		return R.layout.activity_select_teapot;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mTvArtisanDiy = findAndCastView(R.id.tv_artisan_diy);
		mGridView = findAndCastView(R.id.grid_view);
		mIvCustomService = findAndCastView(R.id.iv_custom_service);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		this.mArtisanId = intent.getStringExtra("artisanId");
		String artisanName = intent.getStringExtra("artisanName");
		// The craftsman name fills a placeholder in a formatted string resource; a missing extra
		// is formatted as the text null.
		mTvArtisanDiy.setText(getString(R.string.artisan_diy_teapot, artisanName));
		mList = new ArrayList<>();
		// The adapter is built over this same list instance, which lets setList and the item click
		// both work on mList directly.
		mAdapter = new TeapotChildAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.iv_back) {
					SelectTeapotActivity.this.finish();
				} else if (v.getId() == R.id.iv_custom_service) {
					// The chat intent is built and started only when loginCheck returns true.
					if (LoginChecker.loginCheck(SelectTeapotActivity.this)) {
						ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_COMMON, null, null, null);
						EServiceContact contact = new EServiceContact("demo_service");
						Intent yWIntent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
						startActivity(yWIntent);
					}
				}
			}
		};
		mIvBack.setOnClickListener(listener);
		mIvCustomService.setOnClickListener(listener);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly, which holds because the grid's adapter shows
				// that same list; only the pot id is passed to the next screen.
				TeapotDiyActivity.intoActivity(SelectTeapotActivity.this, mList.get(position).getPotId());
			}
		});
		
	}

	@Override
	protected void doOtherEvents() {
		JSONObject object = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a missing craftsman id leaves
			// the field out of the body.
			object.put("craftsmanId", this.mArtisanId);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=getCraftsmanPot", object.toString(), new MyHandler(this));
		} catch (JSONException e) {
			// On a JSON error no request is sent and the grid stays empty.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Appends rather than replaces, so each successful reply adds to whatever the grid already
	 * shows.
	 */
	private void setList(List<TeapotChild> list) {
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	private static class MyHandler extends NetHandler {
		/**
		 * A soft reference lets a closed screen be reclaimed while a request is pending; each
		 * callback checks it before touching the activity.
		 */
		private SoftReference<SelectTeapotActivity> actRef;
		
		public MyHandler(SelectTeapotActivity act) {
			actRef = new SoftReference<SelectTeapotActivity>(act);
		}
		
		@Override
		public void netNull() {
			if (actRef.get() != null)
				actRef.get().showToast(R.string.no_net);
		}
		@Override
		public void netStart() {
			if (actRef.get() != null)
				actRef.get().showProgressDialog(R.string.is_loading);
		}
		@Override
		public void netSuccess(Message msg) {
			SelectTeapotActivity act = actRef.get();
			// The whole try block is the body of this if, so nothing runs once the activity has
			// been reclaimed.
			if (act != null)
				try {
					JSONObject object = new JSONObject((String)msg.obj);
					// Only the code GOOD means success; otherwise the content field is shown as
					// the message.
					if (object.getString("code").equals("GOOD")) {
							Type type = new TypeToken<List<TeapotChild>>(){}.getType();
							// The TypeToken gives Gson the generic list type so content parses
							// into TeapotChild objects.
							List<TeapotChild> list = new Gson().fromJson(object.getString("content"), type);
						act.setList(list);
					} else {
						act.showToast(object.getString("content"));
					}
				} catch (JSONException e) {
					// A malformed reply here shows a parse-specific message rather than the
					// generic error.
					act.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}	
		}
		@Override
		public void netFailure() {
			if (actRef.get() != null)
				actRef.get().showToast(R.string.unknown_error);
		}
		@Override
		public void netFinish() {
			// Closes the progress dialog opened in netStart.
			if (actRef.get() != null)
				actRef.get().removeProgressDialog();
		}
		
	}
}
