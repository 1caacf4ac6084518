/*
 * Lists image packs for one scene and lets the user flip through each pack's images. The packs are
 * fetched by posting the "sceneId" intent extra to a web service. ListHandler parses the reply and
 * hands it to setPackList, which fills the list and starts TimeHandler. Its MSG_SWITCH messages
 * call switchPic to advance every pack once a second. Horizontal drags on a row step that pack's
 * image by hand, and any touch on a row stops the timer by clearing and dropping mHandler. Both
 * handlers reach the activity through a SoftReference and skip their work once it has been
 * cleared.
 */
package com.dallara.diy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.entity.DiyPackShow;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.LoginChecker;
import com.dallara.widget.RoundImageView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyPackShowActivity extends BaseActivity {

    /**
     * This is null until a pack list arrives, and again after any row touch or onDestroy;
     * switchPic is only reached while it is set.
     */
    private TimeHandler mHandler;

    private ImageView mIvBack;
    private ListView mListView;
    private TextView mTvToDiy;

    private List<DiyPackShow> mList;
    private PackAdapter mAdapter;

    private String mSceneId;

    /**
     * Network callbacks for the pack-list request; each one does nothing once the referenced
     * activity has been cleared.
     */
    private static class ListHandler extends NetHandler {

        private SoftReference<DiyPackShowActivity> mRef;

        public ListHandler(DiyPackShowActivity act) {
            this.mRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (mRef.get() != null) {
                mRef.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if (mRef.get() != null) {
                mRef.get().showProgressDialog(R.string.is_loading);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            DiyPackShowActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    // On success the reply's "code" is "GOOD" and "content" holds a JSON array of
                    // packs as a string. For any other code, "content" is shown as the message.
                    if (json.getString("code").equals("GOOD")) {
                        Type type = new TypeToken<List<DiyPackShow>>() {
                        }.getType();
                        List<DiyPackShow> tmpList = new Gson().fromJson(
                                json.getString("content"), type);
                        act.setPackList(tmpList);
                    } else {
                        act.showToast(json.getString("content"));
                    }
                } catch (JSONException e) {
                    act.showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void netFailure() {
            if (mRef.get() != null) {
                mRef.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (mRef.get() != null) {
                mRef.get().removeProgressDialog();
            }
        }

    }

    /**
     * Adapter over mList; the list must exist before the adapter is set, because getCount reads
     * its size.
     */
    private class PackAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public PackAdapter() {
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are inflated once and then reused; the Holder kept in the tag carries the row's
            // views and touch state across rebinds.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pack_show, parent, false);
                holder = new Holder();
                holder.mIvBg = (ImageView) convertView.findViewById(R.id.iv_bg);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_pack_name);
                holder.mIvPack = (RoundImageView) convertView.findViewById(R.id.iv_pack_show);
                holder.mIvPack.setType(0);
                holder.mIvPack.setProportion(1f);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            DiyPackShow item = mList.get(position);

            Glide.with(DiyPackShowActivity.this).load(item.getCoverImgUrl()).centerCrop().into
                    (holder.mIvBg);
            holder.mTvName.setText(item.getPackName());
            Glide.with(DiyPackShowActivity.this).load(item.getCurrImgUrl()).fitCenter().into
                    (holder.mIvPack);
            // Rebinding points the row's touch listener at the current item, so a recycled row
            // drags the pack it now shows.
            holder.refreshListenTarget(item);
            return convertView;
        }
    }

    /**
     * Per-row views and drag state: stepX is the x of the last image step, downY is the y where
     * the touch began, and index is the step count of the current move.
     */
    private class Holder {
        ImageView mIvBg;
        TextView mTvName;
        RoundImageView mIvPack;
        View.OnTouchListener listener;
        float stepX;
        float downY;
        int index = 0;
        DiyPackShow model;

        void refreshListenTarget(DiyPackShow item) {
            model = item;
            // The listener is built once per holder and reads the model field, which each bind
            // replaces.
            if (listener == null) {
                listener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on a row stops automatic switching for good. Pending
                        // MSG_SWITCH messages and the delayed tip toast are removed and the
                        // handler is dropped, and only setPackList creates a new one.
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler = null;
                        }
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                stepX = event.getX();
                                downY = event.getY();
                                index = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // A vertical move of more than 100 px from the down point lets the
                                // list intercept the gesture and scroll. Smaller vertical movement
                                // keeps the gesture for stepping images.
                                if (Math.abs(event.getY() - downY) > 100) {
                                    mIvBg.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                                }
                                mIvBg.getParent().requestDisallowInterceptTouchEvent(true);
                                // Every full 80 px of horizontal travel since the last step counts
                                // as one step. Moving from stepX 100 to x 270 covers 170 px, which
                                // gives index 2; dragging right passes -2 to changeIndex and
                                // dragging left passes +2.
                                index = (int) (Math.abs((event.getX() - stepX) / 80));
                                if (index != 0) {
                                    if ((event.getX() - stepX) >= 0) {
                                        model.changeIndex(-1 * index);
                                    } else {
                                        model.changeIndex(index);
                                    }
                                    Glide.with(DiyPackShowActivity.this).load(model.getCurrImgUrl
                                            ()).fitCenter().into(mIvPack);
                                    // stepX only moves after a step, so movements under 80 px add
                                    // up until they make a whole step.
                                    stepX = event.getX();
                                }
                                break;
                        }
                        // Every event is consumed, so the row gets the whole gesture.
                        return true;
                    }
                };
            }
            mIvBg.setOnTouchListener(listener);
        }
    }

    @Override
    protected int findContentView() {
        return R.layout.activity_diy_pack_show;
    }

    @Override
    protected void findViews() {
        mIvBack = findAndCastView(R.id.iv_back);
        mListView = findAndCastView(R.id.list_view);
        mTvToDiy = findAndCastView(R.id.tv_to_diy);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // This is null when the extra is absent; it goes unchanged into the request and to
        // DiyEditActivity.
        mSceneId = getIntent().getStringExtra("sceneId");

        mList = new ArrayList<>();
        mAdapter = new PackAdapter();
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void registerListeners() {
        View.OnClickListener clk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.tv_to_diy:
                        // The editor opens only when the login check returns true.
                        if (LoginChecker.loginCheck(DiyPackShowActivity.this)) {
                            Intent i = new Intent(DiyPackShowActivity.this, DiyEditActivity
                                    .class);
                            i.putExtra("sceneId", mSceneId);
                            startActivity(i);
                        }
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(clk);
        mTvToDiy.setOnClickListener(clk);
    }

    @Override
    protected void doOtherEvents() {
        getPackShow();
    }

    private void getPackShow() {
        JSONObject json = new JSONObject();
        try {
            json.put("sceneId", mSceneId);
            // A new ListHandler handles the reply and shows a loading dialog until the request
            // finishes.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/diy?methods=showImgs",
                    json.toString(), new ListHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    private void setPackList(List<DiyPackShow> tmpList) {
        // Items are appended rather than replaced, so each successful reply adds rows.
        mList.addAll(tmpList);
        mAdapter.notifyDataSetChanged();
        // 启动定时任务切换图片
        mHandler = new TimeHandler(DiyPackShowActivity.this);
        // The first switch message is sent at once. The tip toast is posted on the same handler
        // after SWITCH_DELAY, so clearing the handler also cancels it.
        mHandler.obtainMessage(TimeHandler.MSG_SWITCH).sendToTarget();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.switch_pic_tip);
            }
        }, TimeHandler.SWITCH_DELAY);
    }

    private void switchPic() {
        if (mList.isEmpty()) {
            return;
        }
        // The first item's index is read before advancing, and it alone decides whether another
        // switch is queued.
        int currIndex = mList.get(0).getCurrIndex();
        for (DiyPackShow item : mList) {
            item.getRight();
            mAdapter.notifyDataSetChanged();
        }
        // If the first pack has three images, another switch is queued after reading index 0 or 1
        // and none after reading 2, so the loop ends at that pack's last image.
        if (currIndex < mList.get(0).getImgList().size() - 1) {
            mHandler.sendEmptyMessageDelayed(TimeHandler.MSG_SWITCH, TimeHandler.SWITCH_DELAY);
        }
    }

    /**
     * Drives the timer: each MSG_SWITCH calls switchPic, and switchPic queues the next message
     * itself.
     */
    private static class TimeHandler extends Handler {

        /**
         * Message code for an automatic switch, followed by the delay in milliseconds between
         * switches.
         */
        private static int MSG_SWITCH = 5001;
        private static int SWITCH_DELAY = 1000;

        private SoftReference<DiyPackShowActivity> mRef;

        public TimeHandler(DiyPackShowActivity act) {
            mRef = new SoftReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SWITCH) {
                if (mRef.get() != null) {
                    mRef.get().switchPic();
                }
            }
        }
    }

}
