/*
 * Lets the user pick a tag and hands it back to the calling screen as the "tag" extra with
 * RESULT_OK. On start it loads the user's locally stored tags into one group, then posts the
 * account id to the server for the shared tag groups. When that request ends, showTagViews draws
 * each group as a header plus a TagGridLayout and feeds every tag name to the search box. A tag
 * can be returned by tapping it in a grid, choosing it from the search box's list, or typing it
 * and pressing save, which also stores a new typed tag locally.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.db.LocalTagDBManager;
import com.dallara.entity.DynamicTag;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.AutoEditText;
import com.dallara.widget.TagGridLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 展示所设置的标签及候选的常用标签;
 * 支持标签增删，并显示候选集合，支持搜索功能
 */
public class SelectTagActivity extends BaseActivity {

    private RelativeLayout rl_back;
    private TextView tv_save;
    private AutoEditText auto_edit; // 自定义标签，带下拉列表及搜索功能

    private LinearLayout ll_tags;

    /**
     * Passed to the search box and to every grid, so a tag picked in any of them ends the screen
     * the same way.
     */
    private TagGridLayout.onTagSelectListener tagSelectListener;
    /**
     * Holds the local tags as a group of its own; it is added to the server groups only at draw
     * time, so the server reply never replaces it.
     */
    private DynamicTag localTag;

    /**
     * Holds the server groups; it is filled only by netSuccess and read by showTagViews.
     */
    private ArrayList<DynamicTag> mList;

    @Override
    protected int findContentView() {
        return R.layout.activity_select_tag;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
        tv_save = (TextView) findAndCastView(R.id.tv_save);
        auto_edit = (AutoEditText) findAndCastView(R.id.auto_edit);
        ll_tags = (LinearLayout) findAndCastView(R.id.ll_tags);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // mList and localTag must exist before showTagViews runs, since it reads both.
        mList = new ArrayList<>();
        localTag = new DynamicTag();
        localTag.setName("自定义");
        // The local list is read once here, and hasSame checks against this copy.
        localTag.setTagNameList(LocalTagDBManager.getInstance().getTagList());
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
                    case R.id.tv_save:
                        MobclickAgent.onEvent(SelectTagActivity.this, "tag_input_save");
                        // Trimmed, so input made only of spaces counts as empty and is rejected.
                        String tag = auto_edit.getText().toString().trim();
                        if (tag.isEmpty()) {
                            showToast("请输入标签");
                            return;
                        }

                        // A tag already in the local list is returned without being stored again;
                        // the match is exact and case-sensitive.
                        if (!hasSame(tag)) {
                            LocalTagDBManager.getInstance().addNewTag(tag);
                            LocalTagDBManager.getInstance().getTagsByAccount();
                        }

                        // The typed tag is returned whether or not it was new.
                        Intent intent = new Intent();
                        intent.putExtra("tag", tag);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        rl_back.setOnClickListener(listener);
        tv_save.setOnClickListener(listener);

        tagSelectListener = new TagGridLayout.onTagSelectListener() {
            @Override
            public void onTagSelect(String tag) {
                // Same result as saving, but the tag comes from a grid or the search list and is
                // never stored locally.
                Intent intent = new Intent();
                intent.putExtra("tag", tag);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        auto_edit.addAutoTagSelectListener(tagSelectListener);
    }

    @Override
    protected void doOtherEvents() {
        getDynamicTags();
    }

    /**
     * 判断所要增加的标签是否有重复
     */
    private boolean hasSame(String curTag) {
        // Only the local group is checked, so a tag that exists only in a server group is still
        // stored locally as new.
        for (String s : localTag.getTagNameList()) {
            if (s.equals(curTag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所有候选/已标记标签
     */
    private void getDynamicTags() {

        // Callbacks for the tag-list request; netFinish is where the tag views get drawn.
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
                    // Only result 0 counts as success; any other code keeps mList as it was and
                    // shows a load failure.
                    if (jObject.getInt("result") == 0) {
                        Type type = new TypeToken<List<DynamicTag>>() {
                        }.getType();
                        List<DynamicTag> tmpList = new Gson().fromJson(jObject.getString("tagList"), type);

                        // Replaces the groups wholesale instead of merging with earlier ones.
                        mList.clear();
                        mList.addAll(tmpList);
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
                // Draws even after a failure or parse error, so the local group still appears when
                // the server gives nothing.
                removeProgressDialog();

                showTagViews();
            }
        };

        JSONObject jObject = new JSONObject();
        try {
            // The only request field is the account id, so the server decides which groups this
            // user gets.
            jObject.put("memberId", PrefersConfig.getInstance().getAccountId());

            AbHttpTask.getInstance().post("http://www.teaapp.example:8099/tea/clientShare/getTagList.do", jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示服务器返回的以“分享标签”形式记录的tag信息
     */
    private void showTagViews() {

        // Clears old views first so a redraw does not stack groups on the previous ones.
        ll_tags.removeAllViews();

        // The local group goes last, so it shows below all server groups.
        mList.add(localTag);
        // 所有候选tag集合
        ArrayList<String> editMatchList = new ArrayList<>();
        // Local names go into the match list once here, which is why the loop below skips them.
        editMatchList.addAll(localTag.getTagNameList());

        if (!mList.isEmpty()) {
            for (DynamicTag tg : mList) {
                // A group with no names gets no header either; for example, server groups A
                // ["x","y"] and B [] with local ["z"] show A and then the local group, and the
                // match list becomes ["z","x","y"].
                if (tg.getTagNameList().isEmpty()) continue;

                TextView tv = new TextView(this);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(getResources().getColor(R.color.text_dark_1));
                tv.setBackgroundResource(R.color.divider_gray_1);
                tv.setTextSize(20);
                tv.setText(tg.getName());
                tv.setPadding(DisplayUtil.dip2px(this, 10), 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 40));
                ll_tags.addView(tv, params);

                TagGridLayout tagGridLayout = new TagGridLayout(this);
                // Compared by reference: only the local group's object is made deletable, and only
                // other groups add names to the match list.
                if (tg == localTag) {
                    tagGridLayout.setDeletable(true);
                } else {
                    editMatchList.addAll(tg.getTagNameList());
                }
                tagGridLayout.initChildTag(tg.getTagNameList());
                tagGridLayout.setOnTagSelectListener(tagSelectListener);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_tags.addView(tagGridLayout, params);
            }
        }
        // The search box suggests from every shown tag, local ones first.
        auto_edit.setMatchList(editMatchList);
    }
}
