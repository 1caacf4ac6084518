/*
 * Grid adapter over a caller-supplied list of local image path strings, which it holds by
 * reference. Each cell loads its file with Glide, centre-cropped, except a cell whose path is
 * empty, which shows the add drawable instead.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布话题的图片宫格：每项是本地图片路径，空字符串那项（总在最后）是添加按钮。
 */
public class AddTopicPicAdapter extends MyBaseAdapter {

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<String> mPicPath;

	public AddTopicPicAdapter(ArrayList<String> picPath, BaseActivity activity) {
		mPicPath = picPath;
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mPicPath.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_pic;
		// The tag holds the ImageView itself, so a recycled cell skips findViewById. The cast on
		// reuse depends on this being the tag's type.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_add_topic_pic, parent, false);
			iv_pic = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(iv_pic);
		} else {
			iv_pic = (ImageView) convertView.getTag();
		}
		String path = mPicPath.get(position);
		if (path.isEmpty()) {
			// Cancels any Glide request still attached to this recycled view, so a late result
			// cannot replace the add drawable set next.
			Glide.clear(iv_pic);
			iv_pic.setImageResource(R.drawable.photograph_add);
		} else {
			Glide.with(mActivity).load(new File(path)).centerCrop().into(iv_pic);
		}
		return convertView;
	}
}
