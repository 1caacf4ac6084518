/*
 * Shows one product's detail page: title, sale status, price, stock, process, description, the
 * seller's name, phone, address and avatar, a grid of product photos and a grid of viewers.
 * setViews reads productId and viewType from the launching intent, and doOtherEvents posts them
 * with the account id to the server. The NetHandler callback parses the JSON reply into mDetail,
 * peopleList and businessPics, and then refreshView fills the screen. Handlers registered before
 * the reply test mDetail for null, because it stays null until a successful reply. onLowMemory and
 * onRestart switch both picture adapters to default images and back while the screen is hidden.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.PicAdapter;
import com.dallara.adapter.ProSeeMemberAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ActivityMemberInfo;
import com.dallara.entity.BusinessPic;
import com.dallara.entity.ProductDetail;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.image.ImgPathHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.JumpToFriendDetailUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.StrUtil;
import com.dallara.widget.ExpandGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应界面
 */
public class ProductDetailActivity extends BaseActivity {

	private View view_back; // 后退
	private TextView mTextViewTitle;
	private TextView mTextViewStatus; // 产品状态，热销中、已售罄
	private ImageView mImageViewHead; // 发布者头像
	private TextView mTextViewName; // 发布者姓名
	private TextView mTextViewAddress; // 产品地址
	private TextView mTextViewPhone; // 发布者电话
	private RelativeLayout mRelativeLayoutLocation; // 地址
	private TextView mTextViewPrice;
	private TextView mTextViewWeight;
	private TextView mTextViewTech;
	private TextView mTextViewIntro;
	private ExpandGridView mExpandGridView;
	private PicAdapter mPicAdapter;
	/**
	 * Parsed from the server reply; null until requestDetail receives result "000".
	 */
	private ProductDetail mDetail;
	private String productId; // 产品id
	/**
	 * Starts empty so the photo click handler can iterate before any reply; replaced by the parsed
	 * photoList.
	 */
	private List<BusinessPic> businessPics = new ArrayList<BusinessPic>();
	private ImageView iv_msg;
	private ImageView iv_phone;
	/**
	 * Sent to the server as operatorCode in the detail request.
	 */
	private String mViewType;

	private LinearLayout ll_store_buy;
	private LinearLayout ll_store;
	private TextView tv_buy;

	@Override
	protected int findContentView() {
		return R.layout.activity_product_detail;
	}

	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		mTextViewTitle = (TextView) findViewById(R.id.tv_title);
		mTextViewStatus = (TextView) findViewById(R.id.tv_status);
		mImageViewHead = (ImageView) findViewById(R.id.iv_head);
		mTextViewName = (TextView) findViewById(R.id.tv_nick);
		mTextViewAddress = (TextView) findViewById(R.id.tv_location);
		mTextViewPhone = (TextView) findViewById(R.id.tv_phone);
		mRelativeLayoutLocation = (RelativeLayout) findViewById(R.id.rl_address);
		mTextViewPrice = (TextView) findViewById(R.id.tv_price);
		mTextViewWeight = (TextView) findViewById(R.id.tv_stock);
		mTextViewTech = (TextView) findViewById(R.id.tv_tech);
		mTextViewIntro = (TextView) findViewById(R.id.tv_introduce);
		mExpandGridView = (ExpandGridView) findViewById(R.id.gv_product_pics);
		mSeeMemGV = (ExpandGridView) findViewById(R.id.gv_mem_pics);

		iv_msg = (ImageView) findViewById(R.id.iv_msg);
		iv_phone = (ImageView) findViewById(R.id.iv_tel);
		
		tv_see_seller = (TextView) findViewById(R.id.tv_see_seller);
		
		ll_store_buy = (LinearLayout) findViewById(R.id.ll_store_buy);
		ll_store = (LinearLayout) findViewById(R.id.ll_store);
		
