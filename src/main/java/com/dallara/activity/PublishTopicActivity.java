/*
 * Lets the user write a topic post with a cover image, text with an emoji panel, a grid of extra
 * pictures ending in an add tile, an optional linked product for business accounts, and at most
 * one share target. Publishing runs in two stages. First, submitTopic posts the text, cover and
 * tags and stores the returned shareId. Then uploadPic sends the grid pictures one request at a
 * time, calling itself again from the handler until orderNo passes the last real picture. Picker
 * results are read from the preferences photo path, and refreshCoverPath decides whether a result
 * replaces the cover or joins the grid.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.AddTopicPicAdapter;
import com.dallara.adapter.LinkProductAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.LinkProductInfo;
import com.dallara.entity.ShareTag;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.image.ImgPathHelper;
import com.dallara.manager.MyInputManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.ShareHelper;
import com.dallara.util.StrUtil;
import com.dallara.widget.FaceHelper;
import com.dallara.widget.InputListenLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTopicActivity extends BaseActivity {

	/**
	 * Request code shared by the cover picker and the grid picker; refreshCoverPath tells the two
	 * apart when the result arrives.
	 */
	private final static int REQUEST_FOR_PIC = 3001;
	private final static int REQUEST_FOR_PIC_BROWSE = 3002;
	private InputListenLayout listenLayout;
	private GridView gridview;
	private View view_back, view_link_to_product, view_face_expression;
	private CheckBox cb_share_friend, cb_share_circle;
	private TextView tv_publish;
	private EditText et_text;
	private ImageView iv_cover, iv_input_type, iv_hide_input;
	private LinearLayout ll_input_type;
	/**
	 * Real picture paths followed by one empty string, which marks the add tile; every change to
	 * the list keeps that empty string last.
	 */
	private ArrayList<String> picPath;// 大图路径
	private AddTopicPicAdapter mAdapter;
	private NetHandler picHandler;
	/**
	 * shareId stays null until the first topic post succeeds; once it is set, pressing publish
	 * again skips the topic post and goes straight to the picture uploads.
	 */
	private String shareId, coverPath;
	private FaceHelper faceHelper;
	/**
	 * Set to true by the cover dialog and to false by the grid's add tile just before the picker
	 * starts, so one request code can serve both.
	 */
	private boolean refreshCoverPath;
	/**
	 * An empty string means no product is linked; it is still sent as relationId in the topic
	 * request.
	 */
	private String relationId = "";// 商品关联id

	@Override
	protected int findContentView() {
		// Keeps the keyboard closed when the screen opens and resizes the layout, rather than
		// panning it, when the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return R.layout.activity_publish_topic;
	}

	@Override
	protected void findViews() {
		listenLayout = (InputListenLayout)findAndCastView(R.id.listen_layout);
		view_back = findAndCastView(R.id.rl_back);
		tv_publish = (TextView) findAndCastView(R.id.tv_publish);
		iv_cover = (ImageView) findAndCastView(R.id.iv_cover);
		et_text = (EditText) findAndCastView(R.id.et_text);
		gridview = (GridView) findAndCastView(R.id.gridview);
		view_link_to_product = findAndCastView(R.id.view_link_to_product);
		cb_share_friend = (CheckBox) findAndCastView(R.id.cb_share_friend);
		cb_share_circle = (CheckBox) findAndCastView(R.id.cb_share_circle);
		view_face_expression = findAndCastView(R.id.view_face_expression);
		ll_input_type = (LinearLayout) findAndCastView(R.id.ll_input_type);
		iv_input_type = (ImageView) findAndCastView(R.id.iv_input_type);
		iv_hide_input = (ImageView) findAndCastView(R.id.iv_hide_input);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// The cover starts as the photo path currently stored in preferences.
		coverPath = PrefersConfig.getInstance().getPhotoPath();
		Glide.with(this).load(new File(coverPath)).into(iv_cover);
		
		picPath = new ArrayList<String>();
		// Seeds the grid with only the add tile.
		picPath.add("");
		mAdapter = new AddTopicPicAdapter(picPath, this);
		gridview.setAdapter(mAdapter);
		faceHelper = new FaceHelper(this, et_text);
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.tv_publish:
					// 发布
					MobclickAgent.onEvent(PublishTopicActivity.this, "topic_publish");// 统计
					// If the topic was already created but a picture upload failed, publishing
					// again continues from the current orderNo instead of posting a second topic.
					if (shareId == null)
						submitTopic();
					else
						uploadPic();
					break;
				case R.id.iv_cover: {// 改变圈子封面
					MobclickAgent.onEvent(PublishTopicActivity.this, "topic_cover_modify");// 统计
					new AlertDialog.Builder(PublishTopicActivity.this).setPositiveButton("替换封面", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refreshCoverPath = true;
							Intent intent = new Intent(PublishTopicActivity.this, GetPhotoActivity.class);
							intent.putExtra("isNeedTag", true);
							startActivityForResult(intent, REQUEST_FOR_PIC);
						}
					}).create().show();
				}
					break;
				case R.id.iv_input_type: {
					// Switches between the emoji panel and the soft keyboard; the short delays let
					// one input surface close before the other one opens.
					if (view_face_expression.getVisibility() == View.VISIBLE) {// 已显示表情
						// 隐藏表情键盘
						ll_input_type.setVisibility(View.GONE);
						view_face_expression.setVisibility(View.GONE);
						iv_input_type.setBackgroundResource(R.drawable.btn_chat_face_selector);
						// 弹出键盘
						ll_input_type.postDelayed(new Runnable() {
							@Override
							public void run() {
								MyInputManager.showInput(PublishTopicActivity.this, et_text);
							}
						}, 100);
					} else {// 没显示表情
						// The keyboard is closed first, and the panel appears 150 ms later so the
						// two are not shown together.
						MyInputManager.closeInput(PublishTopicActivity.this);
						ll_input_type.postDelayed(new Runnable() {
							@Override
							public void run() {
								faceHelper.initExpressions();// 初始化表情
								// 显示表情键盘
								view_face_expression.setVisibility(View.VISIBLE);
								iv_input_type.setBackgroundResource(R.drawable.btn_chat_keyboard);
								ll_input_type.setVisibility(View.VISIBLE);
							}
						}, 150);
					}
				}
					break;
				case R.id.iv_hide_input:
					// Resets the toggle icon to the emoji icon, whichever of the two surfaces is
					// being hidden.
					iv_input_type.setBackgroundResource(R.drawable.btn_chat_face_selector);
					if (view_face_expression.getVisibility() == View.VISIBLE) {// 已显示表情
						// 隐藏表情键盘
						ll_input_type.setVisibility(View.GONE);
						view_face_expression.setVisibility(View.GONE);
					} else {// 没显示表情
						MyInputManager.closeInput(PublishTopicActivity.this);
					}
					break;
				default:
					break;
				}
			}
		};
		view_back.setOnClickListener(listener);
		tv_publish.setOnClickListener(listener);
		iv_cover.setOnClickListener(listener);
		iv_input_type.setOnClickListener(listener);
		iv_hide_input.setOnClickListener(listener);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The empty-string entry is the add tile; tapping any other cell opens the picture
				// browser.
				if (picPath.get(position).isEmpty()) {// 点了添加
					refreshCoverPath = false;
					startActivityForResult(new Intent(PublishTopicActivity.this, GetPhotoActivity.class), REQUEST_FOR_PIC);
				} else {// 浏览
					ArrayList<ImgPathHelper> pList = new ArrayList<ImgPathHelper>();
					int size = picPath.size();
					// The loop stops at size - 1 so the add tile is left out: for [a, b, ""] only
					// a and b are passed, and the tapped position still indexes them directly.
					for (int i = 0; i < size - 1; i++)
						pList.add(new ImgPathHelper("clip", StrUtil.getNameFromUrl(picPath.get(i)), picPath.get(i)));
					Intent toPhotoBrowse = new Intent(PublishTopicActivity.this, BrowsePicsActivity.class);
					toPhotoBrowse.putParcelableArrayListExtra("PathList", pList);
					toPhotoBrowse.putExtra("CurIndex", position);
					startActivityForResult(toPhotoBrowse, REQUEST_FOR_PIC_BROWSE);
				}
			}
		});

		// The two share boxes exclude each other: checking one unchecks the other, but both may be
		// left unchecked.
		cb_share_friend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					cb_share_circle.setChecked(false);
			}
		});

		cb_share_circle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					cb_share_friend.setChecked(false);
			}
		});
		
		// Shows the input-type bar whenever the keyboard appears and hides it when the keyboard
		// goes away, resetting the icon to the emoji icon.
		listenLayout.setOnSoftKeyboardListener(new InputListenLayout.OnSoftKeyboardListener(){
            @Override
            public void onShown() {
            	if(ll_input_type.getVisibility() == View.GONE){
            		ll_input_type.setVisibility(View.VISIBLE);
            		iv_input_type.setBackgroundResource(R.drawable.btn_chat_face_selector);
            	}
            }
            @Override
            public void onHidden() {
                if(ll_input_type.getVisibility() == View.VISIBLE)
                	ll_input_type.setVisibility(View.GONE);
            }
        });
		
		et_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the text field closes the emoji panel; returning false lets the EditText
				// still handle the touch itself.
				if (view_face_expression.getVisibility() == View.VISIBLE) {// 已显示表情
					view_face_expression.setVisibility(View.GONE);
					iv_input_type.setBackgroundResource(R.drawable.btn_chat_face_selector);
				}
				return false;
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// Only business accounts request the product list, and the link section is made visible
		// only from that request's result.
		if(PrefersConfig.getInstance().isBusiness())// 商家可关联商品
			getProductList();
	}

	/**
	 * Does the same cover refresh as the cover branch of onActivityResult, but can be called from
	 * outside the activity.
	 */
	public void replaceCover() {//替换封面
		String path = PrefersConfig.getInstance().getPhotoPath();
		coverPath = path;
		Glide.with(this).load(new File(path)).into(iv_cover);
		refreshCoverPath = false;
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == REQUEST_FOR_PIC && arg1 == RESULT_OK) {
			// The chosen path is read from preferences, not from the result Intent.
			String path = PrefersConfig.getInstance().getPhotoPath();
			if (refreshCoverPath) {
				coverPath = path;
				Glide.with(this).load(new File(path)).into(iv_cover);
				refreshCoverPath = false;
			} else {
				// Inserting at size - 1 keeps the add tile last: [a, ""] becomes [a, b, ""].
				picPath.add(picPath.size() - 1, path);// 在添加按钮前插入图片路径
				mAdapter.notifyDataSetChanged();
			}
		} else if (arg0 == REQUEST_FOR_PIC_BROWSE && arg1 == RESULT_OK) {// 编辑或删除完大图后返回
			// The grid is rebuilt from the paths the browser returns, and the add tile is appended
			// again at the end.
			if (arg2 != null) {
				picPath.clear();
				picPath.addAll(arg2.getStringArrayListExtra("paths"));
				picPath.add("");
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 提交 */
	private void submitTopic() {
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
					JSONObject jObject = new JSONObject((String) msg.obj);
					// A result of 0 means the topic was created; the shareId it returns is needed
					// by every picture upload.
					if (jObject.getInt("result") == 0) {
						shareId = jObject.getString("shareId");
						int money = jObject.getInt("currencyValue");
						// A non-zero currencyValue is formatted into the get_tea_money string and
						// shown as a toast.
						if(money != 0){
							String text = getString(R.string.get_tea_money, money);
							showToast(text);
						}
						// The progress dialog stays open while the chain moves on to the picture
						// uploads.
						uploadPic();
					} else {
						removeProgressDialog();
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					removeProgressDialog();
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				removeProgressDialog();
				showToast(R.string.submit_failure);
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("sharePeopleId", PrefersConfig.getInstance().getAccountId());
			jObject.put("shareText", et_text.getText().toString().trim());
			jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
			jObject.put("lng", "");
			jObject.put("lat", "");
			jObject.put("locationName", "");
			jObject.put("relationId", relationId);
			// The cover is sent inline as a string built from the bitmap; if the bitmap cannot be
			// loaded, nothing is posted and no progress dialog is shown.
			Bitmap bmp = ImageLoader.getInstance().getLocalBitmap(coverPath, "clip", false);
			if(bmp == null)
				showToast("封面图片加载错误");
			else{
				jObject.put("picCotent", StrUtil.bitmapToString(bmp));
				
				//添加标签
				List<ShareTag> tmpList = AddTagActivity.TAG_LIST;
				if(tmpList != null && !tmpList.isEmpty()){
					Type type = new TypeToken<List<ShareTag>>(){}.getType();
					String json = new Gson().toJson(tmpList, type);
					JSONArray jArray = new JSONArray(json);
					jObject.put("tagList", jArray);
				}
				AbHttpTask.getInstance().post("http://www.topicshare.example:8099/tea/clientShare/createShare.do", jObject.toString(), handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The 1-based number of the next grid picture to upload, also sent as orderNo. It only moves
	 * forward after a successful response, so a retry resumes at the picture that failed.
	 */
	private int orderNo = 1;

	/** 上传照片 */
	private void uploadPic() {
		// Because picPath ends with the add tile, size - 1 is the real picture count. With two
		// pictures, size is 3: uploads run for orderNo 1 and 2, and 3 ends the chain. With no
		// pictures, the first call finishes at once.
		if (orderNo >= picPath.size()) {// 上传完毕
			removeProgressDialog();
			showToast(R.string.submit_success);
			sendBroadcast(new Intent("has_just_published"));
			finish();
			// Sharing starts after finish() has been called; the checkbox listeners allow at most
			// one target to be checked.
			if (cb_share_friend.isChecked())
				shareToFriend(true);
			else if (cb_share_circle.isChecked())
				shareToFriend(false);
		} else {
			// The handler is built once and reused for every picture, reading orderNo whenever a
			// request starts.
			if (picHandler == null) {
				picHandler = new NetHandler() {
					@Override
					public void netNull() {
						showToast(R.string.no_net);
					}

					@Override
					public void netStart() {
						showProgressDialog("正在上传第" + orderNo + "张图片");
					}

					@Override
					public void netSuccess(Message msg) {
						try {
							JSONObject jObject = new JSONObject((String) msg.obj);
							// Unlike the topic request, success here is the string "000"; a
							// success moves orderNo forward and calls uploadPic again for the next
							// picture.
							if (jObject.getString("result").equals("000")) {
								orderNo++;
								uploadPic();
							} else {
								removeProgressDialog();
								showToast("图片上传失败");
							}
						} catch (JSONException e) {
							showToast("数据解析失败");
							removeProgressDialog();
							e.printStackTrace();
						}
					}

					@Override
					public void netFailure() {
						removeProgressDialog();
						showToast("图片上传失败");
					}
					
					@Override
					public void netFinish() {
						removeProgressDialog();
					}
				};
			}
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("sharePeopleId", PrefersConfig.getInstance().getAccountId());
				jObject.put("shareId", shareId);
				// orderNo is 1-based, so the picture index is orderNo - 1.
				Bitmap bmp = ImageLoader.getInstance().getLocalBitmap(picPath.get(orderNo - 1), "clip", false);
				if(bmp == null) {
					removeProgressDialog();
					showToast("图片加载错误");
				} else{
					jObject.put("picCotent", StrUtil.bitmapToString(bmp));
					jObject.put("orderNo", orderNo);
					AbHttpTask.getInstance().post("http://www.topicshare.example:8099/tea/androidShare/createSharePic.do", jObject.toString(), picHandler);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 向朋友和朋友圈分享 */
	private void shareToFriend(boolean toFriend) {
		// The share link is built from the shareId returned by the topic request, and the title
		// uses the account nickname.
		String url = "http://www.topicshare.example:8099/tea/weixin/shareinfo.do?share_id=" + shareId;
		String title = PrefersConfig.getInstance().getAccountNick() + "的分享";
		Bitmap bmp = null;
		try {
			// If the cover fails to load, bmp stays null and is passed to the share helper as it
			// is.
			bmp = ImageLoader.getInstance().getLocalBitmap(coverPath, "clip", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ShareHelper.toWechat(toFriend, url, title, null, bmp);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the emoji panel and its bar; only a later press leaves the activity.
		if (view_face_expression.getVisibility() == View.VISIBLE) {// 显示了表情界面
			view_face_expression.setVisibility(View.GONE);
			ll_input_type.setVisibility(View.GONE);
		}else
			super.onBackPressed();
	}

	/** 获取商品列表 */
	private void getProductList(){
		NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_loading);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if (jObject.getInt("result") == 0) {
						Type type = new TypeToken<List<LinkProductInfo>>() {}.getType();
						final List<LinkProductInfo> list = new Gson().fromJson(jObject.getString("goodsList"), type);
						// An empty list leaves the link section as it is.
						if(!list.isEmpty()){
							view_link_to_product.setVisibility(View.VISIBLE);
							GridView gv_product = (GridView) findAndCastView(R.id.gv_product);
							final LinkProductAdapter adapter = new LinkProductAdapter(PublishTopicActivity.this, list);
							gv_product.setAdapter(adapter);
							gv_product.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Single-selection toggle: the tapped item's state is saved,
									// all items are cleared, then the item is flipped. Tapping the
									// selected product therefore deselects it, and relationId goes
									// back to empty.
									LinkProductInfo curr = list.get(position);
									boolean selectState = curr.isSelected();
									LinkProductInfo.setAllUnselected(list);
									curr.setSelected(!selectState);
									if(curr.isSelected())
										relationId = curr.getId();
									else
										relationId = "";
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast("获取关联商品列表失败");
			}
			
			@Override
			public void netFinish() {
				removeProgressDialog();
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			AbHttpTask.getInstance().post("http://www.topicshare.example:8099/tea/clientShare/getShopProductList.do", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
