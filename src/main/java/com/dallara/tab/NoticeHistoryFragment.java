/*
 * Shows the locally stored notice history in a list, opens a chat, topic page or web page
 * depending on each notice's mode and type, and deletes an entry on long press. getHistoryNotice
 * reloads every stored notice from NoticeDBManager into mList, tells the IUnreadSure listener
 * whether any notice is still unread, and scrolls back to the top. A tap calls changeStatus on the
 * database manager and then reloads, so the unread flag is recomputed after each tap.
 * setUnreadListener needs to be called before the view is created, because onCreateView loads at
 * once and a missing listener is only reported as an analytics error.
 */
package com.dallara.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norveren.activity.R;
import com.dallara.activity.GroupChatActivity;
import com.dallara.activity.JustWebActivity;
import com.dallara.activity.SingleChatActivity;
import com.dallara.activity.TopicDetailActivity;
import com.dallara.adapter.NoticeHistoryAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.db.NoticeDBManager;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.NoticeBean;
import com.dallara.manager.MyActivityManager;
import com.dallara.util.IUnreadSure;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史消息
 */

public class NoticeHistoryFragment extends BaseFragment {

    private ListView listview;

    /**
     * Passed to the adapter once and afterwards only cleared, refilled or shrunk in place, each
     * time followed by notifyDataSetChanged.
     */
    private ArrayList<NoticeBean> mList;
    private NoticeHistoryAdapter mAdapter;

    /**
     * Told true or false on every reload; may be null, in which case only an error report is sent.
     */
    private IUnreadSure mSure;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
        Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_notice_history, container, false);
        listview = (ListView) contentView.findViewById(R.id.listview);
        mList = new ArrayList<>();
        mAdapter = new NoticeHistoryAdapter(mActivity, mList);
        listview.setAdapter(mAdapter);

        registerListeners();

        getHistoryNotice();

        return contentView;
    }

    public void setUnreadListener(IUnreadSure listener) {
        mSure = listener;
    }

    private void registerListeners() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeBean bean = mList.get(position);
                // Mode "0" opens a one-to-one chat, "3" a topic detail, and "7" a web page unless
                // the type is "2"; any other mode opens nothing but still reaches the status
                // change and reload below.
                if (bean.getMode().equals("0")) {
                    // 1对1聊天
                    MyActivityManager.getInstance().finishUponExceptCurrent(
                        SingleChatActivity.class);
                    MyActivityManager.getInstance().finishUponExceptCurrent(
                        GroupChatActivity.class);

                    Intent intent = new Intent(mActivity, SingleChatActivity.class);
                    // For type "A" the chat partner is the sender, otherwise the receiving id is
                    // used; the title is the sender nickname in both cases.
                    if (bean.getType().equals("A"))
                        intent.putExtra("targetId", bean.getSendId());
                    else
                        intent.putExtra("targetId", bean.getGetId());
                    intent.putExtra("targetName", bean.getSendNickName());
                    startActivity(intent);
                } else if (bean.getMode().equals("3")) {
                    // 帖子
                    Intent topicIntent = new Intent(mActivity, TopicDetailActivity.class);
                    // The notice id doubles as the topic's shareId.
                    topicIntent.putExtra("shareId", bean.getId());
                    startActivity(topicIntent);
                } else if (bean.getMode().equals("7")&&!"2".equals(bean.getType())) {
                    JustWebConfig config = null;
                    Intent webIntent = new Intent(mActivity, JustWebActivity.class);
                    // Type "3" builds the page address from a fixed endpoint plus the notice id as
                    // pushRecordId, type "4" takes the address from remark, and any other type
                    // leaves config null so no page is started.
                    if ("3".equals(bean.getType())) {
                        // 公告通知
                        config = new JustWebConfig(bean.getSendNickName(), "http://www.noticehost.example:8099/tea/teaArticle/getPushNoticeContent.do?pushRecordId="+bean.getId());
                    } else if ("4".equals(bean.getType())) {
                        //remark承载url
                        config = new JustWebConfig(bean.getSendNickName(), bean.getRemark());
                    }
                    if (config != null) {
                        webIntent.putExtra("config", config);
                        startActivity(webIntent);
                    }

                }
                // Runs after every tap whatever the mode, then the reload recomputes the unread
                // flag from the database.
                NoticeDBManager.getInstance().changeStatus();
                // 刷新adapter
                getHistoryNotice();
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                // 长按删除
                showDelDialog(index);
                // Returning true consumes the long press, so no click is delivered for the same
                // touch.
                return true;
            }
        });
    }

    public void getHistoryNotice () {
        // Public, so it can be called from outside; it does nothing while the fragment is not
        // attached to its activity.
        if (!isAdded()) {
            return;
        }
        mList.clear();
        boolean hasUnRead = false;

        List<NoticeBean> tmpList = NoticeDBManager.getInstance().queryAll();
        // Stops at the first notice with readState 0; for states 1, 1, 0, 1 the loop ends on the
        // third with true.
        for (NoticeBean bean : tmpList) {
            if (bean.getReadState() == 0) {
                hasUnRead = true;
                break;
            }
        }

        if (mSure != null) {
            mSure.sure(hasUnRead);
        } else {
            MobclickAgent.reportError(mActivity, "mSure_null_notice");
        }

        mList.addAll(tmpList);
        mAdapter.notifyDataSetChanged();
        // Posted so the selection is applied after the list has taken in the data change, leaving
        // the newest load scrolled to the first row.
        listview.post(new Runnable() {
            @Override
            public void run() {
                listview.setSelection(0);
            }
        });
    }

    private void showDelDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position captured at long press is used for both the database row (by dbId)
                // and the in-memory list, without a reload, so the unread flag is not recomputed
                // here.
                NoticeBean bean = mList.get(position);
                NoticeDBManager.getInstance().deleteById(bean.getDbId());

                mList.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        }).create().show();
    }
}
