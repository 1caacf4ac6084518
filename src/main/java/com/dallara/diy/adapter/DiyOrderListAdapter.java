/*
 * Binds a list of order rows, each a HashMap of fields read by string key, into two row layouts
 * chosen by the row's orderType, and wires each row's action buttons. getView picks Holder2 for
 * orderType "0" and Holder3 for any other value. Both share Holder, which shows status and prices,
 * shows only the buttons allowed for the orderStatus, and routes clicks to payment, reorder,
 * logistics, comment or confirm-receipt. Confirm-receipt posts the orderId to one of two endpoints
 * chosen by orderType. RecognizeHandler, on a GOOD reply, broadcasts a status change and opens the
 * comment page.
 */
package com.dallara.diy.adapter;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.diy.activity.DiyDoPayActivity;
import com.dallara.diy.activity.DiyGoodsCommentActivity;
import com.dallara.diy.activity.DiyLogisticsActivity;
import com.dallara.diy.activity.DiyPlaceOrderActivity;
import com.dallara.diy_teapot.activity.TeapotGoodsCommentActivity;
import com.dallara.diy_teapot.activity.TeapotLogisticsActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.StrUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**私人定制订单列表适配器*/
public class DiyOrderListAdapter extends MyBaseAdapter {
	/**
	 * The caller's list is stored as is, not copied, so the caller's later edits show up once the
	 * adapter is refreshed; every row must carry at least orderType and orderStatus.
	 */
	private ArrayList<HashMap> mList;
	private LayoutInflater mInflater;
	/**
	 * Used for inflating, string resources, toasts, progress dialogs, Glide loads and starting
	 * other activities.
	 */
	private BaseActivity mActivity;

