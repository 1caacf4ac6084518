/*
 * Shows one artisan's profile, their teapots in a horizontal list, and, for the selected teapot,
 * either a grid of buyer photos or a web page about its source. setViews reads the artisan id and
 * attaches adapters to lists that are later filled in place. doOtherEvents sizes the lower panel
 * once layout is done and requests the artisan detail; MyHandler parses the reply and passes it to
 * setArtisanInfo, which fills the teapot list and selects the first pot. selectPot and loadSource
 * switch between the two tabs using the shared mTeapotIndex. Touch and scroll listeners call
 * setCanScroll on mScrollView so the outer scroll and the inner grid or web view take turns
 * scrolling.
 */
package com.dallara.diy_teapot.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.BrowsePicsActivity;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.adapter.BuyerShowAdapter;
import com.dallara.diy_teapot.adapter.TeapotChildAdapter2;
import com.dallara.diy_teapot.entity.Artisan;
import com.dallara.diy_teapot.entity.TeapotChild;
import com.dallara.diy_teapot.entity.TeapotShowOrgin;
import com.dallara.diy_teapot.entity.TeapotShowWrap;
import com.dallara.diy_teapot.widget.OuterScrollView;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImgPathHelper;
import com.dallara.util.DisplayUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.HorizontialListView;
import com.dallara.widget.RoundImageView;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtisanDetailActivity extends BaseActivity {
	
	private ImageView mIvBack;
	private OuterScrollView mScrollView;
	private RoundImageView mIvHead;
	private TextView mTvName;
	private TextView mTvPersonShow;
	private TextView mTvArtisanLevel;
	private TextView mTvArtisanScore;
	private TextView mTvPrice;
	private TextView mTvArtisanDescribe;
	private HorizontialListView mLvTeapot;
	private View mViewDividerBelowTeapot;
	private TextView mTvBuyerShow;
	private TextView mTvSource;
	private RelativeLayout mRlShowAndSource;
	private GridView mGridView;
	private WebView mWebView;
	
	private LinearLayout mLlCustomerService;
	private TextView mTvToBuy;

	private ArrayList<TeapotChild> mTeapotList;
	private TeapotChildAdapter2 mTeapotAdapter;
	/**
	 * Every buyer show in the detail reply, across all teapots; it is filled once in
	 * setArtisanInfo and only read afterwards.
	 */
	private ArrayList<TeapotShowWrap> mAllShowList;
	/**
	 * The shows for the selected teapot. mShowAdapter holds this same list instance, so selectPot
	 * must clear and refill it rather than assign a new list.
	 */
	private ArrayList<TeapotShowWrap> mShowList;
	private BuyerShowAdapter mShowAdapter;

	/**
	 * Stays null until the first person-show request succeeds; after that, tapping the person-show
	 * label opens the cached images without another request.
	 */
	private ArrayList<ImgPathHelper> mPersonShowList;
	
	
	/**
	 * Index into mTeapotList of the selected teapot. setArtisanInfo sets it to -1 so that
	 * selectPot(0) sees a change and filters the shows.
	 */
	private int mTeapotIndex = 0;
	
	private String mArtisanId;
	/**
	 * Set only after the detail reply arrives, so a tap on buy before then passes null to
	 * SelectTeapotActivity.
	 */
	private String mArtisanName;
	
	/**
	 * Passes the id under the extra key "artisanId", which setViews reads back.
	 */
	public static void intoActivity(BaseActivity act, String artisanId) {
		Intent intent = new Intent(act, ArtisanDetailActivity.class);
		intent.putExtra("artisanId", artisanId);
		act.startActivity(intent);		
	}

	@Override
	protected int findContentView() {
		return R.layout.activity_artisan_detail;
	}

	@Override
	protected void findViews() {
		mIvBack = (ImageView)findAndCastView(R.id.iv_back);
		mScrollView = (OuterScrollView)findAndCastView(R.id.scrollView);
		mIvHead = (RoundImageView)findAndCastView(R.id.iv_head);
		mTvName = (TextView)findAndCastView(R.id.tv_name);
		mTvPersonShow = (TextView)findAndCastView(R.id.tv_person_show);
		mTvArtisanLevel = (TextView)findAndCastView(R.id.tv_artisan_level);
		mTvArtisanScore = (TextView)findAndCastView(R.id.tv_artisan_score);
		mTvPrice = (TextView)findAndCastView(R.id.tv_price);
		mTvArtisanDescribe = (TextView)findAndCastView(R.id.tv_artisan_describe);
		mLvTeapot = (HorizontialListView)findAndCastView(R.id.lv_teapot);
		mViewDividerBelowTeapot = findAndCastView(R.id.view_divider_below_teapot); 
		mTvBuyerShow = (TextView)findAndCastView(R.id.tv_buyer_show);
		mTvSource = (TextView)findAndCastView(R.id.tv_source);
		mRlShowAndSource = (RelativeLayout)findAndCastView(R.id.rl_show_and_source);
		mGridView = (GridView)findAndCastView(R.id.grid_view);
		mWebView = (WebView)findAndCastView(R.id.wv);
		mLlCustomerService = (LinearLayout)findAndCastView(R.id.ll_customer_service);
		mTvToBuy = (TextView)findAndCastView(R.id.tv_to_buy);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setViews(Bundle savedInstanceState) {
		mArtisanId = getIntent().getStringExtra("artisanId");
		mTeapotList = new ArrayList<TeapotChild>();
		mTeapotAdapter = new TeapotChildAdapter2(this, mTeapotList);
		mLvTeapot.setAdapter(mTeapotAdapter);
		mShowList = new ArrayList<TeapotShowWrap>();
		mShowAdapter = new BuyerShowAdapter(this, mShowList);
		mGridView.setAdapter(mShowAdapter);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		// Returning true after loading the URL keeps link navigation inside this WebView; outer
		// scrolling is turned off because the page is now what the user scrolls.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				mScrollView.setCanScroll(false);
				return true;
			}
		});
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops taps that OnClickUtil counts as too fast, so a double tap cannot start two
				// activities or two requests.
				if (OnClickUtil.isTooFast())
					return;
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.ll_customer_service:
					// The chat opens only when loginCheck passes; otherwise nothing else happens
					// here.
					if (LoginChecker.loginCheck(ArtisanDetailActivity.this)) {
						//设置默认消息
						ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_COMMON, null, null, null); 
						//设置接待组
						EServiceContact contact=new EServiceContact("示例客服");
						Intent yWIntent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
						startActivity(yWIntent);
					}
					break;
				case R.id.tv_to_buy:
					SelectTeapotActivity.intoActivity(ArtisanDetailActivity.this, mArtisanId, mArtisanName);
					break;
				case R.id.tv_person_show:
					// The images are fetched only on the first tap. ShowHandler stores the result
					// through setPersonShowList, and later taps reuse it.
					if (mPersonShowList != null) {
						BrowsePicsActivity.intoActivity(ArtisanDetailActivity.this, mPersonShowList, 0);
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(); 
						jsonObject.put("businessId", mArtisanId);
						jsonObject.put("businessCode", "personShow");
						AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=getMultiImgs", jsonObject.toString(), 
								new ShowHandler(ArtisanDetailActivity.this));
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					break;
				case R.id.tv_buyer_show:
					// Acts only while the source tab is showing (web view visible) and at least
					// one teapot exists. selectPot is called with the current index, so it
					// restores the grid and tab colours but skips refiltering.
					if (mWebView.getVisibility() == View.VISIBLE && !mTeapotList.isEmpty()) {
						mScrollView.setCanScroll(false);
						selectPot(mTeapotIndex);
					}
					break;
				case R.id.tv_source:		   
					// Acts only while the buyer-show grid is active, and needs a teapot because
					// loadSource reads mTeapotList at mTeapotIndex.
					if (mWebView.getVisibility() == View.INVISIBLE && !mTeapotList.isEmpty()) {
						mScrollView.setCanScroll(false);
						loadSource();
					}
					break;
				}
			}
		};
		mIvBack.setOnClickListener(listener);
		mTvPersonShow.setOnClickListener(listener);
		mTvBuyerShow.setOnClickListener(listener);
		mTvSource.setOnClickListener(listener);
		mLlCustomerService.setOnClickListener(listener);
		mTvToBuy.setOnClickListener(listener);
		mLvTeapot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected pot does nothing. Otherwise the check mark moves
				// from the old item to the new one before the shows are refiltered.
				if (position != mTeapotIndex) {
					mTeapotList.get(mTeapotIndex).setChecked(false);
					mTeapotList.get(position).setChecked(true);
					mTeapotAdapter.notifyDataSetChanged();
					selectPot(position);
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	   
				// Each wrap carries a list of image URL strings. They are wrapped as "orginal"
				// ImgPathHelper entries, named from the URL, and the browser opens at the first
				// image.
				ArrayList<String> strList = mShowList.get(position).getList();
				ArrayList<ImgPathHelper> list = new ArrayList<ImgPathHelper>();
				for (String str : strList) {
					list.add(new ImgPathHelper("orginal", StrUtil.getNameFromUrl(str), str));
				}
				BrowsePicsActivity.intoActivity(ArtisanDetailActivity.this, list, 0);
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Estimates how far the grid has scrolled, because AbsListView gives no direct
				// pixel offset.
				View c = view.getChildAt(0);
				int scrollY;
				if (c == null) {
					scrollY = 0;
				} else {
					int firstPosition = view.getFirstVisiblePosition();
					int top = c.getTop();
					int paddingTop = view.getPaddingTop();
					// firstPosition/2 treats two items per row, so whole rows above times the row
					// height, plus 10dp of spacing per row, plus the hidden part of the first row.
					// Example: position 4, top -30, padding 0, height 200, 10dp = 30px gives 30 +
					// 400 + 60 = 490.
					scrollY = -top + paddingTop + firstPosition/2 * c.getHeight() + firstVisibleItem/2*DisplayUtil.dip2px(ArtisanDetailActivity.this, 10.0F);
				}
				// Only when the grid is fully at its top (scrollY 0) may the outer scroll view
				// move again.
				if (scrollY > 0) { 
					mScrollView.setCanScroll(false);
				} else {
					mScrollView.setCanScroll(true);
				}
			}
		});
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A web page scrolled to its top hands scrolling back to the outer view. Returning
				// false lets the WebView still handle the touch itself.
				if (mWebView.getScrollY() == 0) {
					mScrollView.setCanScroll(true);
				} else {
					mScrollView.setCanScroll(false);
				}
				return false;
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// Posted so the heights are read after layout; read earlier they would be 0. The panel
		// gets whatever height the scroll view has left, e.g. 1800 - 300 - 2 - 120 = 1378 px.
		mIvBack.post(new Runnable() {
			@Override
			public void run() {
				int scrollViewHeight = mScrollView.getHeight();
				int teapotListHeight = mLvTeapot.getHeight();
				int dividerHeight = mViewDividerBelowTeapot.getHeight();
				int showsRadioGroupHeight = mTvBuyerShow.getHeight();
				int rlHeight = scrollViewHeight - teapotListHeight - dividerHeight - showsRadioGroupHeight;
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mRlShowAndSource.getLayoutParams();
				params.height = rlHeight;
				mRlShowAndSource.setLayoutParams(params);
			}
		});
		// The reply goes to MyHandler, which ends in setArtisanInfo.
		JSONObject jsonObject = new JSONObject(); 
		try {
			jsonObject.put("craftsmanId", mArtisanId);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=getCraftsmanDetail", jsonObject.toString(), new MyHandler(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from MyHandler on a GOOD reply. With an empty teapot list, both show lists stay
	 * empty, and the tab click guards keep selectPot and loadSource from running.
	 */
	private void setArtisanInfo(Artisan artisan, List<TeapotChild> teapotList, List<TeapotShowOrgin> showList) {
		mIvHead.setType(0);
		mIvHead.setProportion(1f);
		Glide.with(this).load(artisan.getCraftsmanHeadUrl()).into(mIvHead);
		mArtisanName = artisan.getCraftsmanName();
		mTvName.setText(mArtisanName);
		mTvArtisanLevel.setText(artisan.getLevel());
		mTvArtisanScore.setText(artisan.getScore());
		mTvPrice.setText(artisan.getLowestPrice()+"元起");
		mTvArtisanDescribe.setText(artisan.getCraftsmanDes());
		if (!teapotList.isEmpty()) {
			mTeapotList.addAll(teapotList);
			// addAll copies references, so marking the first element checked also marks the item
			// held by mTeapotAdapter.
			teapotList.get(0).setChecked(true);
			mTeapotAdapter.notifyDataSetChanged();
			mAllShowList = TeapotShowWrap.wrapTeapotShow(showList);
			// make selectPot fill the show list for the first pot
			mTeapotIndex = -1;
			selectPot(0);
			// Posted so mLvTeapot.getTop() is read after the new items are laid out; the outer
			// view's threshold is the top of the teapot list.
			mIvBack.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.setThreshold(mLvTeapot.getTop());
				}
			});
		}
	}
	
	/**
	 * Always switches to the buyer-show view and renames the source tab. The show list is
	 * refiltered only when the index changes. Example: selecting a pot with id "9" keeps only the
	 * wraps whose potId equals "9".
	 */
	private void selectPot(int position) {
		mTvBuyerShow.setTextColor(getResources().getColor(R.color.text_green_1));
		mTvSource.setTextColor(getResources().getColor(R.color.text_dark_2));
		mWebView.setVisibility(View.INVISIBLE);
		mGridView.setVisibility(View.VISIBLE);
		String id = mTeapotList.get(position).getPotId();
		String name = mTeapotList.get(position).getPotName();
		mTvSource.setText(name+"的由来");
		if (position != mTeapotIndex) {
			mTeapotIndex = position;
			mShowList.clear();
			for (TeapotShowWrap wrap : mAllShowList) {
				if (wrap.getPotId().equals(id)) {
					mShowList.add(wrap);
				}
			}
			mShowAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens the source page of the teapot at mTeapotIndex, with its id as the businessId query
	 * parameter. Callers check first that mTeapotList is not empty.
	 */
	private void loadSource() {
		mTvBuyerShow.setTextColor(getResources().getColor(R.color.text_dark_2));
		mTvSource.setTextColor(getResources().getColor(R.color.text_green_1));
		mWebView.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.INVISIBLE);
		String potId = mTeapotList.get(mTeapotIndex).getPotId();
		String url = "http://static.example/dingzhi/zishaDingzhi/multiImgs.html?businessCode=potSource&businessId="
				+ potId;
		mWebView.loadUrl(url);
	}
	
	private void setPersonShowList(ArrayList<ImgPathHelper> list) {
		mPersonShowList = list;
	}
	
	/**
	 * Handles the person-show image request. The SoftReference means a pending reply does not keep
	 * the activity alive, so each callback does nothing once the reference is cleared.
	 */
	private static class ShowHandler extends NetHandler {

		private SoftReference<ArtisanDetailActivity> actRef;
		
		public ShowHandler(ArtisanDetailActivity act) {
			actRef = new SoftReference<ArtisanDetailActivity>(act);
		}
		
		@Override
		public void netNull() {
			if (actRef.get() != null) {
				actRef.get().showToast(R.string.no_net);
			}
		}

		@Override
		public void netStart() {
			if (actRef.get() != null) {
				actRef.get().showProgressDialog(R.string.is_loading);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void netSuccess(Message msg) {
			ArtisanDetailActivity act = actRef.get();
			if (act != null) {
				// The dialog is removed before parsing, because this handler has no finish
				// callback to do it.
				act.removeProgressDialog();
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// Any code other than "GOOD" is treated as an error, and "content" is shown as
					// the message text.
					if (json.getString("code").equals("GOOD")) {
						Type type = new TypeToken<List<HashMap>>() {}.getType();
						List<HashMap> imgList = new Gson().fromJson(json.getString("content"), type);
						ArrayList<ImgPathHelper> list = new ArrayList<ImgPathHelper>();
						// Each element of "content" is read as a map, and only its "VALUE" entry,
						// an image URL, is used.
						for (HashMap map : imgList) {
							String str = map.get("VALUE").toString();
							list.add(new ImgPathHelper("orginal", StrUtil.getNameFromUrl(str), str));
						}
						act.setPersonShowList(list);
						BrowsePicsActivity.intoActivity(act, list, 0);
					} else {
						act.showToast(json.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					act.showToast(R.string.data_parse_error);
				}
			}
		}

		@Override
		public void netFailure() {
			if (actRef.get() != null) {
				actRef.get().showToast(R.string.unknown_error);
				actRef.get().removeProgressDialog();
			}
		}		
	}
	
	/**
	 * Handles the artisan detail request. Unlike ShowHandler, it removes the progress dialog in
	 * netFinish, whether the request succeeded or failed.
	 */
	private static class MyHandler extends NetHandler {
		private SoftReference<ArtisanDetailActivity> actRef;
		
		public MyHandler(ArtisanDetailActivity act) {
			actRef = new SoftReference<ArtisanDetailActivity>(act);
		}
		
		@Override
		public void netNull() {
			if (actRef.get() != null) {
				actRef.get().showToast(R.string.no_net);
			}
		}

		@Override
		public void netStart() {
			if (actRef.get() != null) {
				actRef.get().showProgressDialog(R.string.is_loading);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void netSuccess(Message msg) {
			ArtisanDetailActivity act = actRef.get();
			if (act != null) {
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getString("code").equals("GOOD")) {
						Gson gson = new Gson();
						// "content" is parsed twice: once as a whole into Artisan, then as a
						// JSONObject whose "craftsmanWorkList" and "buyerShowList" arrays are read
						// as strings and given to Gson with list TypeTokens.
						Artisan artisan = gson.fromJson(json.getString("content"), Artisan.class);
						json = json.getJSONObject("content");
						Type teapotType = new TypeToken<List<TeapotChild>>() {}.getType();
						List<TeapotChild> teapotList = gson.fromJson(json.getString("craftsmanWorkList"),
								teapotType);
						Type showOrginType = new TypeToken<List<TeapotShowOrgin>>() {}.getType();
						List<TeapotShowOrgin> showOrginList = gson.fromJson(json.getString("buyerShowList"),
								showOrginType);	
						act.setArtisanInfo(artisan, teapotList, showOrginList);
					} else {
						act.showToast(json.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					act.showToast(R.string.data_parse_error);
				}
			}
		}

		@Override
		public void netFailure() {
			if (actRef.get() != null) {
				actRef.get().showToast(R.string.unknown_error);
			}
		}

		@Override
		public void netFinish() {
			if (actRef.get() != null) {
				actRef.get().removeProgressDialog();
			}
		}				
	}
}
