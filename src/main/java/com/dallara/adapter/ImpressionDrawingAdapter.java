/*
 * Lists the impression drawings for orders, each showing a picture, pot name, artisan, lettering
 * description and a confirm button. Tapping the button posts the order id through AbHttpTask. When
 * the JSON reply has code "GOOD", the item goes into the adapter's confirmed set and the list
 * redraws, so the button switches to the confirmed style even though the item's own effect state
 * is not changed. A row counts as confirmed when its effect state is non-empty or the item is in
 * that set.
 */
package com.dallara.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ImpressionInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.widget.SetHtoWImageView;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionDrawingAdapter extends BaseAdapter {
	private List<ImpressionInfo> list;
	private String flag;
	private LayoutInflater mInflater;
	private BaseActivity context;
	/**
	 * Items confirmed while this adapter lives; lookups use ImpressionInfo's equals and hashCode,
	 * and the set starts empty whenever the adapter is created.
	 */
	private final Set<ImpressionInfo> confirmed = new HashSet<ImpressionInfo>();

	public ImpressionDrawingAdapter(BaseActivity context, List<ImpressionInfo> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows are shown.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? 0 : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_work_teapot2, parent, false);
			viewHolder = new Holder();
			convertView.setTag(viewHolder);

			viewHolder.ivWorkPic = (SetHtoWImageView) convertView.findViewById(R.id.iv_work_pic);
			viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			viewHolder.tvArtisanName = (TextView) convertView.findViewById(R.id.tv_artisan_name);
			viewHolder.tvDiyDes = (TextView) convertView.findViewById(R.id.tv_diy_des);
			viewHolder.tvCustomerService = (TextView) convertView.findViewById(R.id.tv_customer_service);
			viewHolder.tvSure = (TextView) convertView.findViewById(R.id.tv_sure);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}

		if (list != null) {
			ImpressionInfo info = list.get(position);
			Glide.with(context).load(info.getEffectUrl()).placeholder(R.drawable.default_doctor)
					.into(viewHolder.ivWorkPic);
			viewHolder.tvGoodsName.setText(info.getPotName() == null ? "" : info.getPotName());
			viewHolder.tvArtisanName.setText(info.getArtisan() == null ? "" : info.getArtisan());
			viewHolder.tvDiyDes.setText(info.getLetteringDepiction() == null ? "" : info.getLetteringDepiction());
			// Points the holder's click target at this row's item, so a recycled view confirms the
			// item it now shows rather than the one it showed before.
			viewHolder.setSureImp(info);
			// 根据订单的状态设置控件的状态
			if (TextUtils.isEmpty(info.getEffectState()) && !confirmed.contains(info)) {
				// Pending state: an empty effect state and no confirmation during this adapter's
				// life.
				viewHolder.tvSure.setText("确认效果");
				viewHolder.tvSure.setBackgroundResource(R.drawable.shape_green1);
			} else {
				viewHolder.tvSure.setText("已确认");
				viewHolder.tvSure.setBackgroundResource(R.drawable.shape_gray_2);
			}
		}

		return convertView;
	}

	class Holder {
		SetHtoWImageView ivWorkPic;
		TextView tvGoodsName;
		TextView tvArtisanName;
		TextView tvDiyDes;
		TextView tvCustomerService;
		TextView tvSure;

		View.OnClickListener listener;
		ConfirmHandler handler;
		ImpressionInfo mInfo;

		/**
		 * The listener is created once per holder and reads mInfo at click time, so updating mInfo
		 * is enough to retarget it.
		 */
		private void setSureImp(ImpressionInfo info) {
			mInfo = info;
			if (listener == null) {
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the tv_sure id triggers a confirm, and this listener is only
						// attached to that view.
						switch (v.getId()) {
						case R.id.tv_sure:
							confirm(mInfo);
							break;
						}
					}
				};
			}
			tvSure.setOnClickListener(listener);
		}

		/**
		 * 确认效果接口
		 * 
		 * @param info
		 */
		private void confirm(ImpressionInfo info) {
			// Created for each confirm so the response applies to the item it was sent for.
			handler = new ConfirmHandler(context);
			handler.mConfirmInfo = info;
			// The request body is a JSON object holding only the order id; if put throws, the
			// exception is printed and no request is sent.
			JSONObject object = new JSONObject();
			try {
				object.put("orderId", info.getOrderId());
				AbHttpTask.getInstance()
						.post2("http://203.0.113.1:54321/service/teabubble/business?methods=confirmImpressPic",
								object.toString(), handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		class ConfirmHandler extends NetHandler {
			/**
			 * The activity is held through a SoftReference so the handler, which lives for the
			 * duration of the request, does not hold it strongly.
			 */
			private SoftReference<BaseActivity> mReference;
			private ImpressionInfo mConfirmInfo;

			public ConfirmHandler(BaseActivity act) {
				this.mReference = new SoftReference<BaseActivity>(act);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject reqObj = new JSONObject((String) msg.obj);
					// getString throws when "code" is missing, which lands in the catch and shows
					// the unknown-error toast; only "GOOD" counts as success, and any other code
					// leaves the row unchanged with no message.
					String code = reqObj.getString("code");
					if (code.equals("GOOD")) {
						// 确认成功
						if (mConfirmInfo != null) {
							confirmed.add(mConfirmInfo);
						}
						// Redrawing reruns getView, which now finds the item in confirmed and
						// shows the gray confirmed button.
						ImpressionDrawingAdapter.this.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mReference.get().showToast(R.string.unknown_error);
				}
			}

			@Override
			public void netFailure() {
				// Failure is left to NetHandler's default handling.
				super.netFailure();
			}

			@Override
			public void netNull() {
				mReference.get().showToast(R.string.no_data);
			}
		}
	}

}
