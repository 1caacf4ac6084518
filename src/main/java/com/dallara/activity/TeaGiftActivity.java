/*
 * Lists the user's tea gift bags and lets the user redeem a new one with a code. Loading runs
 * through the pull-to-refresh header: its listener calls getGiftList. ListHandler then strips a
 * JSONP wrapper from the reply, parses the "list" array with Gson and replaces the adapter's data
 * through setList. The exchange dialog checks the typed code and passes it to exchangeGift.
 * ExchangeHandler shows a progress dialog during the request and, on success, starts the header
 * refresh again so the list picks up the new bag. A RESULT_OK coming back for REQUEST_CODE_TAKE
 * reloads the list the same way.
 */
package com.dallara.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TeaGiftAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.TeaGift;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 茶礼包管理页面
 */
public class TeaGiftActivity extends BaseActivity {
    /**
     * Public so other pages can be started for this result. onActivityResult reloads the list only
     * when this code comes back together with RESULT_OK.
     */
    public static final int REQUEST_CODE_TAKE = 4444;

    // UI组件
    private ImageView mIvBack;
    private TextView mTvGiftExchange;
    private AbPullToRefreshView mPullView;
    private ListView mLvGift;
    // 其它变量
    private ArrayList<TeaGift> mList;
    private TeaGiftAdapter mAdapter;

