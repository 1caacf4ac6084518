/*
 * Binds TeaSampleListInfo entries to recycled item_teasend rows, reusing views through a
 * ViewHolder stored as each row's tag. On every getView the entry's comma-separated image field is
 * split into a list shared by the adapter, and the first piece becomes the row's picture, next to
 * the avatar loaded by Glide. The row's status label is chosen from the delete flag, a comparison
 * with the end time and the remaining count. A shop label appears only for entries with a store
 * id, and tapping it opens ShopGoodsActivity with that id.
 */
package com.dallara.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.TeaSampleListInfo;
import com.dallara.util.IntentUtils;
import com.dallara.util.StrUtil;
import com.dallara.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeaSampleAdapter extends MyBaseAdapter {
	private LayoutInflater inflater;
	private List<TeaSampleListInfo> mList;
	private BaseActivity activity;
	/**
	 * One scratch list for the whole adapter, not per row. It holds only the current getView
	 * call's image pieces and is read right away.
	 */
	private List<String> imgList;
	
	public TeaSampleAdapter(BaseActivity mActivity,
			List<TeaSampleListInfo> list) {
		activity = mActivity;
		mList = list;
		inflater = LayoutInflater.from(mActivity);
		imgList = new ArrayList<String>();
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
		// Positions double as ids, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Cleared in both branches so that each bind starts empty. Otherwise index 0 would
			// still hold an earlier row's image.
			imgList.clear();
			convertView = inflater.inflate(R.layout.item_teasend, parent, false);
			holder = new ViewHolder();
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);// 头像
			holder.avatar.setType(0);
			holder.avatar.setProportion(1.0f);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tvShop = (TextView) convertView
					.findViewById(R.id.tv_shop);// 店铺名
			holder.tvLookNum = (TextView) convertView
					.findViewById(R.id.tv_lookNum);// 浏览
			holder.tvTicket = (TextView) convertView
					.findViewById(R.id.tv_ticket);// 门票
			holder.tvFull = (TextView) convertView
					.findViewById(R.id.tv_full);//满员
			holder.ivImage = (RoundImageView) convertView.findViewById(R.id.iv_image);// 图片
			// Type, border radius and proportion are fixed at inflation and survive recycling, so
			// they are not set again in the reuse branch.
			holder.ivImage.setType(1);
			holder.ivImage.setBorderRadius(6);
			holder.ivImage.setProportion(0.6666667f);
			convertView.setTag(holder);
		} else {
			imgList.clear();
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			final TeaSampleListInfo info = mList.get(position);
			final String[] s = info.getImgUrl().split(",");
			// For example, "a.jpg,b.jpg" fills imgList with two entries and only "a.jpg" is loaded
			// below. A field without commas yields a single entry.
			imgList.addAll(Arrays.asList(s));
			
			Glide.with(activity).load(info.getHeadUrl()).into(holder.avatar);// 头像
			Glide.with(activity).load(imgList.get(0)).into(holder.ivImage);// 图片
			holder.tvName.setText(info.getNickName());// 昵称
			
			if (info.getStoreid().isEmpty()) {
				holder.tvShop.setVisibility(View.GONE);//商铺
			} else {
				holder.tvShop.setVisibility(View.VISIBLE);//商铺
			}
			
			holder.tvDesc.setText(info.getTitle());// 标题
			holder.tvLookNum.setText("浏览"+info.getLookNum());//浏览
			if (info.getIs_delete().equals("1")) {//如果没下架
				// Here the current time is compared with the end time. When StrUtil.compare
				// returns true, the row shows ended and hides the ticket label.
				if (StrUtil.compare(info.getNowTime(), info.getEndTime())) {
					holder.tvFull.setText("已结束");//结束
					holder.tvFull.setVisibility(View.VISIBLE);
					holder.tvTicket.setVisibility(View.GONE);//门票
				} else {
					// Only the exact string "0" is treated as sold out. Any other value is printed
					// after "剩余".
					if (info.getLeafCount().equals("0")) {
						holder.tvTicket.setVisibility(View.GONE);// 门票
						holder.tvFull.setText("已抢光");//满员
						holder.tvFull.setVisibility(View.VISIBLE);
					} else {
						holder.tvTicket.setVisibility(View.VISIBLE);
						holder.tvTicket
								.setText("剩余  " + info.getLeafCount());// 门票
						holder.tvFull.setVisibility(View.GONE);// 结束
					}
				}
			} else {
				holder.tvTicket.setVisibility(View.GONE);// 门票
				holder.tvFull.setText("已下架");// 结束
				holder.tvFull.setVisibility(View.VISIBLE);
			}
			
			// Repeats the store-id visibility check and also attaches a listener capturing this
			// row's info, so a recycled row opens the shop of the entry it now shows.
			if (info.getStoreid().isEmpty()) {
				holder.tvShop.setVisibility(View.GONE);// 商铺
			} else {
				holder.tvShop.setVisibility(View.VISIBLE);// 商铺
				holder.tvShop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {//进入商铺
						Bundle bundle = new Bundle();
						bundle.putString("shopId", info.getStoreid());// 店铺id
						IntentUtils.to(activity, ShopGoodsActivity.class, bundle);
					}
				});

			}
		}
		
		return convertView;
	}

	/**
	 * Views are cached here once per inflated row. tvShop's listener is replaced on each bind
	 * rather than stored.
	 */
	static class ViewHolder {
		RoundImageView avatar;//头像
		TextView tvName;//昵称
		TextView tvShop;//商铺
		TextView tvDesc;
		TextView tvLookNum;//浏览
		TextView tvTicket;//门票
		TextView tvFull;//满员
		RoundImageView ivImage;//图片
	}
}
