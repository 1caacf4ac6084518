/*
 * Binds a list of TeaMeetListInfo entries to recycled item_meet rows. getView inflates a row only
 * when no recycled view is supplied, caches its child views in a ViewHolder kept as the row's tag,
 * and then refills every field on each call. Avatar and cover image load through Glide. A status
 * label comes from the delete flag, a time comparison and the remaining count. A shop label, shown
 * only when a store id exists, opens ShopGoodsActivity. The caller's list is kept by reference, so
 * getCount and getView follow later changes to it.
 */
package com.dallara.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norveren.activity.R;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.TeaMeetListInfo;
import com.dallara.util.GlideRoundTransform;
import com.dallara.util.IntentUtils;
import com.dallara.util.StrUtil;
import com.dallara.widget.RatioImageView;
import com.dallara.widget.RoundImageView;

import java.util.List;

public class TeaMeetAdapter extends MyBaseAdapter {
	private LayoutInflater inflater;
	private List<TeaMeetListInfo> mList;
	/**
	 * Serves both as the Glide context and as the starting screen when a shop link is followed.
	 */
	private BaseActivity activity;

	public TeaMeetAdapter(List<TeaMeetListInfo> list, BaseActivity mActivity) {
		activity = mActivity;
		mList = list;
		inflater = LayoutInflater.from(mActivity);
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
		// Ids are plain positions, so an entry's id shifts when entries before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the layout params resolve against the
			// list without adding the row to it, as a list item requires.
			convertView = inflater.inflate(R.layout.item_meet, parent, false);
			holder = new ViewHolder();
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.iv_avatar);// 头像
			// These widget settings and the 1.5f ratio below are applied once at inflation; a
			// recycled row keeps them, so the reuse branch does not repeat them.
			holder.avatar.setType(0);
			holder.avatar.setProportion(1.0f);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvShop = (TextView) convertView.findViewById(R.id.tv_shop);// 商铺
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tvLookNum = (TextView) convertView
					.findViewById(R.id.tv_lookNum);// 浏览
			holder.tvTicket = (TextView) convertView
					.findViewById(R.id.tv_ticket);// 门票
			holder.tvFull = (TextView) convertView.findViewById(R.id.tv_full);// 结束，满员
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_address);// 地址
			holder.image = (RatioImageView) convertView
					.findViewById(R.id.iv_image);// 图片
			holder.image.setAspectRatio(1.5f);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			final TeaMeetListInfo info = mList.get(position);
			// Glide.with(activity) ties each load to the activity's lifecycle, and a new load into
			// a recycled view replaces the one still pending for its previous entry.
			Glide.with(activity).load(info.getHeadUrl())
					.into(holder.avatar);// 头像
			// The cover is decoded as a bitmap, center-cropped, cached on disk, rounded by
			// GlideRoundTransform with 12.0f, and shows the default image until it arrives.
			Glide.with(activity).load(info.getImgUrl()).asBitmap()
					.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.default_tea_large)
					.transform(new GlideRoundTransform(activity, 12.0f))
					.into(holder.image);// 图片
			holder.tvName.setText(info.getNickName());// 昵称
			holder.tvAddress.setText(info.getBriefAddress());// 地址
			if (info.getStoreid().isEmpty()) {
				holder.tvShop.setVisibility(View.GONE);// 商铺
			} else {
				holder.tvShop.setVisibility(View.VISIBLE);// 商铺
				// A new listener is set on each bind and captures this row's info, so a recycled
				// row opens the shop of the entry now shown.
				holder.tvShop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {//进入商铺
						Bundle bundle = new Bundle();
						bundle.putString("shopId", info.getStoreid());// 店铺id
						IntentUtils.to(activity, ShopGoodsActivity.class, bundle);
					}
				});
			}
			holder.tvDesc.setText(info.getTitle());// 标题
			holder.tvLookNum.setText("浏览  " + info.getLookNum());// 浏览
			// The flag takes precedence over time, then time over stock. Every branch sets the
			// visibility of both tvTicket and tvFull, because a recycled row still carries the
			// previous entry's state. For example, flag "1", compare false and leafCount "3" show
			// "门票仅剩  3" and hide tvFull.
			if (info.getIs_delete().equals("1")) {//如果没下架
				// When StrUtil.compare returns true for the current time against the start time,
				// the meet shows as ended, whatever tickets remain.
				if (StrUtil.compare(info.getNowTime(), info.getStartTime())) {
					holder.tvFull.setText("已结束");// 结束
					holder.tvFull.setVisibility(View.VISIBLE);
					holder.tvTicket.setVisibility(View.GONE);// 门票
				} else {
					// Only the exact string "0" counts as full. Any other value is shown as the
					// remaining count.
					if (info.getLeafCount().equals("0")) {
						holder.tvTicket.setVisibility(View.GONE);// 门票
						holder.tvFull.setText("已满员");// 结束
						holder.tvFull.setVisibility(View.VISIBLE);
					} else {
						holder.tvTicket.setVisibility(View.VISIBLE);
						holder.tvTicket
								.setText("门票仅剩  " + info.getLeafCount());// 门票
						holder.tvFull.setVisibility(View.GONE);// 结束
					}
				}
			} else {
				holder.tvTicket.setVisibility(View.GONE);// 门票
				holder.tvFull.setText("已下架");// 结束
				holder.tvFull.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views looked up once at inflation, so later binds skip findViewById.
	 */
	static class ViewHolder {
		RoundImageView avatar;
		TextView tvName;//名称
		TextView tvShop;//店铺
		TextView tvDesc;//内容描述
		TextView tvLookNum;//浏览
		TextView tvAddress;//地址显示
		TextView tvTicket;//门票
		TextView tvFull;// 结束，满员
		RatioImageView image;//图片
	}
}