	public DiyOrderListAdapter(BaseActivity activity, ArrayList<HashMap> list) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mList = list;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so ListView keeps a separate recycle
		// pool per layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Compares orderType as a string. "0" maps to type 0 and any other value, such as "1", to
		// type 1; a row with no orderType throws here.
		return mList.get(position).get("orderType").equals("0") ? 0 : 1;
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
		// ListView only hands back a convertView of the same view type, so the cast of the tag to
		// Holder2 or Holder3 below matches the layout it was inflated from.
		if(getItemViewType(position) == 0) {
			Holder2 holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_diy_order, parent, false);
				holder = new Holder2();
				convertView.setTag(holder);
				holder.findViews(convertView);
			} else {
				holder = (Holder2) convertView.getTag();
			}
			// Rebinding on every call, recycled or new, replaces all text, images and button
			// visibility left from the row the view showed before.
			holder.setData(mList.get(position));
		} else {
			Holder3 holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_teapot_order, parent, false);
				holder = new Holder3();
				convertView.setTag(holder);
				holder.findViews(convertView);
			} else {
				holder = (Holder3) convertView.getTag();
			}
			holder.setData(mList.get(position));
		}
		return convertView;
	}

	/**确认收货*/
	private void recognizeReceive(HashMap info) {
		JSONObject jObject = new JSONObject();
		try {
			// The same JSON body of just orderId goes to both endpoints; only the URL differs by
			// orderType.
			jObject.put("orderId", info.get("orderId").toString());
			// The handler keeps the row map so that after a successful receipt it can open the
			// comment page with that row's fields.
			if(info.get("orderType").equals("0")) //私人定制订单
				AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=recvDiyOrder", jObject.toString(), new RecognizeHandler(this, info));
			else //茗壶定制
				AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=recvDiyOrder", jObject.toString(), new RecognizeHandler(this, info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**跳转到物流查询页面*/
	private void toLogisticsInquire(HashMap model) {
		// Type "0" rows carry synPicUrl, sceneOrderName and teaName, while other rows carry
		// goodsImgUrl, goodsName, craftsmanName and cycleTime. Each key read here must be present,
		// or toString throws.
		if(model.get("orderType").equals("0")) {
			Intent logisticsIntent = new Intent(mActivity, DiyLogisticsActivity.class);
			logisticsIntent.putExtra("expressName", model.get("expressCompany").toString());
			logisticsIntent.putExtra("expressCode", model.get("expressNo").toString());
			logisticsIntent.putExtra("teaName", model.get("teaName").toString());
			logisticsIntent.putExtra("picUrl", model.get("synPicUrl").toString());
			logisticsIntent.putExtra("productName", model.get("sceneOrderName").toString());
			logisticsIntent.putExtra("price", model.get("goodsPrice").toString());
			logisticsIntent.putExtra("count", model.get("buyCount").toString());
			mActivity.startActivity(logisticsIntent);
		} else {
			TeapotLogisticsActivity.intoActivity(mActivity,
					model.get("expressCompany").toString(),
					model.get("expressNo").toString(),
					model.get("goodsImgUrl").toString(),
					model.get("goodsName").toString(),
					model.get("goodsPrice").toString(),
					model.get("buyCount").toString(),
					model.get("craftsmanName").toString(),
					model.get("cycleTime").toString());
		}
	}

	/**跳转到评价页面*/
	private void toCommentPage(HashMap info) {
		// Uses the same per-type keys as toLogisticsInquire, plus orderId, which the comment
		// screen needs to tie the review to the order.
		if(info.get("orderType").equals("0")) {
			Intent intent = new Intent(mActivity, DiyGoodsCommentActivity.class);
			intent.putExtra("order_id", info.get("orderId").toString());
			intent.putExtra("product_pic", info.get("synPicUrl").toString());
			intent.putExtra("product_name", info.get("sceneOrderName").toString());
			intent.putExtra("tea_name", info.get("teaName").toString());
			intent.putExtra("product_price", info.get("goodsPrice").toString());
			intent.putExtra("buy_count", info.get("buyCount").toString());
			mActivity.startActivity(intent);
		} else {
			TeapotGoodsCommentActivity.intoActivity(mActivity,
					info.get("orderId").toString(),
					info.get("goodsImgUrl").toString(),
					info.get("goodsName").toString(),
					info.get("goodsPrice").toString(),
					info.get("buyCount").toString(),
					info.get("craftsmanName").toString(),
					info.get("cycleTime").toString());
		}
	}

	/**确认收货之后，需做一部分数据更新，再去写评论*/
	private static class RecognizeHandler extends NetHandler {
		/**
		 * A SoftReference keeps the pending request from holding the adapter strongly. Every
		 * callback checks get() and quietly does nothing once it has been cleared.
		 */
		private SoftReference<DiyOrderListAdapter> mRef;
		private HashMap mModel;

		public RecognizeHandler(DiyOrderListAdapter act, HashMap model) {
			this.mRef = new SoftReference<>(act);
			this.mModel = model;
		}

		@Override
		public void netNull() {
			if(mRef.get() != null)
				mRef.get().mActivity.showToast(R.string.no_net);
		}

		@Override
		public void netStart() {
			// Shows the progress dialog that netFinish removes.
			if(mRef.get() != null)
				mRef.get().mActivity.showProgressDialog(R.string.is_submitting);
		}

		@Override
		public void netSuccess(Message msg) {
			if(mRef.get() != null) {
				BaseActivity act = mRef.get().mActivity;
				try {
					// msg.obj is expected to be the raw response text; a non-JSON body, or a
					// missing code or content key, lands in the JSONException branch.
					JSONObject jObject = new JSONObject((String) msg.obj);
					if(jObject.getString("code").equals("GOOD")) {
						act.showToast(R.string.submit_success);
						SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						// Status 4 is the value setOperations treats as completed, so synced
						// screens can show the comment and logistics buttons for it.
						bundle.add("key_order_new_status", 4);
						MyActivityManager.getInstance().sync(bundle);
						//跳转到评论界面
						mRef.get().toCommentPage(mModel);
					} else
						act.showToast(jObject.getString("content"));
				} catch (JSONException e) {
					act.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void netFailure() {
			if(mRef.get() != null)
				mRef.get().mActivity.showToast(R.string.unknown_error);
		}

		@Override
		public void netFinish() {
			if(mRef.get() != null)
				mRef.get().mActivity.removeProgressDialog();
		}
	}

	/**
	 * Shared row holder for both layouts. item is replaced on each bind, and the single listener
	 * reads it at click time, so a recycled view always acts on the row it currently shows.
	 */
	class Holder {
		
		TextView tv_order_state;
		ImageView iv_product_pic;
		TextView tv_price;
		TextView tv_count;
		TextView tv_product_name;
		TextView tv_total_price;
		TextView tv_left_time;
		TextView tv_to_pay;
		TextView tv_to_comment;
		TextView tv_logistics_inquire;
		TextView tv_buy_again;
		TextView tv_recognize_receive;
		HashMap item;
		View.OnClickListener mListener;
		
		void findViews(View convertView) {
			tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
			iv_product_pic = (ImageView) convertView.findViewById(R.id.iv_product_pic);
			tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
			tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			tv_left_time = (TextView) convertView.findViewById(R.id.tv_left_time);
			tv_to_comment = (TextView) convertView.findViewById(R.id.tv_to_comment);
			tv_logistics_inquire = (TextView) convertView.findViewById(R.id.tv_logistics_inquire);
			tv_buy_again = (TextView) convertView.findViewById(R.id.tv_buy_again);
			tv_to_pay = (TextView) convertView.findViewById(R.id.tv_to_pay);
			tv_recognize_receive = (TextView) convertView.findViewById(R.id.tv_recognize_receive);
		}
		
		void setData(HashMap info) {
			item = info;
			// orderStatus goes through toString here but is compared with equals("0") to
			// equals("5") in setOperations, so it must be stored as a String for the buttons to
			// change.
			tv_order_state.setText(StrUtil.getStateStr(item.get("orderStatus").toString()));
			tv_price.setText("￥" + item.get("goodsPrice"));
			tv_count.setText("x" + item.get("buyCount"));
			// payPrice fills the placeholder in the total_price_structure string resource.
			tv_total_price.setText(mActivity.getString
					(R.string.total_price_structure, item.get("payPrice").toString()));
			// setOperations runs before setListeners, and the listener only reads item at click
			// time, so the order between them does not change what a click does.
			setOperations();
			setListeners();
		}

		void setOperations() {
			// Every branch sets all six controls, because a recycled view keeps the visibility
			// from its last row. A status outside "0" to "5" changes none of them.
			if(item.get("orderStatus").equals("0")) { //已取消
				tv_left_time.setVisibility(View.GONE);
				tv_to_pay.setVisibility(View.GONE);
				tv_to_comment.setVisibility(View.GONE);
				tv_logistics_inquire.setVisibility(View.GONE);
				tv_buy_again.setVisibility(View.GONE);
				tv_recognize_receive.setVisibility(View.GONE);
			} else if(item.get("orderStatus").equals("1")) { //待支付
				tv_left_time.setVisibility(View.VISIBLE);
				tv_left_time.setText(mActivity.getString(R.string.left_time_to_pay,
						StrUtil.leftPayTime(Integer.parseInt(item.get("remainPayTime").toString()))));
				tv_to_pay.setVisibility(View.VISIBLE);
				tv_to_comment.setVisibility(View.GONE);
				tv_logistics_inquire.setVisibility(View.GONE);
				tv_buy_again.setVisibility(View.GONE);
				tv_recognize_receive.setVisibility(View.GONE);
			} else if(item.get("orderStatus").equals("2")) { //待发货
				tv_left_time.setVisibility(View.GONE);
				tv_to_pay.setVisibility(View.GONE);
				tv_to_comment.setVisibility(View.GONE);
				tv_logistics_inquire.setVisibility(View.GONE);
				tv_buy_again.setVisibility(View.GONE);
				tv_recognize_receive.setVisibility(View.GONE);
			} else if(item.get("orderStatus").equals("3")) { //待收货
				tv_left_time.setVisibility(View.GONE);
				tv_to_pay.setVisibility(View.GONE);
				tv_to_comment.setVisibility(View.GONE);
				tv_logistics_inquire.setVisibility(View.VISIBLE);
				tv_buy_again.setVisibility(View.GONE);
				tv_recognize_receive.setVisibility(View.VISIBLE);
			} else if(item.get("orderStatus").equals("4")) { //已完成
				tv_left_time.setVisibility(View.GONE);
				tv_to_pay.setVisibility(View.GONE);
				tv_to_comment.setVisibility(View.VISIBLE);
				tv_logistics_inquire.setVisibility(View.VISIBLE);
				// Buy-again is hidden for orderType "1" or goodsState "0" and shown for goodsState
				// "1". For example, orderType "0" with goodsState "1" shows it. Any other
				// goodsState leaves the previous visibility.
				if(item.get("orderType").equals("1") || item.get("goodsState").equals("0"))
					tv_buy_again.setVisibility(View.GONE);
				else if(item.get("goodsState").equals("1"))
					tv_buy_again.setVisibility(View.VISIBLE);
				tv_recognize_receive.setVisibility(View.GONE);
			} else if(item.get("orderStatus").equals("5")) { //退货中
				tv_left_time.setVisibility(View.GONE);
				tv_to_pay.setVisibility(View.GONE);
				tv_to_comment.setVisibility(View.GONE);
				tv_logistics_inquire.setVisibility(View.VISIBLE);
				if(item.get("orderType").equals("1") || item.get("goodsState").equals("0"))
					tv_buy_again.setVisibility(View.GONE);
				else if(item.get("goodsState").equals("1"))
					tv_buy_again.setVisibility(View.VISIBLE);
				tv_recognize_receive.setVisibility(View.GONE);
			}
		}

		void setListeners() {
			// The listener is created and attached once per holder. Later binds only swap item,
			// which the listener reads on each click.
			if(mListener == null) {
				mListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.tv_logistics_inquire:
								toLogisticsInquire(item);
								break;
							case R.id.tv_to_comment:
								toCommentPage(item);
								break;
							case R.id.tv_buy_again:
								Intent buyIntent = new Intent(mActivity, DiyPlaceOrderActivity.class);
								buyIntent.putExtra("orderId", item.get("orderId").toString());
								mActivity.startActivity(buyIntent);
								break;
							case R.id.tv_to_pay:
								Intent payIntent = new Intent(mActivity, DiyDoPayActivity.class);
								payIntent.putExtra("orderId", item.get("orderId").toString());
								// The raw remainPayTime is passed as an int, the same value the
								// countdown text was built from.
								payIntent.putExtra("remainPayTime", Integer.parseInt(item.get("remainPayTime").toString()));
								//支付方式
								if(item.get("orderType").equals("1"))
									payIntent.putExtra("type", 1);
								mActivity.startActivity(payIntent);
								break;
							case R.id.tv_recognize_receive:
								recognizeReceive(item);
								break;
						}
					}
				};
				
				tv_buy_again.setOnClickListener(mListener);
				tv_logistics_inquire.setOnClickListener(mListener);
				tv_to_pay.setOnClickListener(mListener);
				tv_to_comment.setOnClickListener(mListener);
				tv_recognize_receive.setOnClickListener(mListener);
			}
		}
	}
	
	/**类型2*/
	class Holder2 extends Holder {
		
		TextView tv_tea_name;
		
		@Override
		void findViews(View convertView) {
			// The base class must find its views first, since its setData touches them all.
			super.findViews(convertView);
			tv_tea_name = (TextView) convertView.findViewById(R.id.tv_tea_name);
		}
		
		@Override
		void setData(HashMap info) {
			super.setData(info);
			// Glide takes the activity as context and loads into the recycled ImageView, so the
			// new row's picture replaces the old one.
			Glide.with(mActivity).load(item.get("synPicUrl").toString()).fitCenter().into(iv_product_pic);
			tv_product_name.setText(item.get("sceneOrderName").toString());
			tv_tea_name.setText(item.get("teaName").toString());
		}
	}

	/**类型3*/
	class Holder3 extends Holder {
		
		ImageView ivSellerHead;
		TextView tvSellerName;
		TextView tvArtisan;
		TextView tvTime;
		TextView tvDiyOptions;
		TextView tvDiyExtraCost;
		
		@Override
		void findViews(View convertView) {
			super.findViews(convertView);
			ivSellerHead = (ImageView) convertView.findViewById(R.id.iv_seller_head);
			tvSellerName = (TextView) convertView.findViewById(R.id.tv_seller_name);
			tvArtisan = (TextView) convertView.findViewById(R.id.tv_artisan);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvDiyOptions = (TextView) convertView.findViewById(R.id.tv_diy_options);
			tvDiyExtraCost = (TextView) convertView.findViewById(R.id.tv_diy_extra_cost);
		}
		
		@Override
		void setData(HashMap info) {
			super.setData(info);
			// The product and buyer images are loaded by two separate Glide requests into two
			// different ImageViews.
			Glide.with(mActivity).load(item.get("goodsImgUrl").toString()).fitCenter().into(iv_product_pic);
			tv_product_name.setText(item.get("goodsName").toString());
			Glide.with(mActivity).load(item.get("buyerHeadUrl").toString()).fitCenter().into(ivSellerHead);
			// buyerHeadUrl and buyerName are shown in the views whose ids name the seller.
			tvSellerName.setText(item.get("buyerName").toString());
			tvArtisan.setText("匠人：" + item.get("craftsmanName").toString());
			// cycleTime is shown as read, with a prefix and a day-unit suffix; no number is
			// parsed.
			tvTime.setText("周期：" + item.get("cycleTime").toString() + "天");
			// show1 is displayed as given, and extraPrice gets the currency sign that tv_price
			// also uses.
			tvDiyOptions.setText(item.get("show1").toString());
			tvDiyExtraCost.setText("￥" + item.get("extraPrice").toString());
		}
	}
}
