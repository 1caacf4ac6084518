/*
 * Runs a design editor screen where the user fills the editable areas of a mould image shown in a
 * DiyView with text and a photo, then opens a preview screen with the result. The screen starts in
 * one of two ways, chosen by intent extras: from a scene id it fetches a list of packs that each
 * hold moulds, and from a work id it fetches a saved work's detail. Responses come back through
 * two static NetHandler subclasses, which hold the activity through a soft reference and call
 * setPackList or setWorkDetail. The pack-dialog listener, the preview click and the photo result
 * all read the current pack and mould fields, and a selected mould takes precedence over a loaded
 * work detail.
 */
package com.dallara.diy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.GetPhotoActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.base.BaseActivity;
import com.dallara.diy.entity.DiyEditAreaModel;
import com.dallara.diy.entity.DiyMouldModel;
import com.dallara.diy.entity.DiyPackModel;
import com.dallara.diy.entity.DiyWorkDetailModel;
import com.dallara.diy.entity.SaveEditParam;
import com.dallara.diy.entity.SaveMouldParam;
import com.dallara.diy.widget.DiyView;
import com.dallara.diy.widget.PackDialog;
import com.dallara.entity.JustWebConfig;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.manager.MyInputManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.DisplayUtil;
import com.dallara.util.FontUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyEditActivity extends BaseActivity {
	private ImageView mIvBack, mIvHowEdit;
	private TextView mTvPreview, mTvMouldName, mTvPrintQuality;
	private LinearLayout mLlThemePattern, mLlZoomIn, mLlZoomOut;
	private DiyView mDiyView;
	private PackDialog.OnMouldSelectListener mMouldSelectListener;
	/**
	 * Packs returned for the scene; stays null until the first successful pack request, so the
	 * theme button fetches the list instead of opening the dialog.
	 */
	private List<DiyPackModel> mList;
	/**
	 * Pack and mould positions inside mList that the pack dialog preselects; mFontIndex is the
	 * font chosen in the text dialog and indexes its three-entry font array (0 to 2).
	 */
	private int mCurrPackIndex, mCurrMouldIndex, mFontIndex;
	private DiyPackModel mCurrPackModel;
	/**
	 * Mould currently shown in the editor; while it is null, preview and the quality check fall
	 * back to mWorkDetail.
	 */
	private DiyMouldModel mCurrMouldodel;
	private SceneHandler mHandler;
	private WorkHandler mWorkHandler;
	/**
	 * mSceneId either comes from the intent or is copied from a loaded work detail, so a later
	 * pack request in work mode still has a scene to send.
	 */
	private String mSceneId, mScenePackId, mWorkId;
	private DiyWorkDetailModel mWorkDetail;

	@Override
	protected int findContentView() {
		return R.layout.activity_diy_edit;
	}

	@Override
	protected void findViews() {
		mIvBack = findAndCastView(R.id.iv_back);
		mTvPreview = findAndCastView(R.id.tv_preview);
		mTvMouldName = findAndCastView(R.id.tv_mould_name);
		mIvHowEdit = findAndCastView(R.id.iv_how_edit);
		mDiyView = findAndCastView(R.id.diy_view);
		mTvPrintQuality = findAndCastView(R.id.tv_print_quality);
		mLlZoomIn = findAndCastView(R.id.ll_zoom_in);
		mLlZoomOut = findAndCastView(R.id.ll_zoom_out);
		mLlThemePattern = findAndCastView(R.id.ll_theme_pattern);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// A non-null sceneId makes doOtherEvents load packs; without it the screen loads the work
		// given by workId.
		mSceneId = getIntent().getStringExtra("sceneId");
		mWorkId = getIntent().getStringExtra("workId");
		mScenePackId = getIntent().getStringExtra("scenePackId");
		// Called by PackDialog with the chosen indices; it keeps the indices and current models in
		// step, then reloads the DiyView with the mould's size, image and edit areas.
		mMouldSelectListener = new PackDialog.OnMouldSelectListener() {

			@Override
			public void onMouldSelect(int packIndex, int mouldIndex) {
				mCurrPackIndex = packIndex;
				mCurrMouldIndex = mouldIndex;
				mCurrPackModel = mList.get(packIndex);
				mCurrMouldodel = mCurrPackModel.getMouldList().get(mouldIndex);
				mTvMouldName.setText(mCurrPackModel.getPackName() + "-"
						+ mCurrMouldodel.getMouldName());
				mDiyView.setData(mCurrMouldodel.getWidth(),
						mCurrMouldodel.getHeight(),
						mCurrMouldodel.getMouldImgUrl(),
						mCurrMouldodel.getEditAreaList());
			}
		};
	}

	@Override
	protected void registerListeners() {
		mDiyView.setDiyListener(new DiyView.OnDiyListener() {
			@Override
			public void onAddText(String str) {
				showDiyTextInputDialog();
			}

			@Override
			public void onAddBmp() {
				Intent intent = new Intent(DiyEditActivity.this,
						GetPhotoActivity.class);
				intent.putExtra("outputX", mDiyView.getForeBmpDesiredWidth());
				intent.putExtra("outputY", mDiyView.getForeBmpDesiredHight());
				// Request code 1000 is not checked in onActivityResult, which reacts to any
				// RESULT_OK result.
				startActivityForResult(intent, 1000);
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_preview:
					// Preview needs either a selected mould or a loaded work; until one of them
					// exists the click does nothing.
					if (mCurrMouldodel == null && mWorkDetail == null)
						break;
					// The edited bitmap is saved before the preview screen is started so that the
					// preview has a current image to show.
					mDiyView.saveBmp();
					Intent intent = new Intent(DiyEditActivity.this,
							DiyPreviewActivity.class);					
					ArrayList<SaveEditParam> params2 = new ArrayList<SaveEditParam>();
					// The mould branch takes the scene pack id from the pack model, while the work
					// branch uses the one passed in the intent.
					if (mCurrMouldodel != null) {
						intent.putExtra(
								"params1",
								new SaveMouldParam(mSceneId, mCurrPackModel
										.getPackId(), mCurrMouldodel
										.getMouldId(), mCurrPackModel
										.getScenePackId(), mCurrPackModel
										.getPackName()
										+ "-"
										+ mCurrMouldodel.getMouldName()));						
						for(DiyEditAreaModel item : mCurrMouldodel.getEditAreaList())
							params2.add(item.toSaveParams());
					} else {
						intent.putExtra(
								"params1",
								new SaveMouldParam(mSceneId, mWorkDetail
										.getPackId(), mWorkDetail.getMouldId(),
										mScenePackId, mWorkDetail.getPackName()
												+ "-"
												+ mWorkDetail.getMouldName()));
						for(DiyEditAreaModel item : mWorkDetail.getEditAreaList())
							params2.add(item.toSaveParams());
					}
					intent.putParcelableArrayListExtra("params2", params2);
					// Passing workId on tells the preview that this edit belongs to an existing
					// work.
					if(mWorkId != null)
						intent.putExtra("workId", mWorkId);
					startActivity(intent);
					break;
				case R.id.iv_how_edit:
					Intent guideIntent = new Intent(DiyEditActivity.this,
							JustWebActivity.class);
					guideIntent
							.putExtra(
									"config",
									new JustWebConfig("如何操作",
											"http://picture.example/common/Custominstructions/index.html"));
					startActivity(guideIntent);
					break;
				case R.id.ll_zoom_out:
					mDiyView.zoom(false);
					break;
				case R.id.ll_zoom_in:
					mDiyView.zoom(true);
					break;
				// The first click only starts the request; setPackList then opens the dialog
				// itself once the data arrives.
				case R.id.ll_theme_pattern:
					if (mList == null)
						getPackList();
					else
						new PackDialog(DiyEditActivity.this, mList,
								mMouldSelectListener).setSelectedIndex(
								mCurrPackIndex, mCurrMouldIndex).show();
					break;
				default:
					break;
				}
			}
		};
		mIvBack.setOnClickListener(listener);
		mTvPreview.setOnClickListener(listener);
		mIvHowEdit.setOnClickListener(listener);
		mLlZoomIn.setOnClickListener(listener);
		mLlZoomOut.setOnClickListener(listener);
		mLlThemePattern.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
		// ImageLoader is given the DiyView here and loses it again in onDestroy.
		ImageLoader.getInstance().setDiyView(mDiyView);
		if(mSceneId != null)
			getPackList();
		else
			getWorkDetail();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo path is read from stored preferences, not from the result intent.
		if (resultCode == RESULT_OK) {
			mDiyView.setForeBmp(PrefersConfig.getInstance().getPhotoPath());
			// lowest picture quality among the image edit areas ("1" = image area, "0" = bad quality)
			String picQuality = "1";
			// A selected mould's area list is scanned first, else the loaded work detail's. The
			// minimum is a string comparison: "0" sorts before "1", so a single image area with
			// quality "0" turns the result into "0".
			if(mCurrMouldodel != null){
				for (DiyEditAreaModel item : mCurrMouldodel.getEditAreaList()) {
					if(item.getEditType().equals("1"))
						if (picQuality.compareTo(item.getPicQual()) > 0)
							picQuality = item.getPicQual();
				}
			}else
				for (DiyEditAreaModel item : mWorkDetail.getEditAreaList()) {
					if(item.getEditType().equals("1"))
						if (picQuality.compareTo(item.getPicQual()) > 0)
							picQuality = item.getPicQual();
				}
			// Quality "0" shows the bad-quality label on one colour; any other minimum shows the
			// good-quality label on the other.
			mTvPrintQuality.setVisibility(View.VISIBLE);
			if (picQuality.equals("0")) {
				mTvPrintQuality.setBackgroundResource(R.color.color_ccff5001);
				mTvPrintQuality.setText(R.string.print_quality_bad);
			} else {
				mTvPrintQuality.setBackgroundResource(R.color.color_cc52b318);
				mTvPrintQuality.setText(R.string.print_quality_good);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the loader's view reference and the handlers' queued messages stops late
		// callbacks from reaching this activity after it is destroyed.
		ImageLoader.getInstance().setDiyView(null);
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(mWorkHandler != null){
			mWorkHandler.removeCallbacksAndMessages(null);
			mWorkHandler = null;
		}
		super.onDestroy();
	}

	private void getPackList() {
		JSONObject object = new JSONObject();
		try {
			object.put("sceneId", mSceneId);
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			// The handler is created once and reused for repeat requests, such as later
			// theme-button clicks.
			if(mHandler == null)
				mHandler = new SceneHandler(this);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/app/diy?methods=diyParamInfo", object.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty list only shows a toast and leaves mList null, so the next theme click asks the
	 * server again.
	 */
	private void setPackList(List<DiyPackModel> list) {
		if (list.isEmpty())
			showToast(R.string.no_data);
		else {
			mList = list;
			// In work mode this loop reads mWorkDetail, so the work detail must already be loaded.
			// It only moves the dialog's preselection to the work's pack and mould and leaves the
			// editor's current content unchanged.
			if(mWorkId != null){
				for(int i = 0, size = list.size(); i < size; i++){
					DiyPackModel packItem = list.get(i);
					// If no pack or mould id matches, the indices keep their previous values,
					// which start at 0.
					if(packItem.getPackId().equals(mWorkDetail.getPackId())){
						mCurrPackIndex = i;
						List<DiyMouldModel> mouldList = packItem.getMouldList();
						for(int j = 0, count = mouldList.size(); j < count; j++){
							DiyMouldModel mouldItem = mouldList.get(j);
							if(mouldItem.getMouldId().equals(mWorkDetail.getMouldId())){
								mCurrMouldIndex = j;
								break;
							}
						}
						break;
					}
				}
			}
			else{
				// In scene mode the first mould of the first pack is shown by default; this
				// assumes both lists are non-empty.
				mCurrPackModel = mList.get(0);
				mCurrMouldodel = mCurrPackModel.getMouldList().get(0);
				mDiyView.setData(mCurrMouldodel.getWidth(),
						mCurrMouldodel.getHeight(),
						mCurrMouldodel.getMouldImgUrl(),
						mCurrMouldodel.getEditAreaList());
				mTvMouldName.setText(mCurrPackModel.getPackName() + "-"
						+ mCurrMouldodel.getMouldName());
			}
			// The dialog opens after every non-empty load, with the computed indices preselected.
			new PackDialog(this, mList, mMouldSelectListener)
					.setSelectedIndex(mCurrPackIndex, mCurrMouldIndex).show();
		}
	}
	
	/**
	 * Loads the saved work into the editor and copies its scene id, which a later getPackList
	 * sends.
	 */
	private void setWorkDetail(DiyWorkDetailModel detail){
		mWorkDetail = detail;
		mSceneId = detail.getSceneId();
		mDiyView.setData(detail.getMouldWidth(),
				detail.getMouldHeight(),
				detail.getMouldUrl(),
				detail.getEditAreaList());
		mTvMouldName.setText(detail.getPackName() + "-"
				+ detail.getMouldName());
	}

	/**
	 * Builds a bottom-aligned, screen-wide dialog with three font samples and an input field; the
	 * text and font are applied to the DiyView only when the confirm button is pressed.
	 */
	private void showDiyTextInputDialog() {
		final Dialog dialog = new Dialog(this, R.style.theme_for_share_dialog);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		View view = getLayoutInflater().inflate(R.layout.dialog_diy_text, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DisplayUtil.screenWPx();
		dialog.getWindow().setAttributes(params);

		TextView tv_song = (TextView) view.findViewById(R.id.tv_song_font);
		tv_song.setTypeface(FontUtil.getTypeFace(0));
		TextView tv_hei = (TextView) view.findViewById(R.id.tv_hei_font);
		tv_hei.setTypeface(FontUtil.getTypeFace(1));
		TextView tv_kai = (TextView) view.findViewById(R.id.tv_kai_font);
		tv_kai.setTypeface(FontUtil.getTypeFace(2));
		final TextView[] fontTvs = new TextView[] { tv_song, tv_hei, tv_kai };
		final EditText et_diy = (EditText) view.findViewById(R.id.et_diy);
		ImageView iv_sure = (ImageView) view.findViewById(R.id.iv_sure);

		// The dialog starts from the DiyView's current font and text, so reopening it edits the
		// existing text. getDiyFont must return 0, 1 or 2 to index fontTvs.
		mFontIndex = mDiyView.getDiyFont();
		fontTvs[mFontIndex].setBackgroundResource(R.drawable.shape_font_selected);
		et_diy.setTypeface(FontUtil.getTypeFace(mFontIndex));
		et_diy.setText(mDiyView.getDiyText());

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_song_font:
					// Each font click clears the old highlight before moving mFontIndex, so only
					// one sample is marked. For example, going from index 0 to 2 clears tv_song,
					// then highlights tv_kai.
					fontTvs[mFontIndex].setBackgroundResource(0);
					mFontIndex = 0;
					fontTvs[mFontIndex].setBackgroundResource(R.drawable.shape_font_selected);
					et_diy.setTypeface(FontUtil.getTypeFace(0));
					break;
				case R.id.tv_hei_font:
					fontTvs[mFontIndex].setBackgroundResource(0);
					mFontIndex = 1;
					fontTvs[mFontIndex].setBackgroundResource(R.drawable.shape_font_selected);
					et_diy.setTypeface(FontUtil.getTypeFace(1));
					break;
				case R.id.tv_kai_font:
					fontTvs[mFontIndex].setBackgroundResource(0);
					mFontIndex = 2;
					fontTvs[mFontIndex].setBackgroundResource(R.drawable.shape_font_selected);
					et_diy.setTypeface(FontUtil.getTypeFace(2));
					break;
				case R.id.iv_sure:
					// The font index is passed along with the text, so the chosen typeface is
					// applied to the text in the DiyView.
					mDiyView.setText(et_diy.getText().toString(), mFontIndex);
					MyInputManager.closeInput(DiyEditActivity.this);
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		tv_song.setOnClickListener(listener);
		tv_hei.setOnClickListener(listener);
		tv_kai.setOnClickListener(listener);
		iv_sure.setOnClickListener(listener);
		dialog.show();
		// The keyboard request is posted to run on a later pass of the UI message loop, after
		// dialog.show() has been handled.
		mIvBack.post(new Runnable() {
			@Override
			public void run() {
				MyInputManager.showInput(DiyEditActivity.this, et_diy);
			}
		});
	}
	
	/**
	 * Sends the work id and account phone as a JSON body; the reply is handled by WorkHandler.
	 */
	private void getWorkDetail(){
		JSONObject object = new JSONObject();
		try {
			object.put("workId", mWorkId);
			object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			if(mWorkHandler == null)
				mWorkHandler = new WorkHandler(this);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/app/diy?methods=myWorkDes", object.toString(), mWorkHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Each callback first checks that the soft reference still holds the activity, so a cleared
	 * reference makes the callback do nothing. netStart shows the loading dialog and netFinish
	 * removes it.
	 */
	private static class WorkHandler extends NetHandler{
		private SoftReference<DiyEditActivity> mReference;
		
		public WorkHandler(DiyEditActivity act) {
			mReference = new SoftReference<>(act);
		}

		@Override
		public void netNull() {
			if(mReference.get() != null)
				mReference.get().showToast(R.string.no_net);
		}

		@Override
		public void netStart() {
			if(mReference.get() != null)
				mReference.get().showProgressDialog(R.string.is_loading);			
		}

		@Override
		public void netSuccess(Message msg) {
			DiyEditActivity act = mReference.get();
			if(act != null){
				try {
					JSONObject object = new JSONObject((String)msg.obj);
					// Only the code "GOOD" counts as success; for any other code the "content"
					// field is shown to the user as a message.
					if(object.getString("code").equals("GOOD")){
						DiyWorkDetailModel workDetailModel = new Gson().fromJson(object.getString("content"), DiyWorkDetailModel.class);
						// The edit areas are sorted before they reach the DiyView and the later
						// save parameters, so both see them in the same order.
						workDetailModel.sortEditArea();
						act.setWorkDetail(workDetailModel);
					}
					else
						act.showToast(object.getString("content"));
				} catch (JSONException e) {					
					act.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void netFailure() {
			if(mReference.get() != null)
				mReference.get().showToast(R.string.unknown_error);			
		}

		@Override
		public void netFinish() {
			if(mReference.get() != null)
				mReference.get().removeProgressDialog();				
		}		
	}

	/**
	 * Works the same way as WorkHandler, but parses a list of packs and passes it to setPackList.
	 */
	private static class SceneHandler extends NetHandler{
		private SoftReference<DiyEditActivity> mReference;
		
		public SceneHandler(DiyEditActivity act) {
			mReference = new SoftReference<>(act);
		}

		@Override
		public void netNull() {
			if(mReference.get() != null)
				mReference.get().showToast(R.string.no_net);
		}

		@Override
		public void netStart() {
			if(mReference.get() != null)
				mReference.get().showProgressDialog(R.string.is_loading);			
		}

		@Override
		public void netSuccess(Message msg) {
			DiyEditActivity act = mReference.get();
			if(act != null){
				try {
					JSONObject object = new JSONObject((String)msg.obj);
					if(object.getString("code").equals("GOOD")){
						// A TypeToken keeps the generic List<DiyPackModel> type, so Gson builds
						// the list with DiyPackModel elements.
						Type type = new TypeToken<List<DiyPackModel>>(){}.getType();
						List<DiyPackModel> tmpList = new Gson().fromJson(object.getString("content"), type);
						// The edit areas of every pack are sorted before the list is stored, so
						// any mould picked later already has its areas in order.
						for(DiyPackModel item : tmpList)
							item.sortEditArea();
						act.setPackList(tmpList);
					}
					else
						act.showToast(object.getString("content"));
				} catch (JSONException e) {
					// On a JSON parse error the stack trace is printed and a parse-error toast is
					// shown; nothing in the screen's state changes.
					e.printStackTrace();
					act.showToast(R.string.data_parse_error);
				}
			}
		}

		@Override
		public void netFailure() {
			if(mReference.get() != null)
				mReference.get().showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			if(mReference.get() != null)
				mReference.get().removeProgressDialog();		
		}		
	}
}
