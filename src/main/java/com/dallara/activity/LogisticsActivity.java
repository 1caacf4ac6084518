/*
 * Shows the shipment tracking of one order. The order code arrives in the "orderCode" extra set by
 * intoActivity and is posted as JSON from doOtherEvents. The reply fills the tracking list and the
 * courier labels. A static nested handler reaches the activity only through a SoftReference, and
 * every callback checks that reference before touching the screen.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.LogisticsAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.LogisticsInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.widget.ExpandListView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息流
 */
public class LogisticsActivity extends BaseActivity{
    private ImageView mIvBack;
    private TextView mTvExpressCompany;
    private TextView mTvExpressCode;
    private ExpandListView mLvLogistics;

    private LogisticsAdapter mAdapter;
    private ArrayList<LogisticsInfo> mList;

    private String mOrderCode;

    /**
     * Launch helper; setViews reads the order code back under the same extra name.
     */
    public static void intoActivity(BaseActivity act, String orderCode) {
        Intent intent = new Intent(act, LogisticsActivity.class);
        intent.putExtra("orderCode", orderCode);
        act.startActivity(intent);
    }

    @Override
    protected int findContentView() {
        return R.layout.activity_order_logistics;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvExpressCompany = (TextView) findViewById(R.id.tv_express_company);
        mTvExpressCode = (TextView) findViewById(R.id.tv_express_code);
        mLvLogistics = (ExpandListView) findViewById(R.id.lv_logistics);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Read here and posted later in doOtherEvents. A missing extra gives null, and
        // JSONObject.put with null removes the key rather than sending it.
        mOrderCode = getIntent().getStringExtra("orderCode");

        mList = new ArrayList<>();
        // The adapter is given mList, and setLogisticsInfo later adds to that same list before
        // notifying it.
        mAdapter = new LogisticsAdapter(this, mList);
        mLvLogistics.setAdapter(mAdapter);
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
        JSONObject object = new JSONObject();
        try {
            object.put("orderCode", mOrderCode);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/app/business?methods=expressInfo", object.toString(), new LogisticsHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As a static class, the handler keeps no implicit reference to the activity. The garbage
     * collector may clear the SoftReference, after which each callback does nothing.
     */
    private static class LogisticsHandler extends NetHandler {
        private SoftReference<LogisticsActivity> ref;

        public LogisticsHandler(LogisticsActivity act) {
            ref = new SoftReference<>(act);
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
            LogisticsActivity act = ref.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String)msg.obj);
                    // A "code" of "GOOD" means "content" is an object holding expressInfo,
                    // expressCompany and expressNum. Any other code treats "content" as a message
                    // string and shows it as a toast.
                    if (object.getString("code").equals("GOOD")) {
                        object = object.getJSONObject("content");

                        Type type = new TypeToken<List<LogisticsInfo>>(){}.getType();
                        Gson gson = new Gson();
                        List<LogisticsInfo> list = gson.fromJson(object.getString("expressInfo"), type);
                        // The entries are reversed in place, so the last entry in the reply
                        // becomes the first row shown.
                        Collections.reverse(list);

                        act.setLogisticsInfo(list, object.getString("expressCompany"), object.getString("expressNum"));
                    } else {
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    // A missing field or malformed JSON ends here with a parse-error toast.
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

    /**
     * Appends to the existing rows rather than replacing them, then fills the two labels through
     * format strings that take the company name and the tracking number.
     */
    private void setLogisticsInfo(List<LogisticsInfo> list, String expressCompany, String expressCode) {
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();

        mTvExpressCompany.setText(getString(R.string.express_company, expressCompany));
        mTvExpressCode.setText(getString(R.string.express_code, expressCode));
    }
}
