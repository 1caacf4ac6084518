/*
 * Shows notices stored in a local database and lets the user open or delete them. The list is
 * reloaded from NoticeDBManager whenever the screen resumes or receives a new intent, and after a
 * delete. On pause the manager's changeStatus is called. Tapping a notice of mode "3" opens a
 * topic detail screen, and a long press offers a delete dialog.
 */
package com.dallara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norveren.activity.R;
import com.dallara.adapter.NoticeHistoryAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.db.NoticeDBManager;
import com.dallara.entity.NoticeBean;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity {


    private ImageView mIvBack;
    private ListView mLvNotice;
    /**
     * The same instance the adapter holds, so getNoticeData refills it in place rather than
     * replacing it.
     */
    private ArrayList<NoticeBean> mList;
    private NoticeHistoryAdapter mAdapter;

    @Override
    protected int findContentView() {
        return R.layout.activity_notice;
    }

    @Override
    protected void findViews() {
        mIvBack = findAndCastView(R.id.iv_back);
        mLvNotice = findAndCastView(R.id.lv_notice);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mList = new ArrayList<>();
        mAdapter = new NoticeHistoryAdapter(this, mList);
        mLvNotice.setAdapter(mAdapter);
    }

    @Override
    protected void registerListeners() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeBean mBean = mList.get(position);
                // Mode "3" notices open the topic with the notice id passed as "shareId"; the
                // other modes do nothing on tap.
                if (mBean.getMode().equals("3")) {
                    Intent shareIntent = new Intent(NoticeActivity.this, TopicDetailActivity.class);
                    shareIntent.putExtra("shareId", mBean.getId());
                    startActivity(shareIntent);
                } else if (mBean.getMode().equals("8")) {
                }
            }
        });

        mLvNotice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's database id, not its list position, identifies the record to delete.
                // Returning true consumes the long press so no normal click follows.
                showDelDialog(mList.get(position).getDbId());
                getNoticeData();
                return true;
            }
        });
    }

    @Override
    protected void doOtherEvents() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up notices stored while the screen was away.
        getNoticeData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getNoticeData();
    }

    public void getNoticeData() {
        ArrayList<NoticeBean> notice = NoticeDBManager.getInstance().queryAll();
        mList.clear();
        // Clear then addAll keeps the adapter's reference to this list valid.
        mList.addAll(notice);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs each time the screen leaves the foreground.
        NoticeDBManager.getInstance().changeStatus();
    }

    private void showDelDialog(final String id) {
        // The dialog has only a delete button, so dismissing it keeps the record; the list reloads
        // once the row is deleted.
        new AlertDialog.Builder(this).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NoticeDBManager.getInstance().deleteById(id);
                getNoticeData();
            }
        }).create().show();
    }
}
