/*
 * Binds a list of OrderInfo records to rows of the order history screen. Each row gets product,
 * price and seller text, a product image loaded with Glide, and a set of action buttons chosen
 * from the order status string. Each row's Holder keeps one click listener that reads whichever
 * order was last bound to that row, so recycled rows launch the payment, logistics, comment or
 * repeat-purchase screen for the order they currently show. Confirming receipt first posts the
 * order id through recognizeReceive; on success it broadcasts the new status and then opens the
 * comment screen.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.DoPayActivity;
import com.dallara.activity.GoodsCommentActivity;
import com.dallara.activity.LogisticsInquireActivity;
import com.dallara.activity.PlaceOrderActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.OrderInfo;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.StrUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends MyBaseAdapter {
	
	/**
	 * Serves as context for inflation, Glide, string formatting and starting screens, and also
	 * shows the toasts and progress dialog of the receipt request.
	 */
	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the caller changes this list and must call
	 * notifyDataSetChanged for the rows to follow.
	 */
	private ArrayList<OrderInfo> mList;
	
	public OrderAdapter(BaseActivity mActivity,
			ArrayList<OrderInfo> mList) {
		super();
		this.mActivity = mActivity;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mList = mList;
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
		// The position doubles as the id, so ids stay stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
        // A row is inflated and its views looked up only once; the Holder stored as the tag lets
        // recycled rows skip every findViewById call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order_history, parent, false);
            holder = new Holder();
            holder.tv_seller_name = (TextView) convertView.findViewById(R.id.tv_seller_name);
            holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
            holder.tv_left_time = (TextView) convertView.findViewById(R.id.tv_left_time);
            holder.iv_product_pic = (ImageView) convertView.findViewById(R.id.iv_product_pic);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.tv_product_introduce = (TextView) convertView.findViewById(R.id.tv_product_introduce);
            holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.tv_to_comment = (TextView) convertView.findViewById(R.id.tv_to_comment);
            holder.tv_logistics_inquire = (TextView) convertView.findViewById(R.id.tv_logistics_inquire);
            holder.tv_buy_again = (TextView) convertView.findViewById(R.id.tv_buy_again);
            holder.tv_to_pay = (TextView) convertView.findViewById(R.id.tv_to_pay);
            holder.tv_recognize_receive = (TextView) convertView.findViewById(R.id.tv_recognize_receive);
            convertView.setTag(holder);
        }else {
        	holder = (Holder) convertView.getTag();
        }
        
        final OrderInfo info = mList.get(position);
        
        // The placeholder fills the image view while the product picture loads, so a recycled row
        // does not keep showing the previous order's picture meanwhile.
        Glide.with(mActivity).load(info.getGoodsImageUrl()).centerCrop()
        	.placeholder(R.drawable.default_tea_product).into(holder.iv_product_pic);
        holder.tv_seller_name.setText(info.getNickName());
        holder.tv_order_state.setText(StrUtil.getStateStr(info.getOrderStatus()));
        holder.tv_price.setText("￥" + info.getGoodsPrice());
        // Concatenating with "x" yields text, so setText shows the count rather than treating an
        // int as a resource id; a buy count of 3 shows "x3".
        holder.tv_count.setText("x" + info.getBuyCount());
        holder.tv_product_name.setText(info.getGoodsName());
        holder.tv_product_introduce.setText(info.getGoodsDes());
        // The total shows the pay price formatted by the total_price_structure resource; it is not
        // computed here from unit price and count.
        holder.tv_total_price.setText(mActivity.getString(R.string.total_price_structure,
        		info.getPayPrice()));
        // Each branch sets every conditional view explicitly, because a recycled row keeps the
        // visibility left by the order it showed before; status "0" hides them all.
        if (info.getOrderStatus().equals("0")) {
        	holder.tv_left_time.setVisibility(View.GONE);
        	holder.tv_to_pay.setVisibility(View.GONE);
        	holder.tv_to_comment.setVisibility(View.GONE);
        	holder.tv_logistics_inquire.setVisibility(View.GONE);
        	holder.tv_buy_again.setVisibility(View.GONE);
        	holder.tv_recognize_receive.setVisibility(View.GONE);
		}else if (info.getOrderStatus().equals("1")) {//没有付款没完成订单，有按钮喜欢付款
			holder.tv_left_time.setVisibility(View.VISIBLE);
			// The remaining pay time is inserted into the left_time_to_pay format, and this is the
			// only status that shows that text.
			holder.tv_left_time.setText(mActivity.getString(R.string.left_time_to_pay, info.getRemainPayTime()));
        	holder.tv_to_pay.setVisibility(View.VISIBLE);
        	holder.tv_to_comment.setVisibility(View.GONE);
        	holder.tv_logistics_inquire.setVisibility(View.GONE);
        	holder.tv_buy_again.setVisibility(View.GONE);
        	holder.tv_recognize_receive.setVisibility(View.GONE);
		}else if (info.getOrderStatus().equals("2")) {//已付款未发货，只显示左上角文字
			holder.tv_left_time.setVisibility(View.GONE);
        	holder.tv_to_pay.setVisibility(View.GONE);
        	holder.tv_to_comment.setVisibility(View.GONE);
        	holder.tv_logistics_inquire.setVisibility(View.GONE);
        	holder.tv_buy_again.setVisibility(View.GONE);
        	holder.tv_recognize_receive.setVisibility(View.GONE);
		}else if (info.getOrderStatus().equals("3")) {//已发货未收货，用物流按钮和确认收货按钮
			holder.tv_left_time.setVisibility(View.GONE);
        	holder.tv_to_pay.setVisibility(View.GONE);
        	holder.tv_to_comment.setVisibility(View.GONE);
        	holder.tv_logistics_inquire.setVisibility(View.VISIBLE);
        	holder.tv_buy_again.setVisibility(View.GONE);
        	holder.tv_recognize_receive.setVisibility(View.VISIBLE);
		}else if (info.getOrderStatus().equals("4")) {//交易成功，评论按钮一直有，判断还有没有购物车(goodsState)判断，有的话有再次购物
			holder.tv_left_time.setVisibility(View.GONE);
        	holder.tv_to_pay.setVisibility(View.GONE);
        	holder.tv_to_comment.setVisibility(View.VISIBLE);
        	holder.tv_logistics_inquire.setVisibility(View.VISIBLE);
        	// The repeat-purchase button depends on goodsState: 1 shows it and 0 hides it.
        	if (info.getGoodsState() == 0) {
        		holder.tv_buy_again.setVisibility(View.GONE);	
			}else if (info.getGoodsState() == 1) {
				holder.tv_buy_again.setVisibility(View.VISIBLE);
			}
        	holder.tv_recognize_receive.setVisibility(View.GONE);
		}else if (info.getOrderStatus().equals("5")) {//交易关闭，有物流按钮，根据goodsState判断再次购物
			holder.tv_left_time.setVisibility(View.GONE);
        	holder.tv_to_pay.setVisibility(View.GONE);
        	holder.tv_to_comment.setVisibility(View.GONE);
        	holder.tv_logistics_inquire.setVisibility(View.VISIBLE);
        	// Same goodsState rule as status "4", but without the comment button.
        	if (info.getGoodsState() == 0) {
        		holder.tv_buy_again.setVisibility(View.GONE);	
			}else if (info.getGoodsState() == 1) {
				holder.tv_buy_again.setVisibility(View.VISIBLE);
			}
        	holder.tv_recognize_receive.setVisibility(View.GONE);
		}
        // Runs on every bind, after the views are filled, so the shared listener acts on this
        // row's current order.
        holder.refreshListenTarget(info);
		return convertView;
	}
	
	/**
	 * Caches one row's views together with the order that row currently shows; a Holder lives as
	 * long as its row view.
	 */
	class Holder {
		TextView tv_seller_name;
		TextView tv_order_state;
		TextView tv_left_time;
		ImageView iv_product_pic;
		TextView tv_price;
		TextView tv_count;
		TextView tv_product_name;
		TextView tv_product_introduce;
		TextView tv_total_price;
		TextView tv_to_comment;
		TextView tv_logistics_inquire;
		TextView tv_buy_again;
		TextView tv_to_pay;
		TextView tv_recognize_receive;
		/**
		 * Created lazily on the first bind and reused for the row's lifetime; it reads mInfo at
		 * click time instead of capturing a fixed order.
		 */
		View.OnClickListener mListener;
		/**
		 * Replaced on each bind, so clicks always refer to the latest order drawn in this row.
		 */
		OrderInfo mInfo;
		
		private void refreshListenTarget(final OrderInfo info) {
			this.mInfo = info;
			// The null check means the five buttons get their listener once per row, not on every
			// scroll.
			if (mListener == null) {
				mListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dispatches by clicked view id; each branch logs an analytics event
						// before acting on mInfo.
						switch (v.getId()) {
						case R.id.tv_buy_again:
							MobclickAgent.onEvent(mActivity, "order_list_buy_again");
							Intent itPlace = new Intent(mActivity, PlaceOrderActivity.class);
							// The repeat-purchase screen receives only the order id.
							itPlace.putExtra("orderId", mInfo.getOrderId());
							mActivity.startActivity(itPlace);
							break;
						case R.id.tv_logistics_inquire:
							MobclickAgent.onEvent(mActivity, "order_list_logistics_inquire");
							Intent itLogistics = new Intent(mActivity, LogisticsInquireActivity.class);
							itLogistics.putExtra("orderId", mInfo.getOrderId());
							itLogistics.putExtra("orderCode", "test0000");
							itLogistics.putExtra("expressCompany", mInfo.getExpressCompany());
							itLogistics.putExtra("expressNum", mInfo.getExpressNo());
							itLogistics.putExtra("goodsPicUrl", mInfo.getGoodsImageUrl());
							itLogistics.putExtra("goodsName", mInfo.getGoodsName());
							itLogistics.putExtra("goodsPrice", mInfo.getGoodsPrice());
							itLogistics.putExtra("buyCount", mInfo.getBuyCount());
							itLogistics.putExtra("goodsIntroduce", mInfo.getGoodsDes());
						
							mActivity.startActivity(itLogistics);
							break;
						case R.id.tv_to_pay:
							MobclickAgent.onEvent(mActivity, "order_list_to_pay");
							Intent i = new Intent(mActivity, DoPayActivity.class);
							// The payment screen gets the goods and order ids, plus the name,
							// description and image URL under share-prefixed keys.
							i.putExtra("goodsId", mInfo.getGoodsId());
							i.putExtra("orderId", mInfo.getOrderId());
							i.putExtra("needRequest", true);
							i.putExtra("shareTitle", mInfo.getGoodsName());
							i.putExtra("shareDescribe", mInfo.getGoodsDes());
							i.putExtra("bmpUrl", mInfo.getGoodsImageUrl());
							mActivity.startActivity(i);
							break;
						case R.id.tv_to_comment:
							MobclickAgent.onEvent(mActivity, "order_list_to_comment");
							Intent itComment = new Intent(mActivity, GoodsCommentActivity.class);
							// The comment screen reads snake_case keys, unlike the camelCase keys
							// of the other screens; recognizeReceive sends the same set, so both
							// places must change together.
							itComment.putExtra("order_id", mInfo.getOrderId());
							itComment.putExtra("product_pic", mInfo.getGoodsImageUrl());
							itComment.putExtra("product_name", mInfo.getGoodsName());
							itComment.putExtra("product_introduce", mInfo.getGoodsDes());
							itComment.putExtra("product_price", mInfo.getGoodsPrice());
							itComment.putExtra("buy_count", mInfo.getBuyCount());
							mActivity.startActivity(itComment);
							break;
						case R.id.tv_recognize_receive:
							MobclickAgent.onEvent(mActivity, "order_list_recognize_receive");
							// Receipt goes through the server first; the comment screen opens only
							// after a successful reply.
							recognizeReceive(mInfo);
							break;
						default:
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
	
	/**
	 * Posts the order id as a JSON body to the receive-order endpoint. The NetHandler callbacks
	 * show a progress dialog while the request runs and report no network, failure or parse errors
	 * as toasts.
	 */
	private void recognizeReceive(final OrderInfo info) {
		NetHandler mHandler = new NetHandler() {
			
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					// A "code" of "GOOD" means success; any other code shows the reply's "content"
					// text. A missing key throws JSONException and is reported as a parse error.
					if (jObject.getString("code").equals("GOOD")) {
						mActivity.showToast(R.string.submit_success);
						// New status 4 matches the trade-success branch of getView, so screens
						// synced through MyActivityManager can redraw the order with its comment
						// and logistics buttons.
						SyncBundle sync_Bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
						sync_Bundle.add("key_order_new_status", 4);
						MyActivityManager.getInstance().sync(sync_Bundle);
						
						Intent itComment = new Intent(mActivity, GoodsCommentActivity.class);
						itComment.putExtra("order_id", info.getOrderId());
						itComment.putExtra("product_pic", info.getGoodsImageUrl());
						itComment.putExtra("product_name", info.getGoodsName());
						itComment.putExtra("product_introduce", info.getGoodsDes());
						itComment.putExtra("product_price", info.getGoodsPrice());
						itComment.putExtra("buy_count", info.getBuyCount());
						mActivity.startActivity(itComment);
					}else {
						mActivity.showToast(jObject.getString("content"));
					}
				} catch (JSONException e) {
					mActivity.showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
			
			@Override
			public void netStart() {
				// The dialog opened here is closed in netFinish.
				mActivity.showProgressDialog(R.string.is_submitting);
			}
			
			@Override
			public void netNull() {
				mActivity.showToast(R.string.no_net);
			}
			
			@Override
			public void netFinish() {
				mActivity.removeProgressDialog();
			}
			
			@Override
			public void netFailure() {
				mActivity.showToast(R.string.unknown_error);
			}
		};
		
		// If building the body throws, no request is sent and the exception is only printed.
		JSONObject params = new JSONObject();
		try {
			params.put("orderId", info.getOrderId());
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/my_order?methods=recvOrder", params.toString(), mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
