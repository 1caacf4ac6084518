/*
 * Drives a product search screen: it loads hot keywords from the server into a tag layout, shows
 * saved search history from a local database, and fetches typeahead suggestions as the user types.
 * Every way of picking a keyword (typed text, hot tag, history row or suggestion) ends in
 * toSearchResult, which opens the results screen and closes this one. keepSearchKey sits between
 * most picks and toSearchResult, so the history database is updated first. The suggestion list
 * overlays the screen, and back dismisses it before leaving.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.db.SearchHistoryDBManager;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.TagFlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_search;

	private EditText et_key;
	private TagFlowLayout layout_hot;
	private ListView lv_history;
	private ListView lv_tips;

	private ArrayAdapter<String> mAutoAdapter;
	private ArrayAdapter<String> mHistoryAdapter;

	/**
	 * Starts empty so that a tag click before the hot keys load indexes into an empty list; it is
	 * replaced wholesale when the server reply arrives.
	 */
	private ArrayList<String> mHotKeys = new ArrayList<String>();
	/**
	 * Backs the history list view; after setViews its last element is a placeholder row rather
	 * than a real keyword.
	 */
	private ArrayList<String> mHistoryKeys;

	@Override
	protected int findContentView() {
		return R.layout.activity_search_product;
	}

	@Override
	protected void findViews() {
		iv_back = (ImageView) findAndCastView(R.id.iv_back);
		tv_search = (TextView) findAndCastView(R.id.tv_search);
		et_key = (EditText) findAndCastView(R.id.et_key);
		layout_hot = (TagFlowLayout) findAndCastView(R.id.layout_hot);
		lv_history = (ListView) findAndCastView(R.id.list_view);
		lv_tips = (ListView) findAndCastView(R.id.lv_auto_tip);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mHistoryKeys = SearchHistoryDBManager.getInstance().getTags();
		// With no saved keys, the single row reads as "no history"; otherwise a "clear history"
		// row is appended after the saved keys.
		if (mHistoryKeys.isEmpty()) {
			mHistoryKeys.add("暂无历史纪录");
		} else {
			mHistoryKeys.add("清除历史纪录");
		}
		mHistoryAdapter = new ArrayAdapter<String>(this, R.layout.item_search_tip, R.id.tv_tag, mHistoryKeys);
		lv_history.setAdapter(mHistoryAdapter);

		// Starts empty; autoGetSearchTip clears and refills it on each matching reply.
		mAutoAdapter = new ArrayAdapter<String>(this, R.layout.item_search_tip, R.id.tv_tag, new ArrayList<String>());
		lv_tips.setAdapter(mAutoAdapter);
	}

	@Override
	protected void registerListeners() {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					// Like onBackPressed, the back icon first dismisses a visible suggestion list
					// and only closes the screen when none is shown.
					if (lv_tips.getVisibility() == View.VISIBLE) {
						lv_tips.setVisibility(View.INVISIBLE);
					} else {
						SearchProductActivity.this.finish();
					}
					break;
				case R.id.tv_search:
					MobclickAgent.onEvent(SearchProductActivity.this, "search_do");
					doSearchAction();
					break;
				default:
					break;
				}
			}
		};

		iv_back.setOnClickListener(listener);
		tv_search.setOnClickListener(listener);

		layout_hot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(int oldPos, int position) {
				MobclickAgent.onEvent(SearchProductActivity.this, "search_hot_key");
				keepSearchKey(mHotKeys.get(position));
				return false;
			}
		});

		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A size of 1 means only the "no history" placeholder is present, so clicks do
				// nothing. With two saved keys the list has 3 rows: positions 0 and 1 search, and
				// position 2 is the clear row.
				if (mHistoryKeys.size() != 1) {
					if (position == mHistoryKeys.size() - 1) {
						MobclickAgent.onEvent(SearchProductActivity.this, "search_history_clear");
						// Clears both the database and the in-memory list, then restores the "no
						// history" placeholder so the size-1 check above still holds.
						SearchHistoryDBManager.getInstance().clear();
						mHistoryKeys.clear();
						mHistoryKeys.add("暂无历史纪录");
						mHistoryAdapter.notifyDataSetChanged();
					} else {
						MobclickAgent.onEvent(SearchProductActivity.this, "search_history_key");
						// The keyword is already stored, so only its timestamp is refreshed before
						// searching.
						SearchHistoryDBManager.getInstance().updateTagTime(mHistoryKeys.get(position));
						toSearchResult(mHistoryKeys.get(position));
					}
				}
			}
		});

		lv_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(SearchProductActivity.this, "search_tip_key");
				keepSearchKey(mAutoAdapter.getItem(position));
			}
		});

		et_key.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// Hidden on every edit so suggestions for earlier text never stay visible; when
				// the trimmed text is empty, no request is sent and the list stays hidden.
				lv_tips.setVisibility(View.INVISIBLE);
				if (!key.isEmpty()) {
					autoGetSearchTip(key);
				}
			}
		});

		et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearchAction();
				}
				// Returns true for every action id, so all editor actions are consumed, not just
				// search.
				return true;
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		getHotSearchKeys();
		String key = getIntent().getStringExtra("key");
		if (!TextUtils.isEmpty(key)) {
			// setText fires the text watcher above, so a key passed in the intent also triggers a
			// suggestion request; the selection call puts the cursor at the end.
			et_key.setText(key);
			et_key.setSelection(key.length());
		}
	}

	/**
	 * 获取热词
	 */
	private void getHotSearchKeys() {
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
					// Replies carry a code and a content field; on "GOOD", content is a JSON array
					// of keywords parsed with Gson, and otherwise content is shown as the message.
					if (jObject.getString("code").equals("GOOD")) {
						java.lang.reflect.Type type = new TypeToken<List<String>>() {
						}.getType();
						List<String> tmpList = new Gson().fromJson(jObject.getString("content"), type);
						// A fresh list keeps tag click positions aligned with the keywords just
						// received.
						mHotKeys = new ArrayList<String>();
						mHotKeys.addAll(tmpList);
						addHotKeysView();
					} else {
						showToast(jObject.getString("content"));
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
			// The request body is {"tagType":"hot_word"}.
			jObject.put("tagType", "hot_word");
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=getTagByType", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加热词
	 */
	private void addHotKeysView() {
		for (String item : mHotKeys) {
			TextView tv = new TextView(this);
			tv.setBackgroundResource(R.drawable.sel_search_key);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setClickable(true);
			tv.setTextColor(getResources().getColor(R.color.color_494949));
			tv.setTextSize(14);
			tv.setText(item);
			// Converts 15dp horizontal and 10dp vertical padding to pixels for the current screen
			// density.
			tv.setPadding(DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 10), DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 10));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout_hot.addView(tv, params);
		}
	}

	/**
	 * 提交搜索关键字
	 */
	private void doSearchAction() {
		String key = et_key.getText().toString().trim();
		if (key.isEmpty()) {
			showToast("请输入关键字");
		} else {
			keepSearchKey(key);
		}
	}

	/**
	 * 保存搜索关键字
	 */
	private void keepSearchKey(String tagContent) {
		// A keyword that is already in the history only has its time refreshed; any other keyword
		// is added as a new database tag. The in-memory list is not updated because the screen
		// finishes right after.
		for (String item : mHistoryKeys) {
			if (tagContent.equals(item)) {
				SearchHistoryDBManager.getInstance().updateTagTime(tagContent);
				toSearchResult(tagContent);
				return;
			}
		}
		SearchHistoryDBManager.getInstance().addNewTag(tagContent);
		toSearchResult(tagContent);
	}

	/**
	 * 跳转搜索结果列表
	 */
	private void toSearchResult(String key) {
		Intent intent = new Intent(this, SearchResultActivity2.class);
		intent.putExtra("key", key);
		startActivity(intent);
		// Finishing here means back from the results screen does not return to this one.
		finish();
	}

	/**
	 * 自动提示
	 */
	private void autoGetSearchTip(final String key) {
		NetHandler handler = new NetHandler() {

			@Override
			public void netSuccess(Message msg) {
				// Drops replies whose key no longer matches the current trimmed text. For example,
				// if the user types "te" and then "tea", a late reply for "te" is ignored.
				if (key.equals(et_key.getText().toString().trim())) {
					JSONObject object;
					try {
						object = new JSONObject((String) msg.obj);
						if (object.getString("code").equals("GOOD")) {
							java.lang.reflect.Type type = new TypeToken<List<String>>() {
							}.getType();
							List<String> tmpList = new Gson().fromJson(object.getString("content"), type);
							mAutoAdapter.clear();
							mAutoAdapter.addAll(tmpList);
							// The list is shown only when suggestions came back; failures and
							// non-"GOOD" replies leave it hidden, since afterTextChanged already
							// hid it.
							if (!mAutoAdapter.isEmpty()) {
								lv_tips.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("key", key);
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=autoMatchInfo", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (lv_tips.getVisibility() == View.VISIBLE) {
			lv_tips.setVisibility(View.INVISIBLE);
		} else {
			finish();
		}
	}
}
