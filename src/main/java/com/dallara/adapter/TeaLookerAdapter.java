/*
 * Lists every viewer with a shortened nickname, a sex icon and a head picture, or a placeholder
 * head when useDefaultPic is set.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ActivityMemberInfo;
import com.dallara.image.ImageLoader;

import java.util.List;

public class TeaLookerAdapter extends MyBaseAdapter {
	private BaseActivity mActivity;
	private List<ActivityMemberInfo> dataList;
	private LayoutInflater inflater;

	public TeaLookerAdapter(BaseActivity activity, List<ActivityMemberInfo> dataList) {
		this.mActivity = activity;
		this.dataList = dataList;
		this.inflater = mActivity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_act_mem, parent, false);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_act_mem_name);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_item_act_mem_head);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ActivityMemberInfo info = dataList.get(pos);
		String s = info.getNickName();
		if (s != null) {
			// Names under five characters show in full. Longer ones keep the first three
			// characters plus an ellipsis, so a six-letter name becomes its first three letters
			// and "...", and a five-letter name is cut too. A null name shows as empty text.
			if (s.length() < 5) {
				holder.tvName.setText(s);
			} else {
				holder.tvName.setText(s.substring(0, 3) + "...");
			}
		} else {
			holder.tvName.setText("");
		}
		// 设置性别图片
		String sex = dataList.get(pos).getMemberSex();
		// Only the string "1" picks the male icon; any other value, null included, picks the
		// female one.
		if ("1".equals(sex)) {
			holder.sex.setImageResource(R.drawable.my_man);
		} else {
			holder.sex.setImageResource(R.drawable.my_woman);
		}
		// Placeholder mode skips loading entirely; otherwise ImageLoader gets the default round
		// head as its fallback.
		if (useDefaultPic)
			holder.ivHead.setImageResource(R.drawable.default_head_round);
		else {
			String sharePeoplePicUrl = dataList.get(pos).getMemberPhotoString();
			ImageLoader.getInstance().loadImage(sharePeoplePicUrl, "head", holder.ivHead, R.drawable.default_head_round,
					mActivity.getKeeper());
		}
		return convertView;
	}

	private class Holder {
		ImageView ivHead, sex;
		TextView tvName;
	}
}
