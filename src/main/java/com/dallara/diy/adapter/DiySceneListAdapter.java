/*
 * Shows custom scene entries as a list of images, each loaded by Glide from the item's URL. The
 * adapter keeps the caller's list by reference and reads it on every count, lookup and bind.
 */
package com.dallara.diy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.diy.entity.DiySceneListModel;

import java.util.ArrayList;

/**
 * 个性定制场景列表，每行一张场景图片。
 */
public class DiySceneListAdapter extends MyBaseAdapter {

	private BaseActivity mAct;
	private LayoutInflater mInflater;
	private ArrayList<DiySceneListModel> mList;

	public DiySceneListAdapter(BaseActivity act, ArrayList<DiySceneListModel> list) {
		mAct = act;
		mInflater = act.getLayoutInflater();
		mList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_scene;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_diy_scene, parent, false);
			iv_scene = (ImageView) convertView.findViewById(R.id.iv_scene);
			// The tag holds the ImageView itself rather than a holder, since the row has only one
			// view to bind.
			convertView.setTag(iv_scene);
		} else {
			iv_scene = (ImageView) convertView.getTag();
		}
		// Each bind starts a new Glide load into the same view, and Glide drops the earlier
		// request for that view. A recycled row therefore does not end up with an old image. The
		// placeholder shows until the picture arrives, and centerCrop fills the view.
		Glide.with(mAct).load(mList.get(position).getImgUrl()).centerCrop()
				.placeholder(R.drawable.default_ad).into(iv_scene);
		return convertView;
	}
}
