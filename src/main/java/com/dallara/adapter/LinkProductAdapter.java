/*
 * Lists products that can be linked, each row showing the product name and a category label, with
 * selected products drawn with a filled label style. getView caches the two text views in a
 * ViewHolder. It rebinds the name, label text and label colors on every call, so recycled rows
 * carry nothing over.
 */
package com.dallara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.LinkProductInfo;

import java.util.List;

public class LinkProductAdapter extends MyBaseAdapter {
	private BaseActivity mActivity;
	private List<LinkProductInfo> mList;
	private LayoutInflater mInflater;

	public LinkProductAdapter(BaseActivity act, List<LinkProductInfo> list) {
		this.mActivity = act;
		mInflater = act.getLayoutInflater();
		this.mList = list;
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

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_product_for_topic, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_tea_category = (TextView) convertView.findViewById(R.id.tv_tea_category);
			viewHolder.tv_tea_name = (TextView) convertView.findViewById(R.id.tv_tea_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LinkProductInfo linkProduct = mList.get(position);
		viewHolder.tv_tea_name.setText(linkProduct.getName());
		// Type codes map to labels: "0" trial, "2" work hospitality, "3" gift, "4" shop treasure.
		// Other codes clear the label.
		String category = linkProduct.getGoodsType();
		// equals is called on the goods type itself, so the value must be non-null; code "1" is
		// not mapped, so e.g. "1" shows an empty label.
		if (category.equals("0")) {
			viewHolder.tv_tea_category.setText("试喝");
		} else if (category.equals("2")) {
			viewHolder.tv_tea_category.setText("工作招待");
		} else if (category.equals("3")) {
			viewHolder.tv_tea_category.setText("礼品");
		} else if (category.equals("4")) {
			viewHolder.tv_tea_category.setText("镇店之宝");
		} else {
			viewHolder.tv_tea_category.setText("");
		}
		if (linkProduct.isSelected()) {// 判断该商品是否已被选中
			// Selected shows white text on shape_green5, unselected shows text_green_2 on
			// shape_green4; both branches set text color and background so a recycled row never
			// keeps the other state.
			viewHolder.tv_tea_category.setTextColor(mActivity.getResources().getColor(R.color.white));
			viewHolder.tv_tea_category.setBackgroundResource(R.drawable.shape_green5);
		} else {
			viewHolder.tv_tea_category.setTextColor(mActivity.getResources().getColor(R.color.text_green_2));
			viewHolder.tv_tea_category.setBackgroundResource(R.drawable.shape_green4);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_tea_name;// 茶叶名称
		TextView tv_tea_category;// 茶叶种类
	}

}
