/*
 * Binds each product in dataList to a card showing its first picture, price, stock weight,
 * processing method, update time, view count and a grid of recent viewers, with a share button on
 * each card. The inherited useDefaultPic flag makes both the card and the nested viewer grid show
 * bundled placeholder images instead of loading pictures. Sharing builds a product link and a
 * title from mOwnerName and the product name. It passes them to ShareHelper together with a
 * thumbnail, if one is already in memory.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.activity.TeaLookerActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ActivityMemberInfo;
import com.dallara.entity.BusinessPic;
import com.dallara.entity.Product;
import com.dallara.image.ImageLoader;
import com.dallara.util.ShareHelper;
import com.dallara.util.StrUtil;
import com.dallara.widget.ExpandGridView;
import com.dallara.widget.dialog.ShareDialog;

import java.util.List;

public class PersonalTeaAdapter extends MyBaseAdapter {
	private BaseActivity mActivity;
	private List<Product> dataList;
	private LayoutInflater inflater;
	/**
	 * Used only in share titles, so set it with setOwnerName before any share is triggered.
	 */
	private String mOwnerName;

	public PersonalTeaAdapter(BaseActivity activity, List<Product> dataList) {
		this.mActivity = activity;
		this.dataList = dataList;
		this.inflater = mActivity.getLayoutInflater();
	}

	public void setOwnerName(String ownerName) {
		mOwnerName = ownerName;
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
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_teagrower_my_pro, parent, false);
			holder = new Holder();
			holder.iv_product = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_gathering_title);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvHeavy = (TextView) convertView.findViewById(R.id.tv_stock);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvLook = (TextView) convertView.findViewById(R.id.tv_look_count);
			holder.tvProcessTechnic = (TextView) convertView.findViewById(R.id.tv_tech);
			holder.mSeeMemGV = (ExpandGridView) convertView.findViewById(R.id.gv_mem_pics);
			holder.tvSeeHint = (TextView) convertView.findViewById(R.id.tv_mem_hint);
			holder.tvShare = (TextView) convertView.findViewById(R.id.tv_share);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Product info = dataList.get(pos);
		List<BusinessPic> businessPics = info.getPicList();
		if (useDefaultPic)
			holder.iv_product.setImageResource(R.drawable.default_tea_product);
		else {
			// An empty picture list passes a null URL instead of failing on get(0); the default
			// product drawable is the fallback given to ImageLoader.
			String firstPicUrl = businessPics.isEmpty() ? null : businessPics.get(0).getPicCotentContract();
			ImageLoader.getInstance().loadImage(firstPicUrl, "thumbnail", holder.iv_product,
					R.drawable.default_tea_product, mActivity.getKeeper());
		}
		holder.tvName.setText(info.getProductName());
		// A null or empty unit falls back to a fixed suffix. For example, price 30 with unit null
		// shows 30 followed by that suffix, while a given unit is appended to 30 in its place.
		if ((info.getPriceUnit() != null) && !"".equals(info.getPriceUnit())) {
			holder.tvPrice.setText(info.getProductPrice() + info.getPriceUnit());
		} else {
			holder.tvPrice.setText(info.getProductPrice() + "元/斤");
		}

		// Same fallback rule as the price, applied to the weight and its unit.
		if ((info.getWeightUnit() != null) && !"".equals(info.getWeightUnit())) {
			holder.tvHeavy.setText(info.getProductWeight() + info.getWeightUnit());
		} else {
			holder.tvHeavy.setText(info.getProductWeight() + "斤");
		}

		// 吆喝招拼
		holder.tvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new listener is set on every bind so that a recycled card shares the product
				// it now shows, not the one it showed before.
				shareToFriend(info.getProductId(), info.getProductName(), info.getPicList());
			}
		});

		// 最新观看
		if ((info.getBrowseList() != null) && (info.getBrowseList().size() > 0)) {
			// Both the hint and the grid are set in each branch so that a recycled card never
			// keeps the previous product's viewers.
			holder.tvSeeHint.setVisibility(View.VISIBLE);
			holder.mSeeMemGV.setVisibility(View.VISIBLE);
			List<ActivityMemberInfo> list = info.getBrowseList();
			// A new nested adapter is built on each bind. It receives useDefaultPic so
			// placeholders apply inside the grid too, and it shows at most six cells.
			ProSeeMemberAdapter adapter = new ProSeeMemberAdapter(mActivity, list, useDefaultPic);
			holder.mSeeMemGV.setAdapter(adapter);
			// Every cell opens the full viewer list; the product id is sent under the activityId
			// key.
			holder.mSeeMemGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(mActivity, TeaLookerActivity.class);
					intent.putExtra("activityId", info.getProductId());
					mActivity.startActivity(intent);
				}
			});
		} else {
			holder.tvSeeHint.setVisibility(View.GONE);
			holder.mSeeMemGV.setVisibility(View.GONE);
		}

		// 做茶过程
		String processTechnic = info.getProcessTechnic();
		// A null or empty processing text shows a fixed placeholder.
		if ((processTechnic != null) && !"".equals(processTechnic)) {

			holder.tvProcessTechnic.setText(processTechnic);
		} else {

			holder.tvProcessTechnic.setText("未知");
		}

		// 添加时间
		holder.tvTime.setText(StrUtil.formatTeaPublishTime(info.getUpdateTime()));
		// 观看次数
		holder.tvLook.setText(info.getLookNum() + "次查看");
		return convertView;
	}

	/**
	 * Swaps the list without notifying; callers must call notifyDataSetChanged for the view to
	 * update.
	 */
	public void setDataList(List<Product> dataList) {
		this.dataList = dataList;
	}

	private class Holder {
		ImageView iv_product;
		TextView tvName, tvPrice, tvHeavy, tvTime, tvOnOrOff, tvLook;
		TextView tvProcessTechnic, tvSeeHint, tvShare;
		ExpandGridView mSeeMemGV;
	}

	/**
	 * The link, title and bitmap are built only when a share target is tapped. The bitmap comes
	 * from the in-memory thumbnail cache, keyed by the file name of the first picture's URL. It
	 * stays null when there is no picture or that picture is not cached yet. Position 0 calls
	 * toWechat with true and position 1 with false, each putting the title in a different argument
	 * slot; any other position does nothing.
	 */
	public void shareToFriend(final String productId, final String productName, final List<BusinessPic> list) {
		ShareDialog dialog = new ShareDialog(mActivity);
		dialog.setItemListener(new ShareDialog.ShareItemListener() {

			@Override
			public void onItemClick(int position) {
				String url = "http://www.share-host.example:8099/tea/weixin/getProductInfo.do?productId=" + productId;
				String title = mOwnerName + "在《茶泡泡》发布了" + productName;
				Bitmap bmp = null;
				if (list != null && list.size() > 0) {
					String picUrl = list.get(0).getPicCotentContract();
					bmp = ImageLoader.getInstance().getBitmapFromMemCache("thumbnail", StrUtil.getNameFromUrl(picUrl));
				}
				if (position == 0)
					ShareHelper.toWechat(true, url, null, title, bmp);
				else if (position == 1)
					ShareHelper.toWechat(false, url, title, null, bmp);
			}
		});
		dialog.show();
	}

}
