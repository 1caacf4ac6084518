/*
 * Shows a user's saved works in a list with two row layouts, picked from each item's type string:
 * empty or "0" gets a row with picture, name and delete, edit and buy actions, and "1" gets a row
 * with picture, name, a confirm button and a customer-service button. Row clicks either start
 * other activities or post a JSON body to the server. Each request's callbacks arrive in a
 * NetHandler subclass that reaches the adapter through a soft reference. That handler shows toasts
 * and progress on the owning activity, then changes mList or an item in it and calls
 * notifyDataSetChanged. Deleting runs in order: a tap stores mDeleteWorkId, a dialog confirms,
 * doDelete posts, and DeleteHandler calls deleteRefresh on success.
 */
package com.dallara.diy.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.BrowsePicsActivity;
import com.dallara.base.BaseActivity;
import com.dallara.diy.activity.DiyEditActivity;
import com.dallara.diy.activity.DiyPlaceOrderActivity;
import com.dallara.diy.entity.SaveMouldParam;
import com.dallara.diy.entity.WorkListModel;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImgPathHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.StrUtil;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkListAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored as given, not copied. Deletions remove entries from it and
	 * confirmations change items in it, so the caller sees both.
	 */
	private ArrayList<WorkListModel> mList;
	private LayoutInflater mInflater;
	private BaseActivity mAct;
	/**
	 * Holds one work id at a time. Each delete tap replaces it, and both doDelete and
	 * deleteRefresh read it later.
	 */
	private String mDeleteWorkId;

	public WorkListAdapter(BaseActivity act, ArrayList<WorkListModel> list) {
		mAct = act;
		mInflater = act.getLayoutInflater();
		mList = list;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the values getItemViewType returns (0 and 1), because ListView expects view
		// types in the range 0 to count minus 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		WorkListModel item = mList.get(position);
		// getType must not be null. For example, type "" or "0" gives 0 and "1" gives 1. Any other
		// value falls to BaseAdapter's default, which is also 0.
		if (item.getType().isEmpty() || item.getType().equals("0")) {
			return 0;
		} else if (item.getType().equals("1")) {
			return 1;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after an item is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only hands back a recycled view made for the same view type, so the tag cast
		// below matches the holder built for that layout.
		int itemType = getItemViewType(position);
		if (itemType == 0) {// diy作品列表
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_work_list, parent, false);
				holder = new Holder();
				holder.mIvWorkPic = (ImageView) convertView
						.findViewById(R.id.iv_work_pic);
				holder.mTvWorkName = (TextView) convertView
						.findViewById(R.id.tv_work_name);
				holder.mLlDelete = (LinearLayout) convertView
						.findViewById(R.id.ll_delete);
				holder.mLlEdit = (LinearLayout) convertView
						.findViewById(R.id.ll_edit);
				holder.mLlBuy = (LinearLayout) convertView
						.findViewById(R.id.ll_buy);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			WorkListModel item = mList.get(position);
			Glide.with(mAct).load(item.getSynPicUrl()).fitCenter()
					.into(holder.mIvWorkPic);
			holder.mTvWorkName.setText(item.getPackName() + "-"
					+ item.getMouldName());
			// Rebinds the holder's listener target to this row's item, because recycled views keep
			// the holder from an earlier position.
			holder.refreshListenTarget(item);
		} else if (itemType == 1) {// 茶壶作品列表
			Holder2 holder2 = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_work_teapot, parent, false);
				holder2 = new Holder2();
				holder2.findViews(convertView);
				convertView.setTag(holder2);
			} else {
				holder2 = (Holder2) convertView.getTag();
			}
			holder2.setData(mList.get(position));
		}
		return convertView;
	}

	/**
	 * Handles the confirm request sent from a type-1 row. The item is kept so that a success can
	 * change its status directly.
	 */
	private static class MyHandler extends NetHandler {

		private SoftReference<WorkListAdapter> adapterRef;

		private WorkListModel item;

		public MyHandler(WorkListAdapter act, WorkListModel item) {
			adapterRef = new SoftReference<WorkListAdapter>(act);
			this.item = item;
		}

		@Override
		public void netNull() {
			// The soft reference may already be cleared when a callback runs, so every callback
			// checks it before touching the activity.
			if (adapterRef.get() != null)
				adapterRef.get().mAct.showToast(R.string.no_net);
		}

		@Override
		public void netStart() {
			if (adapterRef.get() != null)
				adapterRef.get().mAct.showProgressDialog(R.string.is_submitting);
		}

		@Override
		public void netSuccess(Message msg) {
			WorkListAdapter adapter = adapterRef.get();
			if (adapter == null)
				return;
			BaseActivity act = adapter.mAct;
			try {
				String result = (String) msg.obj;
				JSONObject json = new JSONObject(result);
				// Reads the "code" field. If it is missing, getString throws, and the catch shows
				// the parse-error toast.
				if (json.getString("code").equals("GOOD")) {
					if (act != null) {
						act.showToast(R.string.submit_success);
						// Status "1" makes Holder2.setData show the confirmed label and hide the
						// confirm and service buttons once the list redraws.
						item.setStatus("1");
						adapter.notifyDataSetChanged();
					}
				} else {
					if (act != null) {
						act.showToast(R.string.submit_failure);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (act != null) {
					act.showToast(R.string.data_parse_error);
				}
			}

		}

		@Override
		public void netFailure() {
			if (adapterRef.get() != null)
				adapterRef.get().mAct.showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			if (adapterRef.get() != null)
				adapterRef.get().mAct.removeProgressDialog();
		}
	}

	/**
	 * Handles the delete request. On success it removes the row whose id is stored in
	 * mDeleteWorkId.
	 */
	private static class DeleteHandler extends NetHandler {

		private SoftReference<WorkListAdapter> mAdapterRef;

		public DeleteHandler(WorkListAdapter adapter) {
			mAdapterRef = new SoftReference<WorkListAdapter>(adapter);
		}

		@Override
		public void netNull() {
			if (mAdapterRef.get() != null)
				mAdapterRef.get().mAct.showToast(R.string.no_net);
		}

		@Override
		public void netStart() {
			if (mAdapterRef.get() != null)
				mAdapterRef.get().mAct.showToast(R.string.is_submitting);
		}

		@Override
		public void netSuccess(Message msg) {
			if (mAdapterRef.get() != null) {
				BaseActivity act = mAdapterRef.get().mAct;
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					if (object.getString("code").equals("GOOD")) {
						act.showToast(R.string.submit_success);
						mAdapterRef.get().deleteRefresh();
					} else {
						// On failure the server's "content" text is shown as the toast.
						act.showToast(object.getString("content"));
					}
				} catch (JSONException e) {
					act.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void netFailure() {
			if (mAdapterRef.get() != null)
				mAdapterRef.get().mAct.showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			if (mAdapterRef.get() != null)
				mAdapterRef.get().mAct.removeProgressDialog();
		}
	}

	/**
	 * Searches the list from the start, removes the first item whose id equals mDeleteWorkId, then
	 * stops. Breaking right after the removal also keeps i from running past the shortened list.
	 * If nothing matches, the list is only redrawn. Each item's getWorkId must be non-null.
	 */
	private void deleteRefresh() {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			WorkListModel item = mList.get(i);
			if (item.getWorkId().equals(mDeleteWorkId)) {
				mList.remove(item);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only the positive button starts the delete. Cancel has no listener and simply dismisses the
	 * dialog.
	 */
	private void showDeleteWarnDialog() {
		new AlertDialog.Builder(mAct)
				.setMessage(R.string.work_delete_warn)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doDelete();
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	/**
	 * Sends the stored work id plus the account phone from preferences. If building the JSON
	 * throws, no request is sent.
	 */
	private void doDelete() {
		JSONObject object = new JSONObject();
		try {
			object.put("workId", mDeleteWorkId);
			object.put("phoneNum",
					PrefersConfig.getInstance().getAccountPhone());
			AbHttpTask.getInstance().post2(
					"http://203.0.113.10:54321/service/teabubble/diy?methods=deleteMyDiyWork",
					object.toString(), new DeleteHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the views of a type-0 row. Its single listener is created once and reads mWork at
	 * click time, so a recycled row acts on whatever item it currently shows.
	 */
	class Holder {
		ImageView mIvWorkPic;
		TextView mTvWorkName;
		LinearLayout mLlDelete;
		LinearLayout mLlEdit;
		LinearLayout mLlBuy;
		View.OnClickListener mListener;
		WorkListModel mWork;

		private void refreshListenTarget(WorkListModel work) {
			mWork = work;
			if (mListener == null) {
				mListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.iv_work_pic:
							ArrayList<ImgPathHelper> list = new ArrayList<ImgPathHelper>();
							String url = mWork.getSynPicUrl();
							list.add(new ImgPathHelper("orginal",StrUtil.getNameFromUrl(url),url));
							BrowsePicsActivity.intoActivity(mAct, list, 0);
							break;
						case R.id.ll_delete:
							mDeleteWorkId = mWork.getWorkId();
							showDeleteWarnDialog();
							break;
						case R.id.ll_edit:
							Intent intent = new Intent(mAct,
									DiyEditActivity.class);
							intent.putExtra("workId", mWork.getWorkId());
							intent.putExtra("scenePackId",
									mWork.getScenePackId());
							mAct.startActivity(intent);
							break;
						case R.id.ll_buy:
							// An isComplete of "1" goes straight to ordering. Otherwise a warning
							// dialog appears, and its positive button still proceeds to the order.
							if (mWork.getIsComplete().equals("1")) {
								toPlaceOrder(mWork);
							} else {
								new AlertDialog.Builder(mAct)
										.setMessage(R.string.work_not_complete)
										.setPositiveButton(
												R.string.sure,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														toPlaceOrder(mWork);
													}
												})
										.setNegativeButton(R.string.cancel,
												null).create().show();
							}
							break;
						default:
							break;
						}
					}
				};

				// Listeners are attached only once per holder, inside the null check, because
				// later binds only swap mWork.
				mLlDelete.setOnClickListener(mListener);
				mLlEdit.setOnClickListener(mListener);
				mLlBuy.setOnClickListener(mListener);
				mIvWorkPic.setOnClickListener(mListener);
			}
		}
	}

	/**
	 * Builds the order parameters from the work's ids. The display name uses the same "pack-mould"
	 * join as the row title, and the synced picture URL is attached before the order screen
	 * starts.
	 */
	private void toPlaceOrder(WorkListModel work) {
		Intent buyIntent = new Intent(mAct, DiyPlaceOrderActivity.class);
		SaveMouldParam param = new SaveMouldParam(work.getSceneId(),
				work.getPackId(), work.getMouldId(), work.getScenePackId(),
				work.getPackName() + "-" + work.getMouldName());
		param.setSyncImgUrl(work.getSynPicUrl());
		buyIntent.putExtra("mouldParam", param);
		mAct.startActivity(buyIntent);
	}

	/**
	 * Caches the views of a type-1 row. Its model field is swapped on each bind.
	 */
	class Holder2 {
		ImageView ivPic;
		TextView tvName;
		TextView tvCustomerService;
		TextView tvSure;
		TextView tvAlreadySure;

		WorkListModel model;

		void findViews(View convertView) {
			ivPic = (ImageView) convertView.findViewById(R.id.iv_work_pic);
			tvName = (TextView) convertView.findViewById(R.id.tv_work_name);
			tvCustomerService = (TextView) convertView
					.findViewById(R.id.tv_customer_service);
			tvSure = (TextView) convertView.findViewById(R.id.tv_sure);
			tvAlreadySure = (TextView) convertView
					.findViewById(R.id.tv_already_sure);
			// Created once per inflated view in findViews. It reads the model field at click time,
			// so it always uses the item set by the latest setData.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.tv_customer_service:
						ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_COMMON, null, null,
								null);
						// Opens the chat screen for a fixed service contact so the user can talk
						// to customer service about this work.
						EServiceContact contact = new EServiceContact("service_account");
						Intent yWIntent = LoginSampleHelper.getInstance()
								.getIMKit().getChattingActivityIntent(contact);
						mAct.startActivity(yWIntent);
						break;
					case R.id.tv_sure:
						JSONObject object = new JSONObject();
						try {
							// Only the work id is sent. MyHandler receives the same model so it
							// can mark that item confirmed on success.
							object.put("workId", model.getWorkId());
							AbHttpTask.getInstance().post2(
									"http://203.0.113.10:54321/service/teabubble/business?methods=confirmImpressPic",
									object.toString(), new MyHandler(WorkListAdapter.this, model));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case R.id.iv_work_pic:
						ArrayList<ImgPathHelper> list = new ArrayList<ImgPathHelper>();
						String url = model.getSynPicUrl();
						list.add(new ImgPathHelper("orginal",StrUtil.getNameFromUrl(url),url));
						BrowsePicsActivity.intoActivity(mAct, list, 0);
						break;
					default:
						break;
					}
				}
			};
			tvCustomerService.setOnClickListener(listener);
			tvSure.setOnClickListener(listener);
			ivPic.setOnClickListener(listener);
		}

		void setData(WorkListModel model) {
			this.model = model;
			Glide.with(mAct).load(model.getSynPicUrl()).into(ivPic);
			tvName.setText(model.getName());
			// Status "0" means not yet confirmed: the confirm and service buttons show and the
			// confirmed label hides. Any other status reverses this. INVISIBLE keeps each view's
			// space, so the row layout does not shift. getStatus must not be null.
			if (model.getStatus().equals("0")) {// 未确认
				tvAlreadySure.setVisibility(View.INVISIBLE);
				tvSure.setVisibility(View.VISIBLE);
				tvCustomerService.setVisibility(View.VISIBLE);
			} else {
				tvAlreadySure.setVisibility(View.VISIBLE);
				tvSure.setVisibility(View.INVISIBLE);
				tvCustomerService.setVisibility(View.INVISIBLE);
			}
		}
	}
}
