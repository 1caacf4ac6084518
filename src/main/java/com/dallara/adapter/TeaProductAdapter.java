/*
 * Binds a list of product outlines to recycled rows of an item_tea_product layout, caching each
 * row's child views in a Holder kept as the row view's tag. For each position getView writes the
 * seller name, distance, name, price, stock, view count and time, then picks a status badge. The
 * product picture comes from the first entry of the product's picture list, loaded as a thumbnail
 * through the shared ImageLoader. The default drawable is shown instead when the inherited
 * useDefaultPic flag is set or the product has no pictures. The list is kept by reference, so a
 * caller that changes it must notify the adapter.
 */
package com.dallara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ProductOutlineInfo;
import com.dallara.image.ImageLoader;
import com.dallara.image.ImgViewKeeper;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.StrUtil;

import java.util.List;

/**
 * 商品列表的adapter，适配器 
 */
public class TeaProductAdapter extends MyBaseAdapter{
	
	private List<ProductOutlineInfo> mList;
	private LayoutInflater mInflater;
	/**
	 * Passed unchanged to every ImageLoader.loadImage call made from getView.
	 */
	private ImgViewKeeper mKeeper;

	public TeaProductAdapter(Context context, List<ProductOutlineInfo> list, ImgViewKeeper keeper) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		mKeeper = keeper;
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
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated only when the ListView has no recycled view to offer. attachToRoot
		// is false because the ListView adds the row itself. Each findViewById then runs once per
		// row view rather than once per bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tea_product, parent, false);
			holder = new Holder();
			holder.tvSeller = (TextView) convertView.findViewById(R.id.tv_seller);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_tea_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
			holder.tvStock = (TextView) convertView.findViewById(R.id.tv_product_stock);
			holder.tvSeeCount = (TextView) convertView.findViewById(R.id.tv_see_count);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_product_time);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_product);
			
			holder.ivProductTag = (ImageView) convertView.findViewById(R.id.iv_product_tag);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps the previous item's content, so every view in the holder has to
			// be set again below.
			holder = (Holder) convertView.getTag();
		}
		
		ProductOutlineInfo outlineInfo = mList.get(position);
		
		// The seller text comes from FriendNoteUtil.getNote, which is given both the member id and
		// the nickname.
		holder.tvSeller.setText(FriendNoteUtil.getNote(outlineInfo.getMemberId(), outlineInfo.getMemberNickName()));
		holder.tvDistance.setText(StrUtil.formatTeaDistance(outlineInfo.getDistance()));
		holder.tvProductName.setText(outlineInfo.getProductName());
		holder.tvPrice.setText(outlineInfo.getProductPrice() + outlineInfo.getPriceUnit());
		holder.tvStock.setText(outlineInfo.getProductWeight() + outlineInfo.getWeightUnit()); 
		// A count of 35 is shown as "35次查看".
		holder.tvSeeCount.setText(outlineInfo.getLookNum() + "次查看");
		holder.tvTime.setText(StrUtil.formatTeaPublishTime(outlineInfo.getUpdateTime()));
		
		//设置商品状态贴标
		if (outlineInfo.getProductTag().equals("新茶")){
			
			holder.ivProductTag.setImageResource(R.drawable.flag_new);
		
		}else if(outlineInfo.getProductTag().equals("促销")){
			
			holder.ivProductTag.setImageResource(R.drawable.flag_promotion);
			
		}else{
			
			// Any tag other than the two above clears the badge, so a recycled row does not keep
			// the previous item's badge.
			holder.ivProductTag.setImageBitmap(null);
		}
	
		
		// The flag is set through setUseDefaultPic, for example by a fragment under memory
		// pressure. While it is set, no picture is requested.
		if(useDefaultPic){
			holder.ivPic.setImageResource(R.drawable.default_tea_product);
		}else{
			
			// A null or empty picture list falls back to the same default drawable.
			if(mList.get(position).getPicList()==null||mList.get(position).getPicList().size()==0){
				holder.ivPic.setImageResource(R.drawable.default_tea_product);
			}else{
				String sharePeoplePicUrl = mList.get(position).getPicList().get(0).getPicCotentContract();
				// Only the first picture is requested, as a "thumbnail", with the default drawable
				// passed in as the fallback image.
				ImageLoader.getInstance().loadImage(sharePeoplePicUrl, "thumbnail", holder.ivPic, R.drawable.default_tea_product, mKeeper);

			}
		
		}
		
		
		return convertView;
	}

	/**
	 * Holds the row's child views once they are found, so rebinding a recycled row costs no
	 * lookups.
	 */
	private class Holder {
		
		TextView tvSeller;
		TextView tvDistance;
		TextView tvProductName;
		TextView tvPrice;
		TextView tvStock;
		TextView tvSeeCount;
		TextView tvTime;
		ImageView ivPic;
		
		ImageView ivProductTag;
	}
	
}
