/*
 * Search result grid over PrePurchaseProduct. Each cell loads getOneProductPic() with Glide over a
 * large default drawable and shows the goods name and the price prefixed "￥". Cell views sit in a
 * Holder stored in the tag, and every bind rewrites all three, so recycled cells show only the
 * current item.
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
import com.dallara.entity.PrePurchaseProduct;

import java.util.ArrayList;

/**
 * 搜索结果宫格：商品图片、名称、价格。
 */
public class SearchResultAdapter extends MyBaseAdapter {

	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<PrePurchaseProduct> mList;

	public SearchResultAdapter(BaseActivity activity, ArrayList<PrePurchaseProduct> list) {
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
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_result, parent, false);
			holder = new Holder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PrePurchaseProduct item = mList.get(position);
		Glide.with(mActivity).load(item.getOneProductPic()).centerCrop()
				.placeholder(R.drawable.default_tea_large).into(holder.iv_pic);
		holder.tv_name.setText(item.getGoodsName());
		// The price is concatenated as returned, with no formatting here, so a price of 12.5 shows
		// "￥12.5".
		holder.tv_price.setText("￥" + item.getGoodsPrice());
		return convertView;
	}

	/**
	 * Created once per inflated cell; getView reads it back from the tag for recycled cells.
	 */
	private static class Holder {
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_price;
	}
}
