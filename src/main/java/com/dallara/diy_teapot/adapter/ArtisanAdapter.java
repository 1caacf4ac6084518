/*
 * Binds a list of Artisan entries to list rows, each showing the artisan's head image, name,
 * level, score and lowest price. Tapping the head image opens that artisan's detail screen.
 * getView inflates a row only when no recycled view is passed in, and stores the row's views in a
 * Holder kept as the view's tag. Each Holder creates its click listener once, and the listener
 * reads the Holder's current artisan when tapped, so a recycled row opens the artisan it now
 * shows.
 */
package com.dallara.diy_teapot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.activity.ArtisanDetailActivity;
import com.dallara.diy_teapot.entity.Artisan;
import com.dallara.util.OnClickUtil;

import java.util.ArrayList;

/**
 * 紫砂师展示
 */
public class ArtisanAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept by reference, so the adapter shows whatever the caller's list holds when the host list
	 * view redraws.
	 */
	private ArrayList<Artisan> mList;
	private BaseActivity mAct;

	public ArtisanAdapter(BaseActivity act, ArrayList<Artisan> list) {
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
		// Row ids are plain positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// Inflated with the parent only for layout params (attach is false); the list view
			// adds the row itself.
			convertView = mInflater.inflate(R.layout.item_artisan, parent, false);
			holder = new Holder(mAct);
			convertView.setTag(holder);
			holder.mIvArtisanHead = (ImageView) convertView.findViewById(R.id.iv_artisan_head);
			holder.mTvArtisanName = (TextView) convertView.findViewById(R.id.tv_artisan_name);
			holder.mTvArtisanLevel = (TextView) convertView.findViewById(R.id.tv_artisan_level);
			holder.mTvArtisanScore = (TextView) convertView.findViewById(R.id.tv_artisan_score);
			holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Artisan item = mList.get(position);
		Glide.with(mAct).load(item.getCraftsmanHeadUrl()).fitCenter().into(holder.mIvArtisanHead);
		holder.mTvArtisanName.setText("- " + item.getCraftsmanName() + " -");
		holder.mTvArtisanLevel.setText(item.getLevel());
		holder.mTvArtisanScore.setText(item.getScore());
		// A lowest price of 200, for example, is shown as "200+".
		holder.mTvPrice.setText(item.getLowestPrice() + "+");

		holder.setListenTarget(item);
		return convertView;
	}

	private static class Holder {
		ImageView mIvArtisanHead;
		TextView mTvArtisanName;
		TextView mTvArtisanLevel;
		TextView mTvArtisanScore;
		TextView mTvPrice;

		View.OnClickListener listener;
		BaseActivity act;
		Artisan mArtisan;

		public Holder(BaseActivity act) {
			this.act = act;
		}

		void setListenTarget(Artisan artisan) {
			// A recycled row is retargeted by updating this field, not the listener: the single
			// listener below reads mArtisan at tap time.
			mArtisan = artisan;
			
			if (listener == null) {
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The detail screen is not opened when OnClickUtil.isTooFast returns true.
						if(!OnClickUtil.isTooFast()){
							ArtisanDetailActivity.intoActivity(act, mArtisan.getCraftsmanId());
						}
					}
				};
				// Only the head image gets the listener, not the whole row.
				mIvArtisanHead.setOnClickListener(listener);
			}
		}
	}
}
