/*
 * Shows a dialog anchored to the bottom of the screen and spanning its full width, listing tea
 * choices and marking the one whose id equals the current id. An inner adapter renders the rows,
 * reusing row views through a holder tag and loading each tea picture with Glide. Tapping a row
 * dismisses the dialog and passes that tea's id, name and spec to the listener.
 */
package com.dallara.diy.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.entity.DiyTeaModel;
import com.dallara.util.DisplayUtil;

import java.util.List;

public class DiyTeaListDialog extends Dialog {
	private BaseActivity mAct;
	private LayoutInflater mInflater;
	private List<DiyTeaModel> mList;
	private String mCurrId;
	private OnSelectListener mListener;

	public interface OnSelectListener {
		public void onSelect(String teaId, String teaName, String teaSpec);
	}

	public DiyTeaListDialog(BaseActivity act, List<DiyTeaModel> list,
			String currId, OnSelectListener listener) {
		super(act, R.style.theme_for_share_dialog);
		mAct = act;
		mInflater = act.getLayoutInflater();
		mList = list;
		mCurrId = currId;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_diy_tea_list);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Full screen width with bottom gravity makes the dialog sit as a sheet along the bottom
		// edge.
		lp.width = DisplayUtil.screenWPx();
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		ListView listView = (ListView) findViewById(R.id.list_view);

		listView.setAdapter(new TeaAdapter());

		// With no listener, rows are not clickable at all.
		if (mListener != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialog closes before the listener runs, so the callback may open other
					// UI freely.
					dismiss();
					DiyTeaModel item = mList.get(position);
					mListener.onSelect(item.getTeaId(), item.getName(),
							item.getSpec());
				}
			});
		}
	}

	private class TeaAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;

			// A recycled row already carries its Holder in the tag, so views are looked up only on
			// first inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_diy_tea_type,
						parent, false);
				holder = new Holder();
				holder.mIvCheck = (ImageView) convertView
						.findViewById(R.id.iv_check);
				holder.mIvTeaPic = (ImageView) convertView
						.findViewById(R.id.iv_tea_pic);
				holder.mTvTeaName = (TextView) convertView
						.findViewById(R.id.tv_tea_name);
				holder.mTvTeaSpec = (TextView) convertView
						.findViewById(R.id.tv_tea_spec);
				holder.mTvTeaPrice = (TextView) convertView
						.findViewById(R.id.tv_tea_price);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			DiyTeaModel item = mList.get(position);
			// Exactly the rows whose tea id equals mCurrId show the checked icon; every other row
			// shows the unchecked one.
			if (item.getTeaId().equals(mCurrId)) {
				holder.mIvCheck.setImageResource(R.drawable.xuanzhong2x);
			} else {
				holder.mIvCheck.setImageResource(R.drawable.weixuanzhong2x);
			}
			// Glide is bound to the activity, so loads follow its lifecycle.
			Glide.with(mAct).load(item.getImgUrl()).fitCenter()
					.into(holder.mIvTeaPic);
			holder.mTvTeaName.setText(item.getName());
			holder.mTvTeaSpec.setText(item.getSpec());
			// The price is shown prefixed with the yuan sign, for example "￥38".
			holder.mTvTeaPrice.setText("￥" + item.getPrice());

			return convertView;
		}
	}

	/**
	 * Caches a row's five child views so getView avoids repeated findViewById calls.
	 */
	private static class Holder {
		ImageView mIvCheck;
		ImageView mIvTeaPic;
		TextView mTvTeaName;
		TextView mTvTeaSpec;
		TextView mTvTeaPrice;
	}
}
