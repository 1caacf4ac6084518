/*
 * Shows a paged, pull-to-refresh list of tea articles, either browsed by category tabs (when the
 * intent carries no "key") or filtered by the search key passed in. getList posts a JSON request
 * built from the shared fields category, key and beginId, and handler's netSuccess either replaces
 * the list (beginId "0") or appends to it. Header refresh restarts at beginId "0", while footer
 * load uses the last item's orderId as the next cursor. Without a key, a category header is added
 * as row 0, so list positions sit one above data indexes. Tapping an item opens it in
 * JustWebActivity and, for article type "6", also posts a view-count request.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.DoctorAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.TeaDoctor;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView.OnFooterLoadListener;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeActivity extends BaseActivity {

	private ImageView iv_back;
	private LinearLayout ll_search;
	private TextView tv_key;

	private AbPullToRefreshView pullview;
	private ListView listview;
	private DoctorAdapter mAdapter;
	private ArrayList<TeaDoctor> mList;

	private LinearLayout ll_chalei, ll_chongpao, ll_yangsheng, ll_chayi,
			ll_qijv, ll_chaqv, ll_chayue, ll_news;// 分类
	private TextView[] tvCategorys;// 分类文字
	private int[] shapeRes;// 样式资源
	/**
	 * -1 means no tab is selected yet; categorySwitch uses it both to skip a repeated tap and to
	 * know whether a previous tab's styling must be reset.
	 */
	private int categoryIndex = -1;// 当前标签
	/**
	 * Paging cursor sent to the server; "0" means the first page, and netSuccess clears mList only
	 * in that case.
	 */
	private String beginId = "0";
	/**
	 * Sent as cateType; stays empty until a header tab is chosen, and always stays empty on a
	 * search result screen, which has no header.
	 */
	private String category = "";
	private String key;

	private LinearLayout ll_no_data;

	@Override
	protected int findContentView() {
		return R.layout.activity_knowledge;
	}

	@Override
	protected void findViews() {
		iv_back = findAndCastView(R.id.iv_back);
		ll_search = findAndCastView(R.id.ll_search);
		tv_key = findAndCastView(R.id.tv_key);

		pullview = findAndCastView(R.id.pull_view);
		listview = findAndCastView(R.id.list_view);

		ll_no_data = findAndCastView(R.id.ll_no_data);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		// A missing key is normalised to "" so later TextUtils.isEmpty checks and the request body
		// see one consistent value.
		key = getIntent().getStringExtra("key");
		if (TextUtils.isEmpty(key)) {
			key = "";
			// The header is added before setAdapter below; on older Android versions ListView
			// requires headers to be added before the adapter is set.
			addHeaderView();
		} else {
			tv_key.setText(key);
		}

		mList = new ArrayList<TeaDoctor>();
		mAdapter = new DoctorAdapter(mList, this);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(KnowledgeActivity.this,
						"knowledge_serach");
				Intent intent = new Intent(KnowledgeActivity.this,
						KnowledgeSearchActivity.class);
				// The search screen receives the current key; when this screen is itself a search
				// result it finishes, so repeated searches do not stack copies of it.
				intent.putExtra("key", key);
				startActivity(intent);
				if (!TextUtils.isEmpty(key)) {
					finish();
				}
			}
		});

		// Only wires the tab listeners when addHeaderView ran, because otherwise the ll_ category
		// fields are still null.
		if (TextUtils.isEmpty(key))
			addHeaderListener();

		pullview.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView pullView) {
				MobclickAgent.onEvent(KnowledgeActivity.this,
						"knowledge_list_refresh");
				beginId = "0";
				getList();
			}
		});
		pullview.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView pullView) {
				MobclickAgent.onEvent(KnowledgeActivity.this,
						"knowledge_list_load_more");
				// With an empty list there is no last orderId, so it falls back to "0" and the
				// response is treated as a fresh first page.
				if (mList.isEmpty())
					beginId = "0";
				else
					beginId = mList.get(mList.size() - 1).getOrderId();
				getList();
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(KnowledgeActivity.this,
						"knowledge_list_item");
				// When the header exists it takes position 0, so data index is position - 1; for
				// example, tapping position 3 reads mList.get(2). Tapping the header itself skips
				// the count here and returns below.
				if (TextUtils.isEmpty(key)) {
					// 刷新点击次数
					if (position > 0
							&& (mList.get(position - 1).getArticleType()).equals("6")) {
						viewTeaArticle(position - 1);
					}

				} else {
					// 刷新点击次数
					if ((mList.get(position).getArticleType()).equals("6")) {
						viewTeaArticle(position);
					}
				}

				Intent intent = new Intent(KnowledgeActivity.this,
						JustWebActivity.class);
				TeaDoctor item;
				if (TextUtils.isEmpty(key)) {
					if (position == 0) {
						return;
					}
					item = mList.get(position - 1);
				} else {
					item = mList.get(position);
				}
				JustWebConfig config = new JustWebConfig(
						item.getArticleTitle(), item.getArticleUrl(), JustWebConfig.CAN,
						item.getShareUrl(), item.getArticleTitle(),
						item.getArticleDescribe(), item.getSharePhotoUrl(), JustWebConfig.TYPE_COMMON);
				intent.putExtra("config", config);
				startActivity(intent);
				// Bumps the view count on the local item and redraws, so the new count shows
				// without reloading the list.
				item.addViewCount();
				mAdapter.notifyDataSetChanged();
			}

		});
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is OnScrollListener.SCROLL_STATE_IDLE; any other state tells the adapter the
				// list is moving.
				if (scrollState == 0)
					mAdapter.setScorllState(false);
				else
					mAdapter.setScorllState(true);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected void doOtherEvents() {
		pullview.headerRefreshing();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// isForeground and hasReleased come from BaseActivity; the adapter is put into low-memory
		// mode only while the screen is in the background, and onStart reverses it.
		if (!isForeground) {
			mAdapter.setLowMemory(true);
			hasReleased = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (hasReleased) {
			mAdapter.setLowMemory(false);
			hasReleased = false;
		}
	}

	private void addHeaderView() {
		View view = getLayoutInflater().inflate(R.layout.header_for_knowledge,
				listview, false);
		listview.addHeaderView(view);
		ll_chalei = (LinearLayout) view.findViewById(R.id.ll_chalei);
		ll_chongpao = (LinearLayout) view.findViewById(R.id.ll_chongpao);
		ll_yangsheng = (LinearLayout) view.findViewById(R.id.ll_yangsheng);
		ll_chayi = (LinearLayout) view.findViewById(R.id.ll_chayi);
		ll_qijv = (LinearLayout) view.findViewById(R.id.ll_qijv);
		ll_chaqv = (LinearLayout) view.findViewById(R.id.ll_chaqv);
		ll_chayue = (LinearLayout) view.findViewById(R.id.ll_chayue);
		ll_news = (LinearLayout) view.findViewById(R.id.ll_news);

		// Both arrays are indexed by the same 0–7 tab index that addHeaderListener passes to
		// categorySwitch, so their order must match the switch cases.
		tvCategorys = new TextView[] {
				(TextView) view.findViewById(R.id.tv_chalei),
				(TextView) view.findViewById(R.id.tv_chongpao),
				(TextView) view.findViewById(R.id.tv_yangsheng),
				(TextView) view.findViewById(R.id.tv_chayi),
				(TextView) view.findViewById(R.id.tv_qijv),
				(TextView) view.findViewById(R.id.tv_chaqv),
				(TextView) view.findViewById(R.id.tv_chayue),
				(TextView) view.findViewById(R.id.tv_news) };

		shapeRes = new int[] { R.drawable.shape_chalei,
				R.drawable.shape_chongpao, R.drawable.shape_yangsheng,
				R.drawable.shape_chayi, R.drawable.shape_qijv,
				R.drawable.shape_chaqv, R.drawable.shape_chayue,
				R.drawable.shape_lishi };
	}

	private void addHeaderListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_chalei:
					MobclickAgent.onEvent(KnowledgeActivity.this,
							"knowledge_chalei");
					// The Chinese label is the exact value sent as cateType, and the number is the
					// index into tvCategorys and shapeRes.
					categorySwitch("茶类", 0);
					break;
				case R.id.ll_chongpao:
					MobclickAgent.onEvent(KnowledgeActivity.this,
							"knowledge_chongpao");
					categorySwitch("冲泡", 1);
					break;
				case R.id.ll_yangsheng:
					MobclickAgent.onEvent(KnowledgeActivity.this,
							"knowledge_yangsheng");
					categorySwitch("养生", 2);
					break;
				case R.id.ll_chayi:
					MobclickAgent.onEvent(KnowledgeActivity.this,
							"knowledge_chayi");
					categorySwitch("茶艺", 3);
					break;
				case R.id.ll_qijv:
					MobclickAgent
							.onEvent(KnowledgeActivity.this, "knowledge_qijv");
					categorySwitch("器具", 4);
					break;
				case R.id.ll_chaqv:
					MobclickAgent.onEvent(KnowledgeActivity.this,
							"knowledge_chaqv");
					categorySwitch("茶趣", 5);
					break;
				case R.id.ll_chayue:
					MobclickAgent.onEvent(KnowledgeActivity.this,
							"knowledge_chayue");
					categorySwitch("音乐", 6);
					break;
				case R.id.ll_news:
					MobclickAgent.onEvent(KnowledgeActivity.this,
							"knowledge_lishi");
					categorySwitch("新闻", 7);
					break;
				}
			}
		};

		ll_chalei.setOnClickListener(listener);
		ll_chongpao.setOnClickListener(listener);
		ll_yangsheng.setOnClickListener(listener);
		ll_chayi.setOnClickListener(listener);
		ll_qijv.setOnClickListener(listener);
		ll_chaqv.setOnClickListener(listener);
		ll_chayue.setOnClickListener(listener);
		ll_news.setOnClickListener(listener);
	}

	/**
	 * Example: with tab 0 selected, tapping index 2 resets tab 0 to dark text with no background,
	 * gives tab 2 white text and shapeRes[2], sets category to "养生" and beginId to "0", then
	 * starts a header refresh. Tapping index 2 again returns at once.
	 */
	private void categorySwitch(String category, int index) {
		if (index == categoryIndex)
			return;
		if (categoryIndex != -1) {
			tvCategorys[categoryIndex].setTextColor(getResources().getColor(
					R.color.text_dark_1));
			tvCategorys[categoryIndex].setBackgroundResource(0);
		}
		tvCategorys[index]
				.setTextColor(getResources().getColor(R.color.white));
		tvCategorys[index].setBackgroundResource(shapeRes[index]);
		categoryIndex = index;
		this.category = category;
		this.beginId = "0";
		pullview.headerRefreshing();
	}

	private void getList() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("phoneNum", PrefersConfig.getInstance()
					.getAccountPhone());
			jObject.put("cateType", category);
			jObject.put("key", key);
			jObject.put("beginId", beginId);
			// Page size requested from the server.
			jObject.put("count", 10);
			// Snapshot of the request's category and cursor; netSuccess forwards the reply only if
			// both still match, so a late reply for a tab or page the user has since left is
			// dropped. netNull, netFailure and netFinish are always forwarded, so the refresh
			// indicator still ends.
			final String reqCategory = category;
			final String reqBeginId = beginId;
			AbHttpTask.getInstance().post(
					"http://api.knowledge.example:8099/tea/clientShare/getTeaTalkList.do",
					jObject.toString(), new NetHandler() {
						@Override
						public void netNull() {
							handler.netNull();
						}

						@Override
						public void netSuccess(Message msg) {
							if (reqCategory.equals(category)
									&& reqBeginId.equals(beginId))
								handler.netSuccess(msg);
						}

						@Override
						public void netFailure() {
							handler.netFailure();
						}

						@Override
						public void netFinish() {
							handler.netFinish();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private NetHandler handler = new NetHandler() {
		@Override
		public void netNull() {
			// isRefreshing tells whether the header refresh or the footer load is running, so the
			// matching indicator is closed.
			if (pullview.isRefreshing())
				pullview.onHeaderRefreshFinish();
			else
				pullview.onFooterLoadFinish();
			showToast(R.string.no_net);
		}

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				// A result of 0 is treated as success; any other value shows the load-failure
				// toast and leaves the list unchanged.
				if (jObject.getInt("result") == 0) {
					Type type = new TypeToken<List<TeaDoctor>>() {
					}.getType();
					List<TeaDoctor> tmpList = new Gson().fromJson(
							jObject.getString("teaDoctorList"), type);
					// An empty page on a follow-up request means the end of the data; an empty
					// first page instead just shows the no-data view.
					if (tmpList.isEmpty() && !beginId.equals("0"))
						showToast(R.string.already_all_data);
					if (beginId.equals("0"))
						mList.clear();
					mList.addAll(tmpList);
					// Decided on the combined list, so an empty later page never hides existing
					// rows; INVISIBLE keeps the view's layout space.
					if (mList.isEmpty())
						ll_no_data.setVisibility(View.VISIBLE);
					else
						ll_no_data.setVisibility(View.INVISIBLE);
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
			if (pullview.isRefreshing()) {
				pullview.onHeaderRefreshFinish();
			} else {
				pullview.onFooterLoadFinish();
			}
		}
	};

	// 浏览次数的统计
	private NetHandler countHandler = new NetHandler() {

		@Override
		public void netStart() {
			super.netStart();
		}

		@Override
		public void netSuccess(Message msg) {
			try {
				JSONObject jObject = new JSONObject((String) msg.obj);
				// The result value is read only to confirm the reply parses; it is not used, and
				// the list is not touched by this handler.
				jObject.getString("result");
			} catch (JSONException e) {
				showToast("数据解析错误");
				e.printStackTrace();
			}
		}

		@Override
		public void netFailure() {
			super.netFailure();
		}
	};

	/**
	 * pos is a data index into mList, already adjusted for the header by the caller; the request
	 * carries the article id and the account phone number.
	 */
	private void viewTeaArticle(int pos) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("articleId", mList.get(pos).getArticleId());
			jsonObject.put("phoneNum", PrefersConfig.getInstance()
					.getAccountPhone());
			AbHttpTask.getInstance().post(
					"http://api.knowledge.example:8099/tea/clientShare/viewTeaArticle.do",
					jsonObject.toString(), countHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
