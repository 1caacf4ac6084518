/*
 * Shows one shared topic with its pictures, an optional auction product link, rewards, likes and
 * comments, and lets the signed-in user comment, reply, bid, like, follow or unfollow the poster,
 * delete, and share. A pull-down refresh calls getDetailInfo, which rebuilds mList in a fixed row
 * order (text, pictures, optional link, reward, optional favor, comments) that TopicDetailAdapter
 * renders below a header view; pulling up calls getMoreComment to append comments. Each server
 * action posts JSON through AbHttpTask with a NetHandler whose callbacks update fields such as
 * praiseId, praiseNum, currMaxPrice and isBuy, patch mList in place, and broadcast intents so
 * other screens can sync their counts. The click and praise code locate rows by index, which
 * depends on that row order and on imageLength.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TopicDetailAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.constant.GlobalValue;
import com.dallara.db.AttentDBManager;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.entity.RewardInfo;
import com.dallara.entity.SharePicInfo;
import com.dallara.entity.ShareTag;
import com.dallara.entity.SyncBundle;
import com.dallara.entity.ThemeSharePraiseInfo;
import com.dallara.entity.ThemeShareReviewInfo;
import com.dallara.entity.TopicDetailItem;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImgPathHelper;
import com.dallara.manager.MyInputManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.util.SavePicHelper;
import com.dallara.util.ShareHelper;
import com.dallara.util.StrUtil;
import com.dallara.widget.FaceHelper;
import com.dallara.widget.dialog.ShareDialog;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen's state in fields that the click listeners, list listeners and NetHandler
 * callbacks all read and overwrite, so a change to how one of them fills mList affects the others.
 */
public class TopicDetailActivity extends BaseActivity {

	private View view_back;
	private AbPullToRefreshView pullview;

	/**
	 * Number of pictures from the last detail load; pictures sit at mList indexes 1..imageLength,
	 * right after the text row, so picture browsing, the share thumbnail and the favor row lookup
	 * all offset from it.
	 */
	private int imageLength;
	/**
	 * relationId is the linked goods id, empty when the topic has no product link; praiseId is the
	 * current user's like id, where empty or null means not liked and makes iv_favor like instead
	 * of unlike; headUrl is the poster's avatar, also the share thumbnail when there are no
	 * pictures.
	 */
	private String relationId, praiseId, headUrl;
	private String shareId;// 主题id
	private String mainText;
	private String sharePeopleId;//发布者id
	private String sharePeoplePhone;//发布者账号
	private int praiseNum;// 点赞数
	private ThemeShareReviewInfo beRepliedItem;// 对哪个评论或回复做回复
	private int rewardNum;// 打赏数量

	private ListView listview;
	private TopicDetailAdapter mAdapter;

	/**
	 * Rows shown by the adapter; ListView position 0 is the header view, so a list position maps
	 * to mList index position - 1.
	 */
	private ArrayList<TopicDetailItem> mList;

	private TextView tv_attent;
	private ImageView iv_head;
	private TextView tv_time, tv_publisher;
	private EditText et_comment;
	private TextView tv_send, tv_cancel;
	private ImageView iv_favor;
	private ImageView iv_share;

	/**
	 * Starts from the "attent" intent extra and is set by ChangeAttent only after the server
	 * accepts the change.
	 */
	private boolean hasAttent;

	private TextView tv_face;// 表情文本
	private FaceHelper faceHelper;//表情管理器
	private View view_face_expression;// 表情布局
	// 拍卖（竞价）
	private int isBuy;
	private int auctionStatus;//拍卖状态
	private LinearLayout llAuctionOptions;//叫价部分
	private EditText etAuctionPrice;//填写价格
	/**
	 * Highest bid known locally, taken from the detail response's maxPrice, from a successful own
	 * bid, or from a result-4 response; a new bid must be strictly greater.
	 */
	private int currMaxPrice;//最大价格
	private TextView tvDoAuction;//叫价
	//记录自己已发的评论和回复
	private ArrayList<String> justSendedMsgs;

	/**
	 * Points at the REWARD row inside mList so sync can change it in place; it is only assigned in
	 * getDetailInfo.
	 */
	private TopicDetailItem rewardItem;

	@Override
	protected int findContentView() {
		return R.layout.activity_topic_detail;
	}

	@Override
	protected void findViews() {
		view_back = findAndCastView(R.id.rl_back);
		pullview = (AbPullToRefreshView) findAndCastView(R.id.pullview);
		listview = (ListView) findAndCastView(R.id.listview);
		et_comment = (EditText) findAndCastView(R.id.et_comment);
		tv_send = (TextView) findAndCastView(R.id.tv_send);
		tv_cancel = (TextView) findAndCastView(R.id.tv_cancel);

		iv_favor = (ImageView) findAndCastView(R.id.iv_favor);
		iv_share = (ImageView) findAndCastView(R.id.iv_share);

		tv_face = (TextView) findAndCastView(R.id.tv_face);
		view_face_expression = findAndCastView(R.id.view_face_expression);
		
		llAuctionOptions = (LinearLayout) findAndCastView(R.id.ll_auction_options);
		etAuctionPrice = (EditText) findAndCastView(R.id.et_auction_price);
		tvDoAuction = (TextView) findAndCastView(R.id.tv_do_auction);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// The header with avatar, name, time and follow button is inflated with the list as parent
		// but not attached, then added as the list's header, which shifts every row's position by
		// one.
		View view = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, listview, false);
		listview.addHeaderView(view);

		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_publisher = (TextView) view.findViewById(R.id.tv_name);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_attent = (TextView) view.findViewById(R.id.tv_attent);

