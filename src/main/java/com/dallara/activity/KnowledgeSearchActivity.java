/*
 * Runs the knowledge search screen. It shows hot keywords from the server as tags, the locally
 * stored search history as a list, and live keyword suggestions while the user types. Every way of
 * picking a keyword ends in toSearchResult: typed text with the search button or keyboard action,
 * a hot tag, a history row or a suggestion. Before that call, the keyword is added to
 * KnowledgeSearchHistoryDBManager or its time is updated there. mHistoryKeys always carries one
 * extra text row at its end, and the history click handling depends on that row being last.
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
import com.dallara.db.KnowledgeSearchHistoryDBManager;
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

public class KnowledgeSearchActivity extends BaseActivity{
    private ImageView iv_back;
    private TextView tv_search;
    private EditText et_key;
    private TagFlowLayout layout_hot;
    private ListView lv_history;
    private ListView lv_tips;

    /**
     * Wraps mHistoryKeys itself, so edits to that list appear in lv_history after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> mHistoryAdapter;
    /**
     * Starts empty and is filled only from suggestion responses in autoGetSearchTip.
     */
    private ArrayAdapter<String> mAutoAdapter;

    // 热搜词
    private ArrayList<String> mHotKeys = new ArrayList<>();
    // 历史记录
    private ArrayList<String> mHistoryKeys;

    @Override
    protected int findContentView() {
        return R.layout.activity_search_product;
    }

    @Override
    protected void findViews() {
        iv_back = findAndCastView(R.id.iv_back);
        tv_search = findAndCastView(R.id.tv_search);
        et_key = findAndCastView(R.id.et_key);
        layout_hot = findAndCastView(R.id.layout_hot);
        lv_history = findAndCastView(R.id.list_view);
        lv_tips = findAndCastView(R.id.lv_auto_tip);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // One text row is appended to the tags from getTags. It reads "no history yet" when there
        // are no stored tags, and "clear history" otherwise. The click handler treats that last
        // position as a command, not a keyword. Example: tags [a, b] become [a, b, clear], size 3,
        // so tapping position 2 clears.
        mHistoryKeys = KnowledgeSearchHistoryDBManager.getInstance().getTags();
        if (mHistoryKeys.isEmpty()) {
            mHistoryKeys.add("暂无历史纪录");
        } else {
            mHistoryKeys.add("清除历史纪录");
        }
        mHistoryAdapter = new ArrayAdapter<>(this, R.layout.item_search_tip, R.id.tv_tag, mHistoryKeys);
        lv_history.setAdapter(mHistoryAdapter);

        // Its contents are replaced each time a suggestion reply for the current text arrives.
        mAutoAdapter = new ArrayAdapter<>(this, R.layout.item_search_tip, R.id.tv_tag, new ArrayList<String>());
        lv_tips.setAdapter(mAutoAdapter);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        // The back icon first closes an open suggestion list, and finishes the
                        // screen only when that list is already hidden, the same as onBackPressed.
                        if (lv_tips.getVisibility() == View.VISIBLE) {
                            lv_tips.setVisibility(View.INVISIBLE);
                        } else {
                            finish();
                        }
                        break;
                    case R.id.tv_search:
                        MobclickAgent.onEvent(KnowledgeSearchActivity.this, "knowledge_search_do");
                        doSearchAction();
                        break;
                }
            }
        };

        iv_back.setOnClickListener(listener);
        tv_search.setOnClickListener(listener);
        // Tag positions index mHotKeys directly. This lines up because addHotKeysView adds one tag
        // per key, in list order.
        layout_hot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(int oldPosition, int position) {
                MobclickAgent.onEvent(KnowledgeSearchActivity.this, "knowledge_search_hot_key");
                keepSearchKey(mHotKeys.get(position));
                return false;
            }
        });

        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A size of 1 means only the "no history" row is present, so taps do nothing.
                // Otherwise the last position is the clear row: it empties the database and the
                // list, then puts the placeholder back. Any other row refreshes that tag's time
                // and opens the results.
                if (mHistoryKeys.size() != 1) {
                    if (position == mHistoryKeys.size() - 1) {
                        MobclickAgent.onEvent(KnowledgeSearchActivity.this, "knowledge_search_history_clear");
                        KnowledgeSearchHistoryDBManager.getInstance().clear();
                        mHistoryKeys.clear();
                        mHistoryKeys.add("暂无历史纪录");
                        mHistoryAdapter.notifyDataSetChanged();
                    } else {
                        MobclickAgent.onEvent(KnowledgeSearchActivity.this, "knowledge_search_history_key");
                        KnowledgeSearchHistoryDBManager.getInstance().updateTagTime(mHistoryKeys.get(position));
                        toSearchResult(mHistoryKeys.get(position));
                    }
                }
            }
        });

        lv_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A chosen suggestion goes through keepSearchKey, so it is saved to history like a
                // typed keyword.
                keepSearchKey(mAutoAdapter.getItem(position));
            }
        });

        et_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit hides the previous suggestions. A request goes out only for non-blank
                // trimmed text, so clearing the field leaves the list hidden.
                String key = s.toString().trim();
                lv_tips.setVisibility(View.INVISIBLE);
                if (!key.isEmpty()) {
                    autoGetSearchTip(key);
                }
            }
        });

        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action runs a search, but returning true consumes every
                // editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearchAction();
                }
                return true;
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        // 获取热搜词
        getHotSearchKeys();

        // 初始化关键词
        String key = getIntent().getStringExtra("key");
        // A keyword passed in the "key" extra is put into the field with the cursor at its end. If
        // the text watcher is already attached, setting the text triggers a suggestion request for
        // it.
        if (!TextUtils.isEmpty(key)) {
            et_key.setText(key);
            et_key.setSelection(key.length());
        }
    }

    /**
     * Posts tagType "4" as the JSON body. A progress dialog is shown from netStart until
     * netFinish. A toast reports no network, a non-zero result, bad JSON or failure. On result 0,
     * Gson parses the "list" field as a list of strings.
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
                    JSONObject jObject = new JSONObject((String)msg.obj);
                    if (jObject.getInt("result") == 0) {
                        Type type = new TypeToken<List<String>>(){}.getType();
                        Gson gson = new Gson();
                        List<String> tmpList = gson.fromJson(jObject.getString("list"), type);

                        // A new list replaces mHotKeys, so tag positions built from it start at
                        // index 0.
                        mHotKeys = new ArrayList<>();
                        mHotKeys.addAll(tmpList);
                        addHotKeysView();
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
                removeProgressDialog();
            }
        };

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("tagType", "4");
            AbHttpTask.getInstance().post("http://www.app-host.example:8099/tea/common/getTagByType.do", jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one clickable TextView per hot key to layout_hot, in mHotKeys order. Padding is 15dp
     * left and right and 10dp top and bottom, converted to pixels by DisplayUtil.dip2px.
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
            tv.setPadding(DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 10), DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 10));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout_hot.addView(tv, params);
        }
    }

    // 搜索操作
    private void doSearchAction() {
        // Empty or whitespace-only input only shows a toast; trimmed text goes to keepSearchKey.
        String key = et_key.getText().toString().trim();
        if (key.isEmpty()) {
            showToast("请输入关键字");
        } else {
            keepSearchKey(key);
        }
    }

    // 保留搜索记录
    private void keepSearchKey(String key) {
        // A key already in mHistoryKeys only has its time updated, matched with exact,
        // case-sensitive equals. An unseen key is added as a new tag. Either way the results
        // screen opens.
        for (String item : mHistoryKeys) {
            if (key.equals(item)) {
                KnowledgeSearchHistoryDBManager.getInstance().updateTagTime(key);
                toSearchResult(key);
                return;
            }
        }
        // 添加标签
        KnowledgeSearchHistoryDBManager.getInstance().addNewTag(key);
        toSearchResult(key);
    }

    /**
     * Finishing right after starting KnowledgeActivity removes this screen from the back stack, so
     * leaving the results does not return here.
     */
    private void toSearchResult(String key) {
        Intent intent = new Intent(this, KnowledgeActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
        finish();
    }

    // 根据输入实时获取到搜索提醒结果
    private void autoGetSearchTip(final String key) {
        // This handler overrides only netSuccess, and a non-zero result leaves the suggestions
        // unchanged.
        NetHandler handler = new NetHandler() {

            @Override
            public void netSuccess(Message msg) {
                // Replies may arrive out of order, so one is applied only while its key still
                // equals the trimmed field text. Example: typing "te" then "tea" sends two
                // requests. If the "te" reply lands after "tea" was typed, "te" differs from "tea"
                // and that reply is dropped.
                if (key.equals(et_key.getText().toString().trim())) {
                    try {
                        JSONObject object = new JSONObject((String)msg.obj);
                        if (object.getInt("result") == 0) {
                            Type type = new TypeToken<List<String>>(){}.getType();
                            Gson gson = new Gson();
                            List<String> tmpList = gson.fromJson(object.getString("list"), type);

                            // Old suggestions are cleared before new ones are added. The list
                            // becomes visible only for a non-empty reply; otherwise it stays
                            // hidden, because afterTextChanged already hid it.
                            mAutoAdapter.clear();
                            mAutoAdapter.addAll(tmpList);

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
            AbHttpTask.getInstance().post("http://www.app-host.example:8099/tea/clientShare/getArticleKeyWordList.do", jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open suggestion list first; a second press then finishes the screen.
        if (lv_tips.getVisibility() == View.VISIBLE) {
            lv_tips.setVisibility(View.INVISIBLE);
        } else {
            finish();
        }
    }
}
