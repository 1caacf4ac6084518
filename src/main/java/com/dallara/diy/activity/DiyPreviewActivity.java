/*
 * Previews the composed picture, loaded from the photo path kept in PrefersConfig, and lets the
 * user go back, place an order or save the work. Both actions go through uploadPhoto, which reads
 * the mJustUploadMainPic flag set just before by the click handler. The order path only uploads
 * the main picture if it has no synced URL yet, then opens DiyPlaceOrderActivity. The save path
 * also uploads every local edit-area image, swaps the local paths in mEditList for the returned
 * URLs, and then posts either a save or an update request. SaveHandler stores the work id returned
 * by the server, so later saves from this screen take the update branch.
 */
package com.dallara.diy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.entity.SaveEditParam;
import com.dallara.diy.entity.SaveMouldParam;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.http.UploadPhotoHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.photoview.PhotoView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyPreviewActivity extends BaseActivity {
	
	/**
	 * Created on the first saveWork call and reused for later requests.
	 */
	private SaveHandler mHandler;
	private SaveMouldParam mParam1;
	/**
	 * Stays null until the intent supplies an id or a save succeeds; saveWork uses it to choose
	 * between the save and the update endpoints.
	 */
	private String mWorkId;
	private ArrayList<SaveEditParam> mEditList;
	
	private ImageView mIvBack;
	private TextView mTvMouldName, mTvPlaceOrder;
	private PhotoView mPhotoView;
	private LinearLayout mLlEditAgain, mLlSaveWork;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_diy_preview;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mTvMouldName = findAndCastView(R.id.tv_mould_name);
		mPhotoView = findAndCastView(R.id.photo_view);
		mTvPlaceOrder = findAndCastView(R.id.tv_place_order);
		mLlEditAgain = findAndCastView(R.id.ll_edit_again);
		mLlSaveWork = findAndCastView(R.id.ll_save_work);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mWorkId = getIntent().getStringExtra("workId");
		mParam1 = getIntent().getParcelableExtra("params1");
		mEditList = getIntent().getParcelableArrayListExtra("params2");
		mTvMouldName.setText(mParam1.getMouldName());
		// The preview comes from the locally stored photo file, not from any URL in mParam1.
		Glide.with(this)
			.load("file:///" + PrefersConfig.getInstance().getPhotoPath())
			 .fitCenter()
			 .into(mPhotoView);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
					
				case R.id.tv_place_order:
					// The flag must be set before checkImgComplete, because uploadPhoto reads it,
					// possibly later from the dialog's positive button.
					mJustUploadMainPic = true;
					checkImgComplete();
					break;
					
				case R.id.ll_edit_again:
					finish();
					break;
					
				case R.id.ll_save_work:
					mJustUploadMainPic = false;
					uploadPhoto();
					break;
				}
			}
		};
		
		mIvBack.setOnClickListener(listener);
		mTvPlaceOrder.setOnClickListener(listener);
		mLlEditAgain.setOnClickListener(listener);
		mLlSaveWork.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		
	}
	
	private boolean mJustUploadMainPic;
	private void uploadPhoto(){
		// Order matters: the main photo goes first when it is present, then local edit images in
		// mEditList order. onUploadListSuccess maps the results back by that same order.
		ArrayList<String> mUploadList = new ArrayList<String>();
		if (mParam1.getSyncImgUrl() == null) {
			mUploadList.add(PrefersConfig.getInstance().getPhotoPath());
		}
		if (!mJustUploadMainPic) {
			for (SaveEditParam entity : mEditList) {
				String tmpUrl = entity.getImgUrl();
				// Empty entries and entries starting with "http" are skipped. For example, the
				// areas [local A, empty, http URL, local B] upload only A and B.
				if (!TextUtils.isEmpty(tmpUrl) && !tmpUrl.startsWith("http")) {
					mUploadList.add(tmpUrl);
				}
			}
		}
		// When nothing needs uploading, the code moves straight to the order screen or to saving,
		// and no upload runs.
		if (mUploadList.isEmpty()) {
			if (mJustUploadMainPic) {
				toPlaceOrder();
			} else {
				saveWork();
			}
		} else {
			UploadPhotoHelper.uploadList(this, mUploadList, new UploadPhotoHelper.UploadListener() {
				
				@Override
				public void onUploadOneSuccess(String imgUrl) {
					
				}
				
				@Override
				public void onUploadListSuccess(ArrayList<String> urlList) {
					// i walks the returned URLs and j walks mEditList. They drift apart because
					// skipped areas have no result.
					int j = 0;
					// When the main photo was uploaded it is the first result. Storing it here
					// also means a later press will not upload it again.
					if (mParam1.getSyncImgUrl() == null) {
						mParam1.setSyncImgUrl(urlList.get(0));
						urlList.remove(0);
					}
					// Trace with areas [A local, empty, http, B local] and results [uA, uB]:
					// i=0,j=0 sets area 0 to uA; i=1,j=1 skips 1 and 2 and sets area 3 to uB.
					for (int i = 0, len = urlList.size(); i < len; i++, j++) {
						// 跳过没有上传的区域（无图片或已是网络图片）
						while (TextUtils.isEmpty(mEditList.get(j).getImgUrl())
								|| mEditList.get(j).getImgUrl().startsWith("http")) {
							j ++;
						}
						mEditList.get(j).setImgUrl(urlList.get(i));
					}
					// The progress dialog is dismissed before moving on to the next screen or to
					// the save request.
					removeProgressDialog();
					// 跳转页面
					if (mJustUploadMainPic) {
						toPlaceOrder();
					} else {
						saveWork();
					}
				}
				
				@Override
				public void onUploadFailure() {
					// On failure the code neither navigates nor saves; the user can press the
					// button again.
					showToast(R.string.upload_pic_failure);
					removeProgressDialog();
				}
			});
		}
	}
	
	/**
	 * mParam1 now carries the synced image URL from the upload, if one was made.
	 */
	private void toPlaceOrder(){
		Intent intent = new Intent(this, DiyPlaceOrderActivity.class);
		intent.putExtra("mouldParam", mParam1);
		startActivity(intent);
	}
	
	/**
	 * Only the order path checks completeness. An incomplete work asks for confirmation: the
	 * positive button still uploads, and cancel does nothing.
	 */
	private void checkImgComplete(){
		if (isComplete()) {
			uploadPhoto();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this)
												.setMessage(R.string.work_not_complete)
					                			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					                				
					                				@Override
					                				public void onClick(DialogInterface dialog, int which) {
					                					uploadPhoto();
					                				}
					                			})
					                			.setNegativeButton(R.string.cancel, null)
					                			.create();
			dialog.show();
		}
	}
	
	/**
	 * Builds the request body from mParam1, the account phone and each edit area's toJson. workId
	 * is sent only when known, and isComplete as "1" or "0".
	 */
	private void saveWork(){
		JSONObject body = new JSONObject();
		try {
			if(mWorkId != null){
				body.put("workId", mWorkId);
			}
			body.put("sceneId", mParam1.getSceneId());
	        body.put("packId",  mParam1.getPackId());
	        body.put("mouldId", mParam1.getMouldId());
	        body.put("scenePackId", mParam1.getScenePackId());
	        body.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
	        body.put("synPicUrl", mParam1.getSyncImgUrl());
	        JSONArray tmpList = new JSONArray();
	        for (SaveEditParam entity : mEditList) {
				tmpList.put(entity.toJson());
			}
	        body.put("isComplete", isComplete() ? "1" : "0");
	        body.put("editAreaListJson", tmpList);
	        
	        // Lazily creates the handler that shows progress, toasts and records the returned work
	        // id.
	        if(mHandler == null){
	        	mHandler = new SaveHandler(this);
	        }
	        
	        if (mWorkId == null) {
	        	AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=saveMyDiyWork", body.toString(), mHandler);
			} else {
				AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=updateMyDiyWork", body.toString(), mHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores empty ids so an id already known is not cleared.
	 */
	private void setWorkId(String workId){
		if (!TextUtils.isEmpty(workId)) {
			mWorkId = workId;
		}
	}
	
	/**
	 * An area counts as filled when it has either an image URL or a letter; an empty edit list
	 * counts as complete.
	 */
	private boolean isComplete(){
		for(SaveEditParam entity : mEditList){
			if(TextUtils.isEmpty(entity.getImgUrl()) && TextUtils.isEmpty(entity.getLetter())){
    			return false;
    		}
    	}
		return true;
	}
	
	/**
	 * Holds the activity through a SoftReference so a pending request does not keep it alive;
	 * every callback does nothing once it is gone.
	 */
	private static class SaveHandler extends NetHandler{
		private SoftReference<DiyPreviewActivity> mReference;
		public SaveHandler(DiyPreviewActivity act){
			mReference = new SoftReference<DiyPreviewActivity>(act);
		}
		@Override
		public void netNull() {
			if(mReference.get() != null){
				mReference.get().showToast(R.string.no_net);
			}
		}
		@Override
		public void netStart() {
			if(mReference.get() != null){
				mReference.get().showProgressDialog(R.string.is_submitting);
			}
		}
		@Override
		public void netSuccess(Message msg) {
			DiyPreviewActivity act = mReference.get();
			if (act != null) {
				try {
					// Expects a JSON string with "code" and "content". On "GOOD", content is taken
					// as the work id; otherwise content is shown to the user as the message.
					JSONObject result = new JSONObject((String)msg.obj);
					if(result.getString("code").equals("GOOD")){
						act.setWorkId(result.getString("content"));
						act.showToast(R.string.submit_success);
					}else{
						act.showToast(result.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void netFailure() {
			if(mReference.get() != null){
				mReference.get().showToast(R.string.unknown_error);
			}
		}
		@Override
		public void netFinish() {
			if(mReference.get() != null){
				mReference.get().removeProgressDialog();
			}
		}
	}

}
