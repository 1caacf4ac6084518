/*
 * Goods grid over GoodsInfo, using the shop goods cell layout. Each cell loads getGoodsImgUrlOne()
 * through Glide and shows the name, the formatted price after "￥", and the sales as "已售" + count +
 * "份". Every field is rewritten on each bind, so recycled cells never keep an earlier item's
 * values.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.GoodsInfo;

import java.util.ArrayList;

/**
 * 搜索结果宫格：商品图片、名称、价格、销量（同店铺商品的格子）。
 */
public class SearchResultAdapter2 extends MyBaseAdapter {

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<GoodsInfo> mList;

	public SearchResultAdapter2(BaseActivity activity, ArrayList<GoodsInfo> list) {
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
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
		// The holder is created only when a new cell is inflated; a recycled convertView already
		// carries one in its tag.
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shop_goods, parent, false);
			holder = new Holder();
			holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvSoled = (TextView) convertView.findViewById(R.id.tv_soled);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GoodsInfo item = mList.get(position);
		Glide.with(mActivity).load(item.getGoodsImgUrlOne()).centerCrop()
				.placeholder(R.drawable.default_tea_large).into(holder.ivGoodsPic);
		holder.tvGoodsName.setText(item.getGoodsName());
		// Uses getGoodsPriceFormat(), so any price formatting comes from GoodsInfo rather than
		// from this adapter.
		holder.tvPrice.setText("￥" + item.getGoodsPriceFormat());
		// A sale count of 30 reads "已售30份".
		holder.tvSoled.setText("已售" + item.getSaleCount() + "份");
		return convertView;
	}

	private static class Holder {
		ImageView ivGoodsPic;
		TextView tvGoodsName;
		TextView tvPrice;
		TextView tvSoled;
	}
}
