/*
 * Lists the artisans for one teapot type. Each row has a "name · type" title and a grid of that
 * artisan's teapots. Each row's Holder keeps one TeapotChildAdapter for its grid and swaps in the
 * new artisan's teapot list when the row is recycled. Tapping a teapot opens TeapotDiyActivity
 * with its pot id, and tapping the artisan area opens ArtisanDetailActivity.
 */
package com.dallara.diy_teapot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.activity.ArtisanDetailActivity;
import com.dallara.diy_teapot.activity.TeapotDiyActivity;
import com.dallara.diy_teapot.entity.ArtisanAndHisTeapot;
import com.dallara.util.OnClickUtil;

import java.util.ArrayList;

/**
 * 选择紫砂
 */
public class SelectArtisanAdapter extends BaseAdapter {

	private BaseActivity mAct;
	private ArrayList<ArtisanAndHisTeapot> mList;
	private LayoutInflater mInflater;
	/**
	 * One type name for the whole adapter, shown in every row title.
	 */
	private String mTeapotType;

	public SelectArtisanAdapter(BaseActivity act, ArrayList<ArtisanAndHisTeapot> list, String teapotType) {
		mAct = act;
		mInflater = act.getLayoutInflater();
		mList = list;
		mTeapotType = teapotType;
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
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_artisan_2, parent, false);
			// Holder is static and cannot read the adapter's fields, so the activity and type are
			// passed in when it is created.
			holder = new Holder(mAct, mTeapotType);
			convertView.setTag(holder);
			holder.tvArtisanTeapot = (TextView) convertView.findViewById(R.id.tv_artisan_teapot);
			holder.rlArtisan = (RelativeLayout) convertView.findViewById(R.id.rl_artisan);
			holder.gridView = (GridView) convertView.findViewById(R.id.grid_view);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.setData(mList.get(position));
		return convertView;
	}

	private static class Holder {
		TextView tvArtisanTeapot;
		RelativeLayout rlArtisan;
		GridView gridView;

		BaseActivity act;
		String teapotType;
		ArtisanAndHisTeapot info;
		TeapotChildAdapter adapter;
		AdapterView.OnItemClickListener itemListener;
		View.OnClickListener listener;

		public Holder(BaseActivity act, String teapotType) {
			this.act = act;
			this.teapotType = teapotType;
		}

		void setData(ArtisanAndHisTeapot item) {
			info = item;
			// For example, artisan "A" with type "B" gives the title "A · B".
			tvArtisanTeapot.setText(info.getArtisanName() + " · " + teapotType);

			// The grid adapter is made once per row; later binds hand it the new artisan's list so
			// it can redraw in place.
			if (adapter == null) {
				adapter = new TeapotChildAdapter(act, info.getList());
				gridView.setAdapter(adapter);
			} else {
				adapter.setListAndRefresh(info.getList());
			}
			if (itemListener == null) {
				itemListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// info is read at tap time, so after recycling the tap uses the artisan
						// the row now shows; position indexes that artisan's teapot list.
						TeapotDiyActivity.intoActivity(act, info.getList().get(position).getPotId());
					}
				};
				gridView.setOnItemClickListener(itemListener);
			}
			if (listener == null) {
				rlArtisan.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The detail screen is not opened when OnClickUtil.isTooFast returns true.
						if (!OnClickUtil.isTooFast()) {
							ArtisanDetailActivity.intoActivity(act, info.getArtisanId());
						}
					}
				});
			}
		}
	}

}