		// mList is handed to the adapter here once; every later edit to mList is followed by
		// notifyDataSetChanged to redraw the rows.
		mList = new ArrayList<TopicDetailItem>();
		mAdapter = new TopicDetailAdapter(mList, this);
		listview.setAdapter(mAdapter);

		// shareId from the launching intent identifies the topic in every request this screen
		// sends.
		shareId = getIntent().getStringExtra("shareId");
		hasAttent = getIntent().getBooleanExtra("attent", false);
		// A caller that already knows the poster is followed can pass attent=true so the button
		// shows the followed state before the detail arrives.
		if (hasAttent)
			changeAttentView(1);

		// FaceHelper is bound to et_comment, the field the expression panel works with.
		faceHelper = new FaceHelper(this, et_comment);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops a click that OnClickUtil.isTooFast reports as too soon after the previous
				// one, so a double tap cannot fire two requests.
				if (OnClickUtil.isTooFast()) return;
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.iv_head:
					MobclickAgent.onEvent(TopicDetailActivity.this, "topic_person_head");
					// sharePeopleId stays null until a detail load succeeds, so tapping the avatar
					// before then does nothing.
					if (sharePeopleId != null) { 
						Intent intent = new Intent(TopicDetailActivity.this, PersonDetailActivity.class);
						intent.putExtra("userId", sharePeopleId);
						startActivity(intent);
					}
					break;
				case R.id.iv_share:
					MobclickAgent.onEvent(TopicDetailActivity.this, "topic_share");
					shareToFriend();
					break;
				// Cancel leaves reply mode: clearing beRepliedItem makes the next send a plain
				// comment again.
				case R.id.tv_cancel:
					tv_send.setVisibility(View.GONE);
					tv_cancel.setVisibility(View.GONE);
					iv_favor.setVisibility(View.VISIBLE);
					iv_share.setVisibility(View.VISIBLE);
					beRepliedItem = null;
					et_comment.setText(null);
					et_comment.setHint(R.string.comment_hint);
					MyInputManager.closeInput(TopicDetailActivity.this);
					// Also hides the expression panel, which cancelClick does not touch.
					if(view_face_expression.getVisibility() == View.VISIBLE) view_face_expression.setVisibility(View.GONE);
					break;
				// Besides real taps, this branch runs when the item click listener calls
				// performClick after picking a comment to reply to.
				case R.id.et_comment:
					if (LoginChecker.loginCheck(TopicDetailActivity.this)) {
						tv_send.setVisibility(View.VISIBLE);
						tv_cancel.setVisibility(View.VISIBLE);
						iv_favor.setVisibility(View.GONE);
						iv_share.setVisibility(View.GONE);
						MyInputManager.showInput(TopicDetailActivity.this, et_comment);
					}
					break;
				case R.id.tv_face:// 显示表情
					if(view_face_expression.getVisibility() == View.GONE) {
						tv_send.setVisibility(View.VISIBLE);
						tv_cancel.setVisibility(View.VISIBLE);
						iv_favor.setVisibility(View.GONE);
						iv_share.setVisibility(View.GONE);
						MyInputManager.closeInput(TopicDetailActivity.this);
						// Expressions are set up each time the panel is opened, before it becomes
						// visible.
						faceHelper.initExpressions();
						tv_face.postDelayed(new Runnable() {
							@Override
							public void run() {
								view_face_expression.setVisibility(View.VISIBLE);
							}
						}, 150);// 稍微等待键盘收回再显示
					} else {
						view_face_expression.setVisibility(View.GONE);
					}
					break;
				// Checks run in this order: login, empty text, text equal to something already
				// sent from this screen, then a comment when no reply target is set, otherwise a
				// reply.
				case R.id.tv_send:
					String content = et_comment.getText().toString().trim();
					if (LoginChecker.loginCheck(TopicDetailActivity.this)) {
						if (content.isEmpty()) {
							showToast(R.string.not_send_empty_msg);
						} else if (isRepeatedMsg(content)) {
							showToast(R.string.just_need_different_msg);
						} else if (beRepliedItem == null) {
							MobclickAgent.onEvent(TopicDetailActivity.this, "topic_send_comment");
							submitComment(content,0);
						} else {
							MobclickAgent.onEvent(TopicDetailActivity.this, "topic_send_reply");
							submitReply(content);
						}
					}
					break;
				case R.id.iv_favor:
					if (LoginChecker.loginCheck(TopicDetailActivity.this)) {
						if (TextUtils.isEmpty(praiseId)) {// 无id，未点赞，添加赞
							MobclickAgent.onEvent(TopicDetailActivity.this, "topic_praise_yes");
							sayGood();
						} else {
							MobclickAgent.onEvent(TopicDetailActivity.this, "topic_praise_no");
							cancelGood();
						}
					}
					break;
				// A bid needs the deposit (isBuy not 0, set by the detail response or an auction
				// sync for this goods) and a price strictly above currMaxPrice; e.g. with
				// currMaxPrice 100, typing 100 shows a toast while 101 goes to submitComment with
				// isBid 1.
				case R.id.tv_do_auction:
					if (LoginChecker.loginCheck(TopicDetailActivity.this)) {
						if (isBuy == 0) {
							showToast("需要先购买保证金");
						} else {
							String priceStr = etAuctionPrice.getText().toString().trim();
							if (priceStr.isEmpty()) {
								showToast("请输入有效价格");
							} else {
								int price = Integer.parseInt(priceStr);
								if (price <= currMaxPrice) {
									showToast("不能低于当前竞拍价");
								} else {
									submitComment(priceStr,1);
								}
							}
						}
					}
					break;
				// The button's shown text picks the action: the followed text asks before
				// unfollowing, the unfollowed text follows, and any other text, which is the
				// delete label changeAttentView(2) puts on the user's own topic, asks to delete
				// the whole topic, signalled by a null comment id.
				case R.id.tv_attent:
					if (LoginChecker.loginCheck(TopicDetailActivity.this)) {
						if (tv_attent.getText().equals("已关注")) {
							MobclickAgent.onEvent(TopicDetailActivity.this, "topic_attent_no");
							showCancelAttentDialog();
						} else if (tv_attent.getText().equals("关注")) {
							MobclickAgent.onEvent(TopicDetailActivity.this, "topic_attent_yes");
							ChangeAttent(true);
						} else {
							MobclickAgent.onEvent(TopicDetailActivity.this, "topic_delete");
							showDeleteDialog(null, 0);
						}
					}
					break;
				default:
					break;
				}
			}
		};
		view_back.setOnClickListener(listener);
		iv_head.setOnClickListener(listener);
		tv_attent.setOnClickListener(listener);
		et_comment.setOnClickListener(listener);
		tv_send.setOnClickListener(listener);
		tvDoAuction.setOnClickListener(listener);
		tv_cancel.setOnClickListener(listener);
		iv_favor.setOnClickListener(listener);
		iv_share.setOnClickListener(listener);
		tv_face.setOnClickListener(listener);

		// Returning false lets the EditText still handle the touch and take focus; this listener
		// only hides the expression panel and switches the bottom bar into send mode.
		et_comment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {// 使控件弹出键盘
				if(view_face_expression.getVisibility() == View.VISIBLE) view_face_expression.setVisibility(View.GONE);
				if (tv_send.getVisibility() == View.GONE) {
					tv_send.setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.VISIBLE);
					iv_favor.setVisibility(View.GONE);
					iv_share.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		// Hides the expression panel when the price field is touched and, by returning false,
		// still lets the field take the touch.
		etAuctionPrice.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(view_face_expression.getVisibility() == View.VISIBLE) view_face_expression.setVisibility(View.GONE);
				return false;
			}
		});

		// Pull-down reloads the whole detail; pull-up appends the next page of comments.
		pullview.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				getDetailInfo();
			}
		});

		pullview.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				getMoreComment();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view, which has no mList row.
				if (position == 0)
					return;
				position = position - 1;
				if (mList.get(position).getType() == TopicDetailItem.COMMENT) {
					if (LoginChecker.loginCheck(TopicDetailActivity.this)) {
						// Reply to the clicked comment
						beRepliedItem = mList.get(position).getCommentInfo();
						// The hint names the chosen comment's author; performClick then runs the
						// et_comment branch above, which shows the send buttons and the keyboard.
						et_comment.setHint(getString(R.string.comment_hint_1, beRepliedItem.getReviewPersonNickName()));
						et_comment.performClick();
					}
				} else if (mList.get(position).getType() == TopicDetailItem.IMAGE) {
					// Browse the pictures
					ArrayList<ImgPathHelper> pList = new ArrayList<ImgPathHelper>();
					// Picture rows fill mList 1..imageLength, so i + 1 skips the text row, and
					// CurIndex drops that row too; e.g. tapping the second picture gives mList
					// index 2 and CurIndex 1.
					for (int i = 0; i < imageLength; i++) {
						String url = (String)mList.get(i + 1).getContent();
						pList.add(new ImgPathHelper("orginal", StrUtil.getNameFromUrl(url), url));
					}
					Intent in = new Intent(TopicDetailActivity.this, BrowsePicsActivity.class);
					in.putParcelableArrayListExtra("PathList", pList);
					in.putExtra("CurIndex", position - 1);
					TopicDetailActivity.this.startActivity(in);
				} else if (mList.get(position).getType() == TopicDetailItem.LINK) {
					// The product link opens a web page only while auctionStatus is 1; the page
					// address carries relationId and the account phone, and the product extra
					// carries headUrl and relationId.
					if(auctionStatus == 1){//正在竞拍
						Intent intentToWeb = new Intent(TopicDetailActivity.this, JustWebActivity.class);
						JustWebConfig configInfo = new JustWebConfig(mList.get(position).getContent().toString(), 
								"http://shop.example:8080/tea-shop/index.html?goodsId=" + relationId + "&buyerNum=" + 
								PrefersConfig.getInstance().getAccountPhone(), JustWebConfig.CANOT, null, null, JustWebConfig.TYPE_NEARBY);
						intentToWeb.putExtra("config", configInfo);
						intentToWeb.putExtra("product", new PrePurchaseProductSeri(headUrl,relationId));
						startActivity(intentToWeb);
					}
				}
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false for the header leaves the long press unhandled.
				if (position == 0)
					return false;
				position = position - 1;

				TopicDetailItem item = mList.get(position);
				// Picture rows offer saving the picture; comment rows always consume the long
				// press, but only the comment's own author gets the delete dialog, which is given
				// the row's mList index.
				if (item.getType() == TopicDetailItem.IMAGE) {
					new SavePicHelper(TopicDetailActivity.this, (String)item.getContent()).save();
					return true;
				} else if (item.getType() == TopicDetailItem.COMMENT) {
					// Only one's own comment can be deleted
					MobclickAgent.onEvent(TopicDetailActivity.this, "topic_comment_delete");
					if (item.getCommentInfo().getReviewPerson().equals(PrefersConfig.getInstance().getAccountId())) {
						showDeleteDialog(item.getCommentInfo().getReviewId(), position);
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// Opens the screen in the header-refreshing state, the same state that getDetailInfo's
		// netNull and netFinish later end.
		pullview.headerRefreshing();
	}

	/**
	 * Reacts to sync bundles from other screens: a reward adds its count to rewardNum and puts a
	 * RewardInfo built from the current account, with the current time in milliseconds as its
	 * first value, at the front of the reward list; an auction bundle whose goods id equals
	 * relationId marks the deposit as paid so bidding is allowed. The reward case needs
	 * rewardItem, which exists only after a successful detail load.
	 */
	@Override
	public void sync(SyncBundle bundle) {
		switch (bundle.getType()) {
		case SyncBundle.TYPE_JUST_REWARDED:// 打赏结果
			rewardNum += bundle.getInt("key_reward_count");
			rewardItem.setContent(String.valueOf(rewardNum));
			rewardItem.setHasReward(1);
			rewardItem.getRewardList().add(0,new RewardInfo(System.currentTimeMillis()+"",
					bundle.getInt("key_reward_count")+"", PrefersConfig.getInstance().getAccountId(),
					PrefersConfig.getInstance().getAccountHeadUrl(), PrefersConfig.getInstance().getAccountNick()));
			mAdapter.notifyDataSetChanged();
			break;
		case SyncBundle.TYPE_AUCTION:
			String goodsId = bundle.getString("key_goods_id");
			if (TextUtils.equals(goodsId, relationId))
				isBuy = 1;
			break;
		default:
			break;
		}
	}

	// 获取当前分享及评论
	private void getDetailInfo() {
		// Loads the topic and its first page of comments (maxSize 30) and rebuilds mList from
		// scratch; it serves the pull-down refresh, the reload after an ended auction, and pull-up
		// on an empty list.
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				// Refresh and load-more share this finish logic: whichever of the two states is
				// active gets ended.
				if (pullview.isRefreshing())
					pullview.onHeaderRefreshFinish();
				else
					pullview.onFooterLoadFinish();
				showToast(R.string.no_net);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					// Any result other than 0 leaves mList and the fields from the previous load
					// as they were.
					if (jObject.getInt("result") == 0) {
						// optInt yields 0 when maxPrice or isBuy is absent, so such a topic has no
						// deposit and a base price of 0.
						currMaxPrice = jObject.optInt("maxPrice", 0);
						isBuy = jObject.optInt("isBuy", 0);

						Gson gson = new Gson();
						Type tagType = new TypeToken<List<ShareTag>>() {}.getType();
						List<ShareTag> tagList = gson.fromJson(jObject.getString("tagList"), tagType);
						mAdapter.setTagList(tagList);

						jObject = jObject.getJSONObject("shareInfo");
						Type imageType = new TypeToken<List<SharePicInfo>>() {}.getType();

						headUrl = jObject.getString("sharePeoplePicUrl");
						// The avatar goes into the header view, center-cropped.
						Glide.with(TopicDetailActivity.this).load(headUrl).centerCrop().into(iv_head);
						
						tv_publisher.setText(jObject.getString("sharePeopleName"));
						tv_time.setText(StrUtil.formatTeaPublishTime(jObject.getString("shareTime")));
						sharePeopleId = jObject.getString("sharePeopleId");
						sharePeoplePhone = jObject.getString("sharePeopleAccount");

						// 是否是自己的
						if (LoginChecker.isSelf(sharePeopleId)) {
							tv_attent.setVisibility(View.VISIBLE);
							changeAttentView(2);
						} else if (jObject.getString("isCommonAttent").equals("1")) {
							tv_attent.setVisibility(View.INVISIBLE);
						}

						List<SharePicInfo> imageList = gson.fromJson(jObject.getString("picList"), imageType);
						// imageLength is updated before any row is added, since the index
						// arithmetic elsewhere reads it against the new rows.
						imageLength = imageList.size();
						mainText = jObject.getString("shareText");
						praiseNum = jObject.getInt("praiseNum");
						praiseId = jObject.getString("praiseId");
						if (TextUtils.isEmpty(praiseId)) {
							iv_favor.setImageResource(R.drawable.like_detail_before);
						} else {
							iv_favor.setImageResource(R.drawable.like_detail_after);
						}

						Type commentType = new TypeToken<List<ThemeShareReviewInfo>>() {}.getType();
						List<ThemeShareReviewInfo> commentList = gson.fromJson(jObject.getString("reviewList"), commentType);

						// Row order is relied on elsewhere: text at 0, pictures at 1..imageLength,
						// then the product link only for a goods-linked topic from
						// GlobalValue.AUCTION_ACCOUNT, then the reward row, then a favor row only
						// when praiseNum is non-zero, then comments.
						mList.clear();
						mList.add(TopicDetailItem.turnFromText(mainText));
						mList.addAll(TopicDetailItem.turnFromImage(imageList));

						relationId = jObject.getString("relationId");
						auctionStatus = jObject.optInt("status", 0);
						// The bid bar is shown only while status is 1, with a hint showing the
						// current top price; it is not touched for topics without a product link.
						if (!TextUtils.isEmpty(relationId) && sharePeoplePhone.equals(GlobalValue.AUCTION_ACCOUNT)) {//官方的产品展示区
							mList.add(TopicDetailItem.turnFromLink(jObject.getString("goodsName"), relationId, auctionStatus == 1, currMaxPrice));
							if(auctionStatus == 1){
								llAuctionOptions.setVisibility(View.VISIBLE);
								etAuctionPrice.setHint("当前价：" + currMaxPrice + "元");
							} else llAuctionOptions.setVisibility(View.GONE);
						}

						Type rewardType = new TypeToken<List<RewardInfo>>() {}.getType();
						List<RewardInfo> rewardList = gson.fromJson(jObject.getString("rewardList"), rewardType);
						rewardNum = jObject.getInt("rewardNum");
						// The reward row keeps the ids needed by the adapter plus hasReward (0
						// when absent) and becomes the row that sync updates.
						rewardItem = new TopicDetailItem(TopicDetailItem.REWARD, String.valueOf(rewardNum),jObject.optInt("hasReward",0), rewardList, shareId, sharePeopleId,sharePeoplePhone);
						mList.add(rewardItem);
						
						// With zero likes no favor row is added; sayGood inserts one later if
						// needed.
						if (praiseNum != 0)// 有赞时
							mList.add(TopicDetailItem.turnFromFavor(praiseNum));
						mList.addAll(TopicDetailItem.turnFromComment(commentList));
						mAdapter.notifyDataSetChanged();
					} else {
						showToast(R.string.unknown_error);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				if (pullview.isRefreshing())
					pullview.onHeaderRefreshFinish();
				else
					pullview.onFooterLoadFinish();
			}

		};
		// Sends the account id and shareId with a page size of 30; a JSONException while building
		// it means no request and the refresh state is not ended here.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("shareId", shareId);//主题id
			jObject.put("maxSize", 30);// 每页的数量
			AbHttpTask.getInstance().post("http://api.example:8099/tea/clientShare/getShareInfoDetail1.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 上拉加载更多评论
	private void getMoreComment() {
		// Appends the next page of comments (maxSize 20) after the last row; an empty page only
		// shows a toast and changes no rows.
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				if (pullview.isLoading())
					pullview.onFooterLoadFinish();
				showToast(R.string.no_net);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					if (jObject.getInt("result") == 0) {
						Gson gson = new Gson();
						Type commentType = new TypeToken<List<ThemeShareReviewInfo>>() {}.getType();
						List<ThemeShareReviewInfo> commentList = gson.fromJson(jObject.getString("reviewList"),
								commentType);
						if (commentList.isEmpty()) {
							showToast(R.string.now_no_new_comment);
						}
						mList.addAll(TopicDetailItem.turnFromComment(commentList));
						mAdapter.notifyDataSetChanged();
					} else {
						showToast(R.string.load_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				if (pullview.isLoading())
					pullview.onFooterLoadFinish();
			}
		};

		// With nothing loaded there is no last row to page from, so the full detail is fetched
		// instead.
		if (mList.isEmpty()) {// 列表为空时
			getDetailInfo();// 重新获取详情
		} else {
			ThemeShareReviewInfo lastItem = mList.get(mList.size() -1).getCommentInfo();// 列表中的最后一项
			String beginId = "";//最后一个评论id
			String direction = "-1";				
			// When the last row has no comment info, as when the list ends at the reward or favor
			// row, beginId stays empty and direction is "0"; otherwise the last comment's id is
			// sent with direction "-1".
			if (lastItem == null) {// 最后一项不是评论
				direction = "0";
			} else {
				beginId = lastItem.getReviewId();//最后一个评论id
			}
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("maxSize", 20);
				jObject.put("beginId", beginId);
				jObject.put("direction", direction);
				jObject.put("shareId", shareId);
				jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
				AbHttpTask.getInstance().post("http://api.example:8099/tea/clientShare/getShareReviewList.do", jObject.toString(), handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 提交评论，isBid==0为评论，isBid==1为竞价
	private void submitComment(final String content, final int isBid) {
		// Posts either a comment (isBid 0) or a bid whose content is the price (isBid 1) to the
		// same endpoint, with the poster id and the user's nickname.
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					// On success a non-zero currencyValue shows the reward-money toast, the input
					// is reset, getMoreComment pulls the new comment onto the end of the list, and
					// a broadcast tells other screens the comment count for this shareId went up
					// by one.
					if (jObject.getInt("result") == 0) {// success
						int money = jObject.getInt("currencyValue");
						if(money == 0){
							showToast(R.string.submit_success);
						}else {
							showToast(getString(R.string.get_tea_money, money));
						}
						// 提交结束
						cancelClick();
						getMoreComment();
						Intent intent = new Intent("sync_comment_or_favor");
						intent.putExtra("shareId", shareId);
						intent.putExtra("comment_or_favor", true);// true表示comment
																	// false表示favor
						intent.putExtra("plus_or_minus", true);// true表示加1 false表示减1
						sendBroadcast(intent);
						
						// Only comments are remembered for the duplicate check; a bid instead
						// becomes the new currMaxPrice, e.g. a bid of 120 clears the field and the
						// hint then shows 120.
						if(isBid == 0) justSendedMsgs.add(content);
						//竞拍
						if(isBid == 1){
							currMaxPrice = Integer.parseInt(content);
							etAuctionPrice.setText(null);
							etAuctionPrice.setHint("当前价：" + currMaxPrice + "元");
						}
						
					} else if (jObject.getInt("result") == 4) {
						showToast("不能低于竞拍价");
						currMaxPrice = jObject.getInt("maxPrice");
						etAuctionPrice.setHint("当前价：" + currMaxPrice + "元");
					} else if (jObject.getInt("result") == 5) {
						showToast("拍卖已结束");
						pullview.headerRefreshing();
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}
		};

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("reviewContent", content); //评论内容
			jObject.put("shareId", shareId); //主题id
			jObject.put("reviewPerson", PrefersConfig.getInstance().getAccountId()); // 评论者id
			jObject.put("sharePeopleId", sharePeopleId); //主题发布人id
			jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			jObject.put("isBid", isBid);//竞拍
			AbHttpTask.getInstance().post("http://api.example:8099/tea/androidReviewReply/creatReview.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 提交回复
	private void submitReply(final String content) {
		// Posts a reply to beRepliedItem, sending its author as beReplyPerson and its review id as
		// parentReviewId; the send branch only calls this when beRepliedItem is set.
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					if (jObject.getInt("result") == 0) {// success
						int money = jObject.getInt("currencyValue");
						if(money == 0){
							showToast(R.string.submit_success);
						}else {
							String text = getString(R.string.get_tea_money, money);
							showToast(text);
						}
						// The reply text joins the duplicate-check list; cancelClick then clears
						// beRepliedItem, which the request already read.
						justSendedMsgs.add(content);
						// 提交结束
						cancelClick();
						getMoreComment();
						
						Intent intent = new Intent("sync_comment_or_favor");
						intent.putExtra("shareId", shareId);
						intent.putExtra("comment_or_favor", true);// true表示comment
												// false表示favor
						intent.putExtra("plus_or_minus", true);// true表示加1 false表示减1
						sendBroadcast(intent);
						
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

		};

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("reviewContent", content); //回复内容
			jObject.put("shareId", shareId); //主题id
			jObject.put("reviewPerson", PrefersConfig.getInstance().getAccountId()); //回复者id
			jObject.put("sharePeopleId", sharePeopleId); //主题发布人id
			jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			jObject.put("beReplyPerson", beRepliedItem.getReviewPerson());//被回复者id
			jObject.put("parentReviewId", beRepliedItem.getReviewId());//被回复者的评论id
			AbHttpTask.getInstance().post("http://api.example:8099/tea/clientShare/creatReply.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 点赞
	private void sayGood() {
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					if (jObject.getInt("result") == 0) {// success
						int money = jObject.getInt("currencyValue");
						if(money != 0){
							String text = getString(R.string.get_tea_money, money);
							showToast(text);
						}
						iv_favor.setImageResource(R.drawable.like_detail_after);
						ThemeSharePraiseInfo p = new ThemeSharePraiseInfo();
						praiseId = jObject.getString("praiseId");
						p.setPraiseId(praiseId);
						p.setPraisePerson(PrefersConfig.getInstance().getAccountId());
						p.setPraisePersonName(PrefersConfig.getInstance().getAccountNick());
						praiseNum++;
						TopicDetailItem favorItem = TopicDetailItem.turnFromFavor(praiseNum);
						// PRAISE数据变化
						int delta = TextUtils.isEmpty(relationId) || !sharePeoplePhone.equals(GlobalValue.AUCTION_ACCOUNT) ? 2 : 3;
						// An existing favor row just gets the new count; otherwise one is inserted
						// at that index, ahead of the comments.
						if (mList.size() > imageLength + delta&& mList.get(imageLength + delta).getType() == TopicDetailItem.FAVOR) {// 已有点赞项
							mList.get(imageLength + delta).setContent(favorItem.getContent()); // 重设praiseNum
						} else {// 尚无点赞项
							mList.add(imageLength + delta, favorItem);
						}
						mAdapter.notifyDataSetChanged();

						// 通知其他页面
						Intent intent = new Intent("sync_comment_or_favor");
						intent.putExtra("shareId", shareId);
						intent.putExtra("comment_or_favor", false);// true表示comment
																	// false表示favor
						intent.putExtra("plus_or_minus", true);// true表示加1 false表示减1
						sendBroadcast(intent);
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("shareId", shareId);
			jObject.put("praisePerson", PrefersConfig.getInstance().getAccountId());
			// isCancel is sent as "1" when liking here and as "0" in cancelGood.
			jObject.put("isCancel", "1");
			jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			jObject.put("sharePeopleId", sharePeopleId);//主题的发布人id
			AbHttpTask.getInstance().post("http://api.example:8099/tea/androidReviewReply/createPraise.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 取消赞
	private void cancelGood() {
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					if (jObject.getInt("result") == 0) {// success
						// Clearing praiseId makes the next tap on iv_favor like again.
						praiseId = null;
						iv_favor.setImageResource(R.drawable.like_detail_before);
						praiseNum--;
						// PRAISE数据变化
						int delta = TextUtils.isEmpty(relationId) || !sharePeoplePhone.equals(GlobalValue.AUCTION_ACCOUNT) ? 2 : 3;
						// At a count of 0 the favor row is removed, matching getDetailInfo, which
						// adds that row only for a non-zero count; otherwise the row at the same
						// delta index gets the new count.
						if (praiseNum == 0)
							mList.remove(imageLength + delta);
						else
							mList.get(imageLength + delta).setContent(TopicDetailItem.turnFromFavor(praiseNum).getContent());
						mAdapter.notifyDataSetChanged();

						// 通知其他页面
						Intent intent = new Intent("sync_comment_or_favor");
						intent.putExtra("shareId", shareId);
						intent.putExtra("comment_or_favor", false);// true表示comment
																	// false表示favor
						intent.putExtra("plus_or_minus", false);// true表示加1 false表示减1
						sendBroadcast(intent);
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("shareId", shareId);
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("isCancel", "0");
			jObject.put("praiseId", praiseId);
			AbHttpTask.getInstance().post("http://api.example:8099/tea/androidReviewReply/detelePraise.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 确定是否要取消关注
	private void showCancelAttentDialog() {
		// Unfollowing needs confirmation; "no" only closes the dialog.
		new AlertDialog.Builder(this).setMessage("确定取消关注吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChangeAttent(false);
			}
		}).setNegativeButton("否", null).create().show();
	}

	// 删除动态及评论确认
	private void showDeleteDialog(final String commentId, final int position) {
		// A null commentId deletes the whole topic; otherwise the comment at the given mList index
		// is deleted.
		new AlertDialog.Builder(this).setMessage("确定删除吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (commentId == null) {
					deleteTopic();
				} else
					deleteComment(commentId, position);
			}
		}).setNegativeButton("否", null).create().show();
	}

	// 删除动态
	private void deleteTopic() {
		// Deletes the topic; on success it broadcasts the shareId so other screens can drop it,
		// then closes this screen.
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					// Both delete calls read success as the string "000", while the other handlers
					// here read result as the int 0.
					if (jObject.getString("result").equals("000")) {// success
						showToast(R.string.submit_success);
						// 通知其他页面
						Intent intent = new Intent("sync_has_just_delete_topic");
						intent.putExtra("shareId", shareId);
						sendBroadcast(intent);
						finish();
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("shareId", shareId);
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post("http://api.example:8099/tea/androidShare/deleteShareInfo.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 删除评论
	private void deleteComment(final String commentId, final int position) {
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					if (jObject.getString("result").equals("000")) {// success
						showToast(R.string.submit_success);
						Intent intent = new Intent("sync_comment_or_favor");
						intent.putExtra("shareId", shareId);
						intent.putExtra("comment_or_favor", true);// true表示comment
																	// false表示favor
						intent.putExtra("plus_or_minus", false);// true表示加1 false表示减1
						sendBroadcast(intent);
						// 刷新界面
						mList.remove(position);
						mAdapter.notifyDataSetChanged();
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}

			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("shareId", shareId);
			jObject.put("reviewId", commentId);// 要删除的评论/回复的ID
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());// 登录ID
			AbHttpTask.getInstance().post("http://api.example:8099/tea/androidReviewReply/deleteReview.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows or unfollows the poster through the endpoint chosen by isAdd; on success it updates
	 * hasAttent and the button, adds or removes the poster's account in AttentDBManager, and
	 * broadcasts the new state keyed by the poster's id.
	 */
	private void ChangeAttent(final boolean isAdd) {
		NetHandler handler = new NetHandler() {

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					if (jObject.getInt("result") == 0) {
						showToast(R.string.submit_success);
						Intent intent = new Intent("sync_attent");
						intent.putExtra("attent_id", sharePeopleId);
						if (isAdd) {
							hasAttent = true;
							changeAttentView(1);
							intent.putExtra("has_attent", true);
							//保存号码到数据库
							AttentDBManager.getInstance().add(sharePeoplePhone);
						} else {
							hasAttent = false;
							changeAttentView(0);
							intent.putExtra("has_attent", false);
							//从数据库删除号码
							AttentDBManager.getInstance().remove(sharePeoplePhone);
						}
						sendBroadcast(intent);
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("attentId", sharePeopleId);
			if (isAdd)
				AbHttpTask.getInstance().post("http://api.example:8099/tea/androidProduct/createAttent.do", jObject.toString(), handler);
			else
				AbHttpTask.getInstance().post("http://api.example:8099/tea/androidProduct/cancelAttent.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reset as the cancel button, minus hiding the expression panel; called after a
	 * successful comment or reply.
	 */
	private void cancelClick() {
		tv_send.setVisibility(View.GONE);
		tv_cancel.setVisibility(View.GONE);
		iv_favor.setVisibility(View.VISIBLE);
		iv_share.setVisibility(View.VISIBLE);
		beRepliedItem = null;
		et_comment.setText(null);
		et_comment.setHint(R.string.comment_hint);
		MyInputManager.closeInput(TopicDetailActivity.this);
	}

	/**
	 * Glide's blocking get() runs on a task queued with AbHttpTask instead of the UI thread; the
	 * 200x200 center-cropped thumbnail is the first picture (mList index 1) when there is one,
	 * else the avatar, and the dialog is shown back on the UI thread. If loading throws, only the
	 * stack trace is printed.
	 */
	private void shareToFriend() {
		// 先获取图
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					final Bitmap bmp =
							Glide.with(TopicDetailActivity.this)
							.load(imageLength > 0 ? mList.get(1).getContent().toString() : headUrl)
							.asBitmap()
							.centerCrop()
							.into(200, 200)
							.get();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showShareDialog(bmp);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		AbHttpTask.getInstance().addTask(runnable);
	}

	/**
	 * Item 0 calls ShareHelper.toWechat(true, ...) with title and description; any other item
	 * calls it with false and passes the description as the title and no description. An empty
	 * topic text falls back to a default string.
	 */
	private void showShareDialog(final Bitmap bmp) {
		ShareDialog dialog = new ShareDialog(this);
		dialog.setItemListener(new ShareDialog.ShareItemListener() {
			@Override
			public void onItemClick(int position) {
				String url = "http://api.example:8099/tea/weixin/shareinfo.do?share_id=" + shareId;
				String title = getString(R.string.topic_share_default_title);
				String describe = mainText;
				if (TextUtils.isEmpty(describe)) describe = getString(R.string.topic_share_default_describe);
				if (position == 0) { // 微信朋友
					ShareHelper.toWechat(true, url, title, describe, bmp);
				} else { // 朋友圈
					ShareHelper.toWechat(false, url, describe, null, bmp); // 微信朋友圈只显示描述
				}
			}
		});
		dialog.show();
	}

	/**
	 * Only when the screen is not in the foreground is the adapter put into low-memory mode, with
	 * the inherited hasReleased flag marking it so onStart can undo it.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (!isForeground) {
			mAdapter.setLowMemory(true);
			hasReleased = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restores the adapter's normal mode once the screen starts again after onLowMemory.
		if (hasReleased) {
			mAdapter.setLowMemory(false);
			hasReleased = false;
		}
	}

	/**
	 * flag 0 shows the follow state with an icon, 1 the followed state with an icon, 2 the delete
	 * label without icon; other values change nothing. setBounds is needed because
	 * setCompoundDrawables draws with the drawable's own bounds.
	 */
	private void changeAttentView(int flag) {
		if (flag == 0){//未关注
			tv_attent.setText("关注");
			tv_attent.setTextColor(getResources().getColor(R.color.text_green_1));
			Drawable drawable = getResources().getDrawable(R.drawable.care_jia);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_attent.setCompoundDrawables(drawable, null, null, null);
		} else if (flag == 1) {//已关注
			tv_attent.setText("已关注");
			tv_attent.setTextColor(getResources().getColor(R.color.text_gray_1));
			Drawable drawable = getResources().getDrawable(R.drawable.care_jia1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_attent.setCompoundDrawables(drawable, null, null, null);
		} else if (flag == 2) {//删除
			tv_attent.setText("删除");
			tv_attent.setTextColor(getResources().getColor(R.color.text_gray_1));
			tv_attent.setCompoundDrawables(null, null, null, null);
		}
	}
	
	/**
	 * The back key first closes an open expression panel; only a second press leaves the screen.
	 */
	@Override
	public void onBackPressed() {//返回键先关闭表情面板
		if(view_face_expression.getVisibility() == View.VISIBLE) view_face_expression.setVisibility(View.GONE);
		else super.onBackPressed();
	}
	
	//判断现今要发送的信息是否与已发送过的重复
	private boolean isRepeatedMsg(String newStr){
		// The list is created on the first check, which therefore returns false; after that, text
		// equal to any earlier comment or reply sent from this screen counts as a repeat, compared
		// on the already trimmed content.
		if(justSendedMsgs == null){
			justSendedMsgs = new ArrayList<String>();
			return false;
		} else {
			for (String oldItem : justSendedMsgs) {
				if(oldItem.equals(newStr)) return true;
			}
			return false;
		}
	}
}