		tv_buy= (TextView) findViewById(R.id.tv_buy);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// Only stores the ids; the request that uses them is sent later from doOtherEvents.
		productId = getIntent().getStringExtra("productId");
		mViewType = getIntent().getStringExtra("viewType");

	}

	@Override
	protected void registerListeners() {
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener dispatches the message icon, phone icon, buy text and store row by
				// view id; ids with no case do nothing.
				switch (v.getId()) {
				case R.id.iv_msg:
					if (null != mDetail) {
						// Chat opens only after loginCheck passes, with the owner's id, avatar url
						// and nickname as the chat target.
						if (LoginChecker.loginCheck(ProductDetailActivity.this)) {
							Intent msgIntent = new Intent(
									ProductDetailActivity.this,
									SingleChatActivity.class);
							msgIntent.putExtra("targetId",
									mDetail.getOwnerId());
							msgIntent.putExtra("targetHeadUrl",
									mDetail.getOwnerHeadUrl());
							msgIntent.putExtra("targetName",
									mDetail.getOwnerNickName());
							startActivity(msgIntent);
						}
					}
					break;
				case R.id.iv_tel:
					if (null != mDetail) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Uri uri = Uri.parse("tel:"
								+ mDetail.getContactPhoneOne());
						Intent telIntent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(telIntent);
					}
					break;
				case R.id.ll_store:
					showToast("新功能即将上线，敬请期待");
					break;
				default:
					break;
				}
			}
		};
		iv_phone.setOnClickListener(click);
		iv_msg.setOnClickListener(click);
		tv_buy.setOnClickListener(click);
		ll_store.setOnClickListener(click);
		
		view_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTextViewPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mDetail) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"
							+ mDetail.getContactPhoneOne()));
					startActivity(intent);
				}
			}
		});
		mRelativeLayoutLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mDetail) {
					// refreshView shows this placeholder when the product location is empty, so in
					// that case the row does nothing.
					if ("暂无地址".equals(mTextViewAddress.getText().toString()
							.trim())) {
					} else {
						Intent intent = new Intent(ProductDetailActivity.this,
								SeeLocActivity.class);
						intent.putExtra("Addr",
								mDetail.getProductLocation());
						intent.putExtra("Lon", mDetail.getLng());
						intent.putExtra("Lat", mDetail.getLat());
						startActivity(intent);
					}
				} else {
					// Reached when no successful detail reply has arrived yet.
					showToast("网络连接故障");
				}
			}
		});
		mExpandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(ProductDetailActivity.this,
						BrowsePicsActivity.class);
				// The browser gets the full-size urls from getPicCotent tagged "orginal", while
				// the grid shows getPicCotentContract urls tagged "thumbnail"; both lists are
				// built from businessPics in the same order, so positions line up.
				ArrayList<ImgPathHelper> list = new ArrayList<ImgPathHelper>();
				for (BusinessPic item : businessPics) {
					String orginUrl = item.getPicCotent();
					list.add(new ImgPathHelper("orginal",
							StrUtil.getNameFromUrl(orginUrl), orginUrl));
				}
				intent.putParcelableArrayListExtra("PathList", list);
				// arg2 is the tapped grid position, used as the starting photo index.
				intent.putExtra("CurIndex", arg2);
				startActivity(intent);
			}
		});
		
		tv_see_seller.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ProductDetailActivity.this, ProductListActivity.class);
				// The owner's product list replaces this screen, because finish() runs right after
				// starting it; nothing happens while mDetail is null or the owner id is empty.
				if (mDetail != null && !mDetail.getOwnerId().isEmpty()) {
					intent.putExtra("memberId", mDetail.getOwnerId());
					startActivity(intent);
					finish();
				}
			}
		});
		mImageViewHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping your own avatar opens your profile; any other owner goes through
				// JumpToFriendDetailUtil with your account id, the owner's contact phone and
				// nickname.
				if(LoginChecker.loginCheck(ProductDetailActivity.this) && null != mDetail) {
					String mineId = PrefersConfig.getInstance().getAccountId();
					if (!mineId.equals(mDetail.getOwnerId())) {
						JumpToFriendDetailUtil.getOneNumStatus(ProductDetailActivity.this,PrefersConfig.getInstance().getAccountId(),
								 mDetail.getContactPhoneOne(),
								 mDetail.getOwnerNickName());
					} else {
						Intent intent = new Intent(ProductDetailActivity.this, MyInfoActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	private List<ActivityMemberInfo> peopleList;
	ExpandGridView mSeeMemGV;
	private ProSeeMemberAdapter mSeeMemberAdapter;
	private TextView tv_see_seller;

	@Override
	protected void doOtherEvents() {
		// Relies on setViews having already stored productId from the intent.
		requestDetail(productId);
	}

	private void requestDetail(String id) {
		NetHandler handler = new NetHandler() {

			@Override
			public void netSuccess(Message msg) {
				try {
					// The reply body arrives as a string in msg.obj; result "000" means success,
					// "001" a deleted product, and any other code shows a generic failure toast.
					JSONObject jObject = new JSONObject((String) msg.obj);
					String code = jObject.getString("result");
					if (code.equals("000")) {
						Gson gson = new Gson();
						// Each nested value is read as a JSON string and parsed again with Gson; a
						// missing key throws JSONException, which skips refreshView and shows the
						// parse-error toast.
						mDetail = gson.fromJson(
								jObject.getString("productDetail"),
								ProductDetail.class);
						Type type = new TypeToken<List<ActivityMemberInfo>>() {
						}.getType();
						peopleList = gson.fromJson(jObject
								.getString("peopleList"), type);
						Type type2 = new TypeToken<List<BusinessPic>>() {
						}.getType();
						businessPics = gson.fromJson(
								jObject.getString("photoList"), type2);
						// Runs only after all three fields are assigned, since refreshView reads
						// each of them.
						refreshView();
					} else if (code.equals("001")) {
						showToast("该产品已被删除");
					} else {
						showToast("连接失败");
					}
				} catch (JSONException e) {
					showToast("数据解析错误");
					e.printStackTrace();
				}
			}

			// netStart and netFinish bracket the request with a progress dialog.
			@Override
			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}
		};
		// Request body: the viewer's account id, the product id and the view type as operatorCode.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId",
					PrefersConfig.getInstance().getAccountId());
			jObject.put("productId", productId);
			jObject.put("operatorCode", mViewType);
			// AbHttpTask sends the body, and results come back through the NetHandler callbacks
			// above.
			AbHttpTask.getInstance().post("http://www.shop-server.example:8099/tea/androidProduct/getProductDetail1.do", jObject.toString(),
					handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void refreshView() {
		mTextViewTitle.setText(mDetail.getProductName());
		
		// A sellStatus of "0" shows the sold-out label and hides the store/buy bar; any other
		// value shows the hot-selling label.
		if ("0".equals(mDetail.getSellStatus().trim())) {
			mTextViewStatus.setText("已售罄");
			ll_store_buy.setVisibility(View.GONE);
		} else {
			mTextViewStatus.setText("热销中");
		}
		
		String pUnit = mDetail.getPriceUnit();
		String wUnit = mDetail.getWeightUnit();
		// append adds to the text the view already holds instead of replacing it; each number is
		// followed by its unit, so a price of 120 with unit u appends "120u".
		mTextViewPrice.append(mDetail.getProductPrice() + pUnit);
		mTextViewWeight.append(mDetail.getProductWeight() + wUnit);
		mTextViewTech.append(mDetail.getProcessTechnic());
		mTextViewIntro.append(mDetail.getProductDescribe());

		String displayName = FriendNoteUtil.getNote(mDetail.getOwnerId(),
				mDetail.getOwnerNickName());
		mTextViewName.setText( displayName);
		mTextViewPhone.setText( mDetail.getContactPhoneOne());
		// An empty location shows the placeholder, which the address row's click handler checks.
		mTextViewAddress.setText(mDetail.getProductLocation().equals("") ? "暂无地址"
				: mDetail.getProductLocation());

		// When the viewer owns the product, the message, phone, see-seller and store/buy controls
		// are hidden.
		if (mDetail.getOwnerId().equals(
				PrefersConfig.getInstance().getAccountId())) {
			iv_msg.setVisibility(View.GONE);
			iv_phone.setVisibility(View.GONE);
			tv_see_seller.setVisibility(View.GONE);
			ll_store_buy.setVisibility(View.GONE);
		}
		String sharePeoplePicUrl = mDetail.getOwnerHeadUrl();
		ImageLoader.getInstance().loadImage(sharePeoplePicUrl,
				"head", mImageViewHead,
				R.drawable.default_head_round, getKeeper());

		// Thumbnails use the contract urls; the full-size urls are built separately when a photo
		// is tapped.
		ArrayList<ImgPathHelper> imgPathHelpers = new ArrayList<ImgPathHelper>();
		for (BusinessPic item : businessPics) {
			String url = item.getPicCotentContract();
			imgPathHelpers
					.add(new ImgPathHelper("thumbnail", StrUtil
							.getNameFromUrl(url), url));
		}
		mPicAdapter = new PicAdapter(imgPathHelpers, this);
		mExpandGridView.setAdapter(mPicAdapter);

		// The viewer grid shows only when there is at least one viewer; a null or empty peopleList
		// hides it.
		if (null != peopleList && peopleList.size() > 0) {
			mSeeMemGV.setVisibility(View.VISIBLE);
			mSeeMemberAdapter = new ProSeeMemberAdapter(this, peopleList);
			mSeeMemGV.setAdapter(mSeeMemberAdapter);
			mSeeMemGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Every viewer item opens the same TeaLooker screen keyed by the product id,
					// whichever item was tapped.
					Intent intent = new Intent(ProductDetailActivity.this,
							TeaLookerActivity.class);
					intent.putExtra("activityId",
							mDetail.getProductId());
					startActivity(intent);
				}
			});
		} else {
			mSeeMemGV.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The adapters switch to default pictures only while the screen is in the background;
		// hasReleased records the switch so onRestart can undo it.
		if (!isForeground) {
			if (null != mPicAdapter) {
				mPicAdapter.setUseDefaultPic(true);
			}
			if (null != mSeeMemberAdapter) {
				mSeeMemberAdapter.setUseDefaultPic(true);
			}
			hasReleased = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores real pictures only if onLowMemory switched them, then clears the flag so later
		// restarts do nothing.
		if (hasReleased) {
			if (null != mPicAdapter) {
				mPicAdapter.setUseDefaultPic(false);
			}
			if (null != mSeeMemberAdapter) {
				mSeeMemberAdapter.setUseDefaultPic(false);
			}
			hasReleased = false;
		}
	}
}
