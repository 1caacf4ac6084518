/*
 * Shows the craftsmen who can make a chosen pot type for one seller, listing each craftsman with
 * their teapots. setViews reads the extras put by intoActivity and binds the adapter over mList.
 * doOtherEvents posts potTypeId and sellerId, and MyHanler turns the reply into a flat TeapotChild
 * list. setList groups that list by craftsman into mList and refreshes the adapter. The back and
 * customer-service icons share one click listener, and the chat opens only after a login check
 * passes.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.adapter.SelectArtisanAdapter;
import com.dallara.diy_teapot.entity.ArtisanAndHisTeapot;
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
 * 配底选择工匠
 *
 */

public class SelectArtisanActivity extends BaseActivity {
	private ImageView mIvBack, mIvCustomService;
	private ListView mListView;
	private SelectArtisanAdapter mAdapter;
	
	private ArrayList<ArtisanAndHisTeapot> mList;
	private String mSellerId;
	private String mTypeId;

	/**
	 * Starts this screen; the three extra keys must match the ones read back in setViews.
	 */
	public static void intoActivity(BaseActivity act, String sellerId, String typeId, String typeName) {
		Intent intent = new Intent(act, SelectArtisanActivity.class);
		intent.putExtra("sellerId", sellerId);
		intent.putExtra("typeId", typeId);
		intent.putExtra("typeName", typeName);
		act.startActivity(intent);
	}
	
	@Override
	protected int findContentView() {
		return R.layout.activity_select_artisan;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mListView = findAndCastView(R.id.list_view);
		mIvCustomService = findAndCastView(R.id.iv_custom_service);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		this.mSellerId = intent.getStringExtra("sellerId");
		mTypeId = intent.getStringExtra("typeId");
		String typeName = intent.getStringExtra("typeName");
		
		// The adapter keeps this same list instance, so entries added later in setList appear
		// after notifyDataSetChanged without building a new adapter.
		mList = new ArrayList<>();
		mAdapter = new SelectArtisanAdapter(this, mList, typeName);
		mListView.setAdapter(mAdapter);
		
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.iv_back) {
					SelectArtisanActivity.this.finish();
				} else if (v.getId() == R.id.iv_custom_service) {
					// The chat intent is built and started only when loginCheck returns true;
					// otherwise the tap does nothing here.
					if (LoginChecker.loginCheck(SelectArtisanActivity.this)) {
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
		
	}

	@Override
	protected void doOtherEvents() {
		JSONObject object = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a missing extra leaves that
			// field out of the request body.
			object.put("potTypeId", this.mTypeId);
			object.put("sellerId", mSellerId);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=getPotByCraftsman", object.toString(), new MyHanler(this));
		} catch (JSONException e) {
			// On a JSON error no request is sent, so the list simply stays empty.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Groups the flat reply by runs of equal craftsman ids, so server order matters: ids A, A, B,
	 * A give three entries (A with two teapots, B with one, A with one), not two.
	 */
	private void setList(List<TeapotChild> list) {
		ArtisanAndHisTeapot artisan = null;
		String artisanId = "";
		for (TeapotChild item : list) {
			if (item.getCraftsmanId().equals(artisanId)) {
				if (artisan != null)
					artisan.addTeapot(item);
			} else {
				// A changed id starts a new entry, which is appended to mList at once; following
				// items with the same id are added to it.
				artisanId = item.getCraftsmanId();
				artisan = new ArtisanAndHisTeapot(artisanId, item.getCraftsmanName());
				artisan.addTeapot(item);
				mList.add(artisan);
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Holds the activity only softly so a pending request does not keep a closed screen alive;
	 * each callback re-reads the reference and does nothing once it is cleared.
	 */
	private static class MyHanler extends NetHandler {
		private SoftReference<SelectArtisanActivity> actRef;
		
		public MyHanler(SelectArtisanActivity act) {
			actRef = new SoftReference<SelectArtisanActivity>(act);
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
			// Read once into a local so the reference cannot be cleared between the null check and
			// the uses below.
			SelectArtisanActivity act = actRef.get();
			if (act == null)
				return;
			try {
				JSONObject object = new JSONObject((String)msg.obj);
				// Only the code GOOD means success; for any other code the content field is shown
				// to the user as message text.
				if (object.getString("code").equals("GOOD")) {
					Type type = new TypeToken<List<TeapotChild>>(){}.getType();
					// Content is a JSON string holding an array of TeapotChild objects; the
					// TypeToken gives Gson the full generic list type despite erasure.
					List<TeapotChild> list = new Gson().fromJson(object.getString("content"), type);
					act.setList(list);
				} else {
					act.showToast(object.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				act.showToast(R.string.unknown_error);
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
