/*
 * Collects a written comment plus goods and logistics star ratings for one custom teapot order,
 * and posts them to the order evaluation endpoint. The order details arrive as intent extras set
 * by intoActivity and are only displayed, apart from the order id, which setViews stores for the
 * submit request. A successful evaluation reply makes CommentHandler broadcast the order's new
 * status and call addCoins. addCoins sends a signed request for a 10-coin reward. When that
 * request finishes, CoinHandler closes the screen.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;

import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制订单商品评论
 */
public class TeapotGoodsCommentActivity extends BaseActivity {
    private ImageView mIvBack;
    private TextView mTvArtisanName, mTvTime, mTvProductName, mTvPrice, mTvCount, mTvSubmit;
    private ImageView mIvProductPic;
    private EditText mEtInputComment;
    private RatingBar mRbGoods, mRbLogistics;

    /**
     * Read from the "order_id" extra in setViews and sent as "orderId" by submitComment, so it is
     * null if the extra was not supplied.
     */
    private String mOrderId;

    /**
     * The extra keys written here must match the ones setViews reads; every value is passed
     * through as a String and only formatted for display.
     */
    public static void intoActivity(BaseActivity act, String orderId, String picUrl, String productName, String price,
                                    String count, String artisan, String time) {
        Intent intent = new Intent(act, TeapotGoodsCommentActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("product_pic", picUrl);
        intent.putExtra("product_name", productName);
        intent.putExtra("product_price", price);
        intent.putExtra("buy_count", count);
        intent.putExtra("artisan", artisan);
        intent.putExtra("time", time);
        act.startActivity(intent);
    }

    @Override
    protected int findContentView() {
        return R.layout.activity_teapot_goods_comment;
    }

    @Override
    protected void findViews() {
        mIvBack = findAndCastView(R.id.iv_back);
        mTvArtisanName = findAndCastView(R.id.tv_artisan);
        mTvTime = findAndCastView(R.id.tv_time);

        mIvProductPic = findAndCastView(R.id.iv_product_pic);
        mTvProductName = findAndCastView(R.id.tv_product_name);
        mTvPrice = findAndCastView(R.id.tv_price);
        mTvCount = findAndCastView(R.id.tv_count);

        mEtInputComment = findAndCastView(R.id.et_input_comment);
        mRbGoods = findAndCastView(R.id.rb_goods_stars);
        mRbLogistics = findAndCastView(R.id.rb_logistics_stars);

        mTvSubmit = findAndCastView(R.id.tv_submit);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra("order_id");
        mTvArtisanName.setText("匠人：" + intent.getStringExtra("artisan"));
        mTvTime.setText("周期：" + intent.getStringExtra("time") + "天");

        Glide.with(this)
                .load(intent.getStringExtra("product_pic"))
                .fitCenter()
                .into(mIvProductPic);
        mTvProductName.setText(intent.getStringExtra("product_name"));
        // Price and count go through format string resources rather than concatenation, unlike the
        // artisan and time labels above.
        mTvPrice.setText(getString(R.string.price, intent.getStringExtra("product_price")));
        mTvCount.setText(getString(R.string.buy_count, intent.getStringExtra("buy_count")));
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        finish();
                        break;
                    case R.id.tv_submit:
                        // The text is trimmed first, so a comment of only spaces counts as empty
                        // and is rejected with a toast before any request is made.
                        String comment = mEtInputComment.getText().toString().trim();
                        if (comment.isEmpty()) {
                            showToast(R.string.please_input);
                            return;
                        }
                        submitComment(comment);
                        break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mTvSubmit.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {

    }

    /**
     * Builds the evaluation JSON and posts it; CommentHandler receives the reply, and a JSON error
     * only prints a stack trace with no request sent.
     */
    private void submitComment(String comment) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", mOrderId);
            // Stars are doubled before sending, e.g. a rating of 3.5 becomes 7.0, so the server
            // receives a score twice the visible star count.
            object.put("goodsScore", mRbGoods.getRating() * 2f);
            object.put("expressScore", mRbLogistics.getRating() * 2f);
            object.put("comments", comment);

            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=evaluationDiyOrder", object.toString(), new CommentHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 评价成功添加茶币
     */
    public void addCoins(int points) {
        // Each field here must carry the same phone, points, type and description that getSign
        // concatenates, because the sign is computed over those values.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            jObject.put("score", points);
            jObject.put("getType", "24");
            jObject.put("getDescripe", "评价送茶币");
            jObject.put("sign", getSign(points));
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/score?methods=add", jObject.toString(),
                    new CoinHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the MD5 digest, as uppercase hex, of phone + points + "24" + the description + a
     * fixed suffix; the order of concatenation must match what addCoins sends.
     */
    private static String getSign(int points) throws NoSuchAlgorithmException {
        String sign = ""
                + PrefersConfig.getInstance().getAccountPhone()
                + points + "24" + "评价送茶币"
                + "YOUR_SIGN_SALT";
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes() with no argument uses the platform default charset, which affects how the
        // non-ASCII description is hashed.
        md.update(sign.getBytes());
        byte[] b = md.digest();
        int i;
        StringBuilder buf = new StringBuilder("");
        for (int offset = 0; offset < b.length; offset++) {
            // Java bytes are signed, so adding 256 maps e.g. -1 to 255 ("ff"), and values below 16
            // get a leading zero, e.g. 10 becomes "0a". This keeps every byte exactly two hex
            // digits, so the 16-byte digest becomes 32 characters.
            i = b[offset];
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toHexString(i));
        }
        return buf.toString().toUpperCase(Locale.US);
    }

    /**
     * parse method(methods=add)
     */
    private static class CoinHandler extends NetHandler {
        /**
         * A soft reference, so every callback re-checks get() for null before touching the
         * activity.
         */
        private SoftReference<TeapotGoodsCommentActivity> mRef;

        public CoinHandler(TeapotGoodsCommentActivity act) {
            this.mRef = new SoftReference<TeapotGoodsCommentActivity>(act);
        }

        @Override
        public void netNull() {
            if (mRef.get() != null) {
                mRef.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            TeapotGoodsCommentActivity act = mRef.get();
            if (act != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if (obj.getString("code").equals("GOOD")) {
                        // The success text names a fixed 10 coins regardless of the points value
                        // addCoins was called with.
                        act.showToast("恭喜您获取10茶币");
                    } else {
                        act.showToast(R.string.submit_failure);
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
            // Dismisses the progress dialog and closes the screen once the coin request ends,
            // whatever its outcome.
            if (mRef.get() != null) {
                mRef.get().removeProgressDialog();
                mRef.get().finish();
            }
        }
    }

    /**
     * Handles the evaluation reply: it shows the progress dialog on start and removes it in both
     * netSuccess and netFailure, leaving the screen open so the user can retry.
     */
    private static class CommentHandler extends NetHandler {
        private SoftReference<TeapotGoodsCommentActivity> mRef;

        public CommentHandler(TeapotGoodsCommentActivity act) {
            this.mRef = new SoftReference<TeapotGoodsCommentActivity>(act);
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
                mRef.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            TeapotGoodsCommentActivity act = mRef.get();
            if (act != null) {
                act.removeProgressDialog();
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("code").equals("GOOD")) {
                        act.showToast(R.string.submit_success);
                        SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_ORDER_STATUS_CHANGE);
                        // Status 5 is pushed to other screens through MyActivityManager so they
                        // can update the order before the coin request starts.
                        bundle.add("key_order_new_status", 5);
                        MyActivityManager.getInstance().sync(bundle);
                        //评价添加茶币
                        act.addCoins(10);
                    } else {
                        // On a non-"GOOD" code the server's "content" field is shown as the
                        // message; if that field is missing, the JSONException branch shows the
                        // parse-error toast instead.
                        act.showToast(jObject.getString("content"));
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
                mRef.get().removeProgressDialog();
            }
        }
    }
}
