/*
 * Shows pre-purchase offers. Each row has the seller's avatar and name, the publish time, the
 * product name, up to three thumbnails, the price and market price, a status badge, and a progress
 * bar with remaining and total copies. A row is inflated once and its views are cached in a Holder
 * set as its tag, and every bind refills all of them from the PrePurchaseProduct at that position.
 * Thumbnails past the third are ignored, and the badge takes one of three looks depending on the
 * left-days and remaining-count strings.
 */
package com.dallara.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.PrePurchaseProduct;
import com.dallara.util.StrUtil;
import com.dallara.widget.PrePurchaseProgressView;

import java.util.ArrayList;

public class PrePurchaseAdapter extends MyBaseAdapter {

	private BaseActivity mActivity;
	private ArrayList<PrePurchaseProduct> mList;
	private LayoutInflater mInflater;
	
	public PrePurchaseAdapter(BaseActivity activity,ArrayList<PrePurchaseProduct> list){
		mActivity	=	activity;
		mInflater	=	LayoutInflater.from(mActivity);
		mList		=	list;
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
	
	class Holder{
		ImageView			iv_head;
		TextView			tv_seller_name;
		TextView			tv_date;
		TextView			tv_product_name;
		LinearLayout		ll_product_pics;
		ImageView			iv_Product_Pics[];
		TextView			tv_product_introduce;
		TextView			tv_price;
		TextView			tv_market_price;
		TextView			tv_left_days;
		PrePurchaseProgressView		view_progress;
		TextView			tv_copies;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final PrePurchaseProduct item	=	mList.get(position);
		if(null == convertView){
			convertView	=	mInflater.inflate(R.layout.item_pre_purchase, parent, false);
			holder	=	new Holder();
			holder.iv_head				=	(ImageView)convertView.findViewById(R.id.iv_head);
			holder.tv_seller_name		=	(TextView)convertView.findViewById(R.id.tv_seller_name);
			holder.tv_date				=	(TextView)convertView.findViewById(R.id.tv_date);
			holder.tv_product_name		=	(TextView)convertView.findViewById(R.id.tv_product_name);
			holder.ll_product_pics		=	(LinearLayout)convertView.findViewById(R.id.ll_product_pics);
			// Three fixed slots; the thumbnail loops below rely on this array having exactly three
			// entries.
			holder.iv_Product_Pics		=	new ImageView[]{
													(ImageView)convertView.findViewById(R.id.iv_product_pic_0),
													(ImageView)convertView.findViewById(R.id.iv_product_pic_1),
													(ImageView)convertView.findViewById(R.id.iv_product_pic_2)};
			holder.tv_product_introduce	=	(TextView)convertView.findViewById(R.id.tv_product_introduce);
			holder.tv_price				=	(TextView)convertView.findViewById(R.id.tv_price);
			holder.tv_market_price		=	(TextView)convertView.findViewById(R.id.tv_market_price);
			// Strike-through is added to the existing paint flags once per inflated row and stays
			// set when the row is reused, so binds never need to set it again.
			holder.tv_market_price.setPaintFlags(holder.tv_market_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
			holder.tv_left_days			=	(TextView)convertView.findViewById(R.id.tv_left_days);
			holder.view_progress		=	(PrePurchaseProgressView)convertView.findViewById(R.id.view_progress);
			holder.tv_copies			=	(TextView)convertView.findViewById(R.id.tv_copies);
			convertView.setTag(holder);
		}
		else{
			holder	=	(Holder)convertView.getTag();
		}
		
		Glide.with(mActivity).load(item.getHeadImageUrl()).centerCrop().placeholder(R.drawable.default_head_round).into(holder.iv_head);
		 
		ArrayList<String> productList = item.getThumbnailUrls();
		
		// Caps the shown thumbnails at three: five URLs give a count of 3, and two URLs give 2.
		int count = 0;
		if(productList.size() >=3){
			count =3 ;
		}else{
			count =productList.size();
		}
		// With no thumbnails the whole strip is hidden, and the single image views are left as
		// they were since none of them can be seen.
		if(0 == count){
			holder.ll_product_pics.setVisibility(View.GONE);
		}else{
			holder.ll_product_pics.setVisibility(View.VISIBLE);
			int i;
			for(i = 0 ; i<count;i++){
				holder.iv_Product_Pics[i].setVisibility(View.VISIBLE);
				Glide.with(mActivity).load(productList.get(i)).centerCrop().placeholder(R.drawable.default_tea_product).into(holder.iv_Product_Pics[i]);
			}
			// Unused slots become INVISIBLE rather than GONE, so the shown pictures keep their
			// places and sizes. With one URL, slots 1 and 2 are blanked.
			for(i= count ; i<3; i++){
				holder.iv_Product_Pics[i].setVisibility(View.INVISIBLE);
			}
		}
		
		holder.tv_seller_name.setText(item.getNickName());
		holder.tv_date.setText(StrUtil.formatTeaPublishTime(item.getReleaseTime()));
		holder.tv_product_name.setText(item.getGoodsName());
		holder.tv_product_introduce.setText(item.getGoodsDes());
		// Both prices use the same price string resource; only the market price is struck through.
		holder.tv_price.setText(mActivity.getString(R.string.price, item.getGoodsPrice()));
		holder.tv_market_price.setText(mActivity.getString(R.string.price, item.getMarketPrice()));
		
		final String leftDays = item.getLeftDays();
		
		// "-1" selects the not-yet-started badge, while "0" days left or "0" copies remaining
		// selects the ended badge. Any other value shows the brown badge with the day count. Every
		// branch sets the background, text and color, so a recycled row carries nothing over.
		if(leftDays.equals("-1")){
			holder.tv_left_days.setBackgroundResource(R.drawable.shape_gray_has_corner);
			holder.tv_left_days.setText(R.string.pre_purchase_will_start);
			holder.tv_left_days.setTextColor(mActivity.getResources().getColor(R.color.text_gray_2));
		}else if(leftDays.equals("0") || item.getRemainCount().equals("0")){
			holder.tv_left_days.setBackgroundResource(R.drawable.shape_gray_has_corner);
			holder.tv_left_days.setText(R.string.pre_purchase_already_end);
			holder.tv_left_days.setTextColor(mActivity.getResources().getColor(R.color.text_gray_2));
		}else{
			holder.tv_left_days.setBackgroundResource(R.drawable.shape_brown_has_corner);
			holder.tv_left_days.setText(mActivity.getString(R.string.left_days, leftDays));
			holder.tv_left_days.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
		
		// The progress value is passed through as the product reports it; the copies line formats
		// the remaining count first, then the total.
		holder.view_progress.setProgress(item.getProgress());
		holder.tv_copies.setText(mActivity.getString(R.string.pre_purchase_copies, item.getRemainCount(),item.getTotalCount()));
		return convertView;
	}

}