    @Override
    protected int findContentView() {
        return R.layout.activity_tea_gift;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvGiftExchange = (TextView) findViewById(R.id.tv_gift_exchange);
        mPullView = (AbPullToRefreshView) findViewById(R.id.pull_view);
        mLvGift = (ListView) findViewById(R.id.lv_gift);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Only the header refresh is used, because the whole list arrives in one request with no
        // paging.
        getPullView().setLoadMoreEnable(false);
        mList = new ArrayList<TeaGift>();
        mAdapter = new TeaGiftAdapter(TeaGiftActivity.this, mList);
        mLvGift.setAdapter(mAdapter);
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.iv_back:
                    TeaGiftActivity.this.finish();
                    break;
                case R.id.tv_gift_exchange:
                    showGiftExchangeCodeInputDialog();
                    break;
                default:
                    break;
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mTvGiftExchange.setOnClickListener(listener);
        // 下拉刷新数据监听
        mPullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                getGiftList();
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        // Starts the first load through the same header-refresh path the user triggers by pulling.
        // That keeps the refresh indicator paired with ListHandler's call to
        // onHeaderRefreshFinish.
        getPullView().headerRefreshing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_TAKE && resultCode == RESULT_OK) {
            getPullView().headerRefreshing();
        }
    }

    /**
     * 获取茶礼包列表
     */
    private void getGiftList() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://api.gifts.example:8099/tea/clientGiftBag/getJsGiftBagList.do");
        // The account phone is appended without URL encoding. The POST is sent with a null body,
        // so the query string carries the only parameter.
        builder.append("?phoneNum=" + PrefersConfig.getInstance().getAccountPhone());
        AbHttpTask.getInstance().post(builder.toString(), null, new ListHandler(this));
    }

    /**
     * 显示兑换礼包输入密码的对话框
     */
    private void showGiftExchangeCodeInputDialog() {
        final Dialog dialog = new Dialog(this, R.style.theme_for_share_dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_exchange_code_input, null);
        dialog.setContentView(view);

        final EditText etExchangeCode = (EditText)view.findViewById(R.id.et_exchange_code);
        TextView tvCancel = (TextView)view.findViewById(R.id.tv_cancel);
        TextView tvSure = (TextView)view.findViewById(R.id.tv_sure);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog width is the screen width in pixels minus 80; for example, 1080 px gives 1000
        // px, leaving a margin on both sides.
        params.width = DisplayUtil.screenWPx() - 80;
        dialog.show();

        // 设置监听器
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.tv_cancel) {
                    dialog.dismiss();
                } else if(v.getId() == R.id.tv_sure) {
                    // Leading and trailing spaces are trimmed, so a code of only spaces counts as
                    // empty. In that case the dialog stays open and a prompt is shown.
                    String code = etExchangeCode.getText().toString().trim();
                    if(code.isEmpty()) {
                        showToast("请输入密码");
                    } else {
                        // The dialog closes before the request starts, and ExchangeHandler's
                        // progress dialog takes over from here.
                        dialog.dismiss();
                        exchangeGift(code);
                    }
                }
            }
        };
        tvCancel.setOnClickListener(listener);
        tvSure.setOnClickListener(listener);
    }

    /**
     * 访问网络兑换礼包
     */
    private void exchangeGift(String code) {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            object.put("exchangeCode", code);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/ad?methods=exchange", object.toString(), new ExchangeHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private AbPullToRefreshView getPullView() {
        return mPullView;
    }

    /**
     * Clearing and refilling the shared list is enough for the adapter to redraw. An empty result
     * still removes the old rows before the toast says there are no bags.
     */
    private void setList(List<TeaGift> list) {
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        if(list.isEmpty()) {
            showToast("您暂无茶礼包");
        }
    }

    /**
     * 异步任务回调(访问网络获取茶礼包列表)
     */
    private static class ListHandler extends NetHandler {
        private SoftReference<TeaGiftActivity> ref;

        public ListHandler(TeaGiftActivity act) {
            this.ref = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if(ref.get() != null) {
                ref.get().showToast(R.string.no_net);
                // The no-network path also ends the header refresh here, so the pull view leaves
                // its refreshing state.
                ref.get().getPullView().onHeaderRefreshFinish();
            }
        }

        @Override
        public void netSuccess(Message msg) {
            TeaGiftActivity act = ref.get();
            if(act != null) {
                String resultStr = (String) msg.obj;
                // The reply is JSONP. For "callbackJsGiftBagHandler({...});" the prefix is cut
                // from the front and the last two characters, ");", from the end, leaving only the
                // JSON object.
                String prefix = "callbackJsGiftBagHandler(";
                // The length check keeps the substring's end at or after its start. A reply of
                // exactly the prefix plus two characters yields an empty string, which then fails
                // JSON parsing and shows the parse-error toast.
                if(resultStr == null || !resultStr.startsWith(prefix) || resultStr.length() < prefix.length() + 2) {
                    act.showToast(R.string.data_parse_error);
                    return;
                }
                // 去掉JSONP回调函数的包裹，只保留JSON内容
                resultStr = resultStr.substring(prefix.length(), resultStr.length() - 2);
                try {
                    JSONObject object = new JSONObject(resultStr);
                    // Any result other than "000" shows the load-failure toast and leaves the
                    // current rows unchanged.
                    if(object.getString("result").equals("000")) {
                        // The anonymous TypeToken subclass keeps the generic List<TeaGift> type at
                        // runtime. Gson needs that type to build TeaGift elements rather than
                        // plain maps.
                        Type type = new TypeToken<List<TeaGift>>() {
                        }.getType();
                        List<TeaGift> list = (new Gson()).fromJson(object.getString("list"), type);
                        act.setList(list);
                    } else {
                        act.showToast(R.string.load_failure);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if(ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if(ref.get() != null) {
                ref.get().getPullView().onHeaderRefreshFinish();
            }
        }
    }

    /**
     * 异步任务回调(访问网络兑换茶礼包)
     */
    private static class ExchangeHandler extends NetHandler {
        private SoftReference<TeaGiftActivity> ref;

        public ExchangeHandler(TeaGiftActivity act) {
            this.ref = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if(ref.get() != null) {
                ref.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if(ref.get() != null) {
                ref.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            TeaGiftActivity act = ref.get();
            if(act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if(object.getString("code").equals("GOOD")) {
                        act.showToast("兑换成功");
                        // Reloads the list through the header refresh, so the redeemed bag appears
                        // without a manual pull.
                        act.getPullView().headerRefreshing();
                    } else {
                        // On failure the server's "content" text is shown as the message, and the
                        // list is left as it was.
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
            if(ref.get() != null) {
                ref.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if(ref.get() != null) {
                ref.get().removeProgressDialog();
            }
        }
    }
}
