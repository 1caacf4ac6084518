/*
 * Loads one product review together with the shop's reply and shows it read-only. doOtherEvents
 * sends a single POST whose JSON body carries the remarkId extra. MyHandler shows a progress
 * dialog while the request runs. On a "GOOD" code it turns the "content" JSON into a
 * RemarkInfoInner with Gson and passes it to setRemarkInfo, which fills the star score, both
 * times, both texts and the picture grid. Any other code, or a reply that cannot be parsed, ends
 * in a toast instead.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.adapter.RemarkPicAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.StrUtil;
import com.dallara.widget.ExpandGridView;
import com.dallara.widget.StarView;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 商品评价回复页面
 */
public class ShopReplyActivity extends BaseActivity {
    // UI组件
    private ImageView mIvBack;
    private StarView mSvScore;
    private TextView mTvRemarkTime;
    private TextView mTvRemarkContent;
    private ExpandGridView mGvRemarkPics;
    private TextView mTvReplyTime;
    private TextView mTvReplyContent;

    @Override
    protected int findContentView() {
        return R.layout.activity_shop_reply;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mSvScore = (StarView) findViewById(R.id.sv_score);
        mTvRemarkTime = (TextView) findViewById(R.id.tv_remark_time);
        mTvRemarkContent = (TextView) findViewById(R.id.tv_remark_content);
        mGvRemarkPics = (ExpandGridView) findViewById(R.id.gv_remark_pics);
        mTvReplyTime = (TextView) findViewById(R.id.tv_reply_time);
        mTvReplyContent = (TextView) findViewById(R.id.tv_reply_content);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
    }

    @Override
    protected void registerListeners() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        getRemarkInfo();
    }

    /**
     * Called only from MyHandler after a successful parse. Both times go through
     * StrUtil.formatTeaPublishTime, and the other strings are shown as received.
     */
    private void setRemarkInfo(RemarkInfoInner info) {
        mSvScore.setSteps(info.getScoreLevel());
        mTvRemarkTime.setText(StrUtil.formatTeaPublishTime(info.getTime()));
        mTvRemarkContent.setText(info.getContent());
        mTvReplyTime.setText(StrUtil.formatTeaPublishTime(info.getReplyTime()));
        mTvReplyContent.setText(info.getReplyContent());
        // The image field is a comma-separated list, so "a.jpg,b.jpg" splits into two grid
        // entries. When it is null or empty, no adapter is set and the grid stays empty.
        if(!TextUtils.isEmpty(info.getGoodsImgs())) {
            String[] pics = info.getGoodsImgs().split(",");
            List<String> picList = Arrays.asList(pics);
            mGvRemarkPics.setAdapter(new RemarkPicAdapter(this, picList));
        }
    }

    /**
     * Filled only by Gson, which matches JSON keys to these field names by reflection. A key
     * missing from the response leaves scoreLevel at 0 and the matching string null.
     */
    private static class RemarkInfoInner {
        private int scoreLevel;
        private String time;
        private String content;
        private String goodsImgs;
        private String replyContent;
        private String replyTime;

        public int getScoreLevel() {
            return scoreLevel;
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public String getGoodsImgs() {
            return this.goodsImgs;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public String getReplyTime() {
            return replyTime;
        }
    }

    /**
     * 获取商品评价信息
     */
    private void getRemarkInfo() {
        JSONObject object = new JSONObject();
        try {
            // A missing remarkId extra gives null, and org.json drops a key put with a null value,
            // so the body is then an empty object.
            object.put("remarkId", getIntent().getStringExtra("remarkId"));
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=singleCommentsInfos", object.toString(), new MyHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步任务回调(访问网络获取商品评价信息)
     */
    private static class MyHandler extends NetHandler {
        /**
         * The soft reference lets the activity be collected while the request is still in flight.
         * Every callback reads it again and does nothing once it is gone.
         */
        private SoftReference<ShopReplyActivity> ref;

        public MyHandler(ShopReplyActivity act) {
            this.ref = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (ref.get() != null) {
                ref.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if (ref.get() != null) {
                ref.get().showProgressDialog(R.string.is_loading);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            // Read once into a local so the activity cannot disappear between the null check and
            // its use.
            ShopReplyActivity act = ref.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // getString throws JSONException when "code" or "content" is missing, so a
                    // malformed reply lands in the catch and shows the parse-error toast. A code
                    // other than "GOOD" shows the server's "content" text as the message.
                    if (object.getString("code").equals("GOOD")) {
                        RemarkInfoInner info = (new Gson()).fromJson(object.getString("content"), RemarkInfoInner.class);
                        act.setRemarkInfo(info);
                    } else {
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (ref.get() != null) {
                ref.get().removeProgressDialog();
            }
        }
    }
}
