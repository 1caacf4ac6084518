/*
 * Shows a pull-to-refresh list of pre-purchase products, with an ad image as the list header, and
 * opens a web detail page for a tapped product. On start, doOtherEvents starts the header refresh
 * and requests the ad separately. Products are fetched twenty at a time, using the order id of the
 * last loaded item as the cursor held in beginId. A response replaces the list when beginId is "0"
 * and appends to it otherwise. After each product request finishes, a runnable re-notifies the
 * adapter every second until the next request starts or the activity is destroyed.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TryDrinkAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.PrePurchaseProduct;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.entity.TryDrinkAd;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.FitImageView;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TryDrinkActivity extends BaseActivity {

    private ImageView iv_back;
    private AbPullToRefreshView pull_view;
    private ListView list_view;
    private FitImageView iv_ad;

    private ArrayList<PrePurchaseProduct> mList;
    private TryDrinkAdapter mAdapter;
    private NetHandler mHandler;
    private Runnable mRefreshRun;
    /**
     * Paging cursor sent as "beginId"; "0" means the first page, and netSuccess also uses it to
     * choose between replacing and appending, and between the no-data and all-loaded toasts.
     */
    private String beginId = "0";
    /**
     * Holds the first ad's image url, or null when the server returned no ads.
     */
    private String adUrl;

    @Override
    protected int findContentView() {
        return R.layout.activity_try_drink;
    }

    @Override
    protected void findViews() {
        iv_back = (ImageView) findAndCastView(R.id.iv_back);
        pull_view = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
        list_view = (ListView) findAndCastView(R.id.list_view);

        // Inflated with the ListView as parent but not attached, so its layout params suit the
        // list; addHeaderView then places it at position 0, which shifts every item click by one.
        View header_view = getLayoutInflater().inflate(R.layout.header_view_try_drink, list_view, false);
        iv_ad = (FitImageView) header_view.findViewById(R.id.iv_ad);
        list_view.addHeaderView(header_view);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mList = new ArrayList<>();
        mAdapter = new TryDrinkAdapter(this, mList);
        list_view.setAdapter(mAdapter);
    }

    @Override
    protected void registerListeners() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Resetting the cursor makes the response replace the current list instead of
                // appending to it.
                beginId = "0";
                getProductList();
            }
        });

        pull_view.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // An empty list falls back to a first-page request; otherwise the last item's
                // order id is sent, so with 20 items loaded mList.get(19).getOrderId() becomes
                // beginId.
                if (mList.isEmpty()) {
                    beginId = "0";
                } else {
                    beginId = mList.get(mList.size() - 1).getOrderId();
                }
                getProductList();
            }
        });

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the ad header, so list position n maps to mList index n - 1.
                if (position != 0) {
                    PrePurchaseProduct product = mList.get(position - 1);
                    // The detail url carries the goods id, a fixed goodsType of 1 and the stored
                    // account phone.
                    String url = "http://picture.app-host.example/151203/chapp-dongtai/detail.html?goodsId=" + product.getGoodsId() + "&goodsType=1&phoneNum=" + PrefersConfig.getInstance().getAccountPhone();
                    // The goods name is passed twice, together with the description, the first
                    // picture and the try-drink type.
                    JustWebConfig config = new JustWebConfig(product.getGoodsName(), url, JustWebConfig.CAN, null, product.getGoodsName(),
                            product.getGoodsDes(), product.getOneProductPic(), JustWebConfig.TYPE_TRY_DRINK);
                    Intent intent = new Intent(TryDrinkActivity.this, JustWebActivity.class);
                    intent.putExtra("config", config);
                    intent.putExtra("product", new PrePurchaseProductSeri(product));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        pull_view.headerRefreshing();
        getAd();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRefreshRun);
        super.onDestroy();
    }

    private void getProductList() {
        // The handler and the runnable are built once, on the first request, and reused for every
        // later page; both exist before the first post2 call below.
        if (mHandler == null) {
            mHandler = new NetHandler() {
                @Override
                public void netNull() {
                    // With no network, whichever pull indicator is active is closed so the view
                    // does not stay in its loading state.
                    if (pull_view.isRefreshing()) {
                        pull_view.onHeaderRefreshFinish();
                    } else if (pull_view.isLoading()) {
                        pull_view.onFooterLoadFinish();
                    }
                    showToast(R.string.no_net);
                }

                @Override
                public void netStart() {
                    // Cancels the pending periodic redraw while a request is in flight; netFinish
                    // schedules it again.
                    mHandler.removeCallbacks(mRefreshRun);
                }

                @Override
                public void netSuccess(Message msg) {
                    try {
                        JSONObject jObject = new JSONObject((String) msg.obj);
                        // Only a "GOOD" code carries a product array in "content"; any other code
                        // carries a message there, which is shown as a toast.
                        if (jObject.getString("code").equals("GOOD")) {
                            Type type = new TypeToken<List<PrePurchaseProduct>>() {
                            }.getType();
                            List<PrePurchaseProduct> tmpList = new Gson().fromJson(jObject.getString("content"), type);
                            // An empty page shows "no data" on the first page and "all data
                            // loaded" on a later one; on the first page the list is still cleared
                            // below, so an empty refresh empties it.
                            if (tmpList.isEmpty()) {
                                if (beginId.equals("0")) {
                                    showToast(R.string.no_data);
                                } else {
                                    showToast(R.string.already_all_data);
                                }
                            }
                            if (beginId.equals("0")) {
                                mList.clear();
                            }
                            mList.addAll(tmpList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(jObject.getString("content"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves the current list unchanged and only shows the
                        // parse-error toast.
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
                    if (pull_view.isRefreshing()) {
                        pull_view.onHeaderRefreshFinish();
                    } else if (pull_view.isLoading()) {
                        pull_view.onFooterLoadFinish();
                    }
                    // The one-second redraw loop is restarted after every finished request,
                    // whether it succeeded or failed.
                    mHandler.postDelayed(mRefreshRun, 1000);
                }
            };
            mRefreshRun = new Runnable() {
                @Override
                public void run() {
                    // Re-notifies the adapter and reposts itself, so it repeats every second until
                    // it is removed in netStart or onDestroy.
                    mAdapter.notifyDataSetChanged();
                    mHandler.postDelayed(mRefreshRun, 1000);
                }
            };
        }
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("beginId", beginId);
            // Page size of 20; type "1" matches the type sent with the ad request below.
            jObject.put("count", 20);
            jObject.put("type", "1");
            jObject.put("isReco", "-1");
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/prepare_shop?methods=goodsList", jObject.toString(), mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getAd() {
        // A new local handler is made on each call; only success and failure are handled, so there
        // is no no-network toast for the ad.
        NetHandler handler = new NetHandler() {
            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("code").equals("GOOD")) {
                        Type type = new TypeToken<List<TryDrinkAd>>() {
                        }.getType();
                        List<TryDrinkAd> tmpList = new Gson().fromJson(jObject.getString("content"), type);
                        // With no ads the header image is hidden and adUrl is cleared.
                        if (tmpList.isEmpty()) {
                            adUrl = null;
                            iv_ad.setHide(true);
                        } else {
                            // 只使用第一张图片
                            adUrl = tmpList.get(0).getImgUrl();
                            // Loads the first ad image into the header, with the default drawable
                            // used as the placeholder.
                            ImageLoader.getInstance().loadImage(adUrl, "orginal", iv_ad, R.drawable.default_doctor, getKeeper());
                            iv_ad.setHide(false);
                        }
                    }
                } catch (Exception e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netFailure() {
                showToast(R.string.unknown_error);
            }
        };
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("type", "1");
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/ad?methods=list", jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
