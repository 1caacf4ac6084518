/*
 * Shows one nearby shop as a pull-to-refresh list. The list header holds the shop's images, name,
 * phone, address and action buttons, and the rows are its products. The shop phone arrives as an
 * intent extra and keys the detail request and the chat, dial and profile actions. Each header
 * refresh posts a request. A "GOOD" reply goes to refreshViewWithDetailInfo, which fills the
 * header, stores the head URL and coordinates in fields, and replaces the product list in place.
 * Tapping a row opens a web page for that product.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.ShopProductAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.JustWebConfig;
import com.dallara.entity.NearbyShopProductInfo;
import com.dallara.entity.PrePurchaseProductSeri;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.StrUtil;
import com.dallara.widget.RoundImageView;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity {
    /**
     * Phone number of the shop being shown, read from the launching intent; it is sent in the
     * detail request and passed on to the profile, chat and dial actions.
     */
    private String phoneNum;

    private RelativeLayout rl_back;
    private AbPullToRefreshView pull_view;
    private ListView list_view;
    private View view_header;
    private View view_footer;

    private ImageView iv_bg;
    private TextView tv_follow;
    private RoundImageView iv_head;
    private TextView tv_nick;
    private TextView tv_phone;
    private LinearLayout ll_chat;
    private LinearLayout ll_call;
    private TextView tv_address;
    private TextView tv_to_locate;

    /**
     * Set only from a successful detail response, so it is null until then; it is passed both to
     * chat and to the product extra on row clicks.
     */
    private String headUrl;
    /**
     * Address and coordinates kept from the last successful response; the locate click needs
     * mAddress to be non-empty before it opens the map screen.
     */
    private String mAddress;
    private String mLng;
    private String mLat;

    /**
     * Backing list shared with mAdapter; its rows sit one position after the list header, so list
     * position p maps to mList index p - 1.
     */
    private ArrayList<NearbyShopProductInfo> mList;
    private ShopProductAdapter mAdapter;

    @Override
    protected int findContentView() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
        pull_view = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
        list_view = (ListView) findAndCastView(R.id.list_view);
        // Header and footer are inflated against list_view with attachToRoot false, so they get
        // the list's layout params without being added yet; setViews attaches them.
        view_header = getLayoutInflater().inflate(R.layout.shop_detail_header_view, list_view, false);
        iv_bg = (ImageView) view_header.findViewById(R.id.iv_bg);
        tv_follow = (TextView) view_header.findViewById(R.id.tv_follow);
        iv_head = (RoundImageView) view_header.findViewById(R.id.iv_head);
        iv_head.setType(0);
        iv_head.setProportion(1);
        tv_nick = (TextView) view_header.findViewById(R.id.tv_nick);
        tv_phone = (TextView) view_header.findViewById(R.id.tv_phone);
        ll_chat = (LinearLayout) view_header.findViewById(R.id.ll_chat);
        ll_call = (LinearLayout) view_header.findViewById(R.id.ll_call);
        tv_address = (TextView) view_header.findViewById(R.id.tv_address);
        tv_to_locate = (TextView) view_header.findViewById(R.id.tv_to_locate);

        view_footer = getLayoutInflater().inflate(R.layout.footer_space_view, list_view, false);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Reads the shop phone once from the intent; every later request and action uses this one
        // value.
        phoneNum = getIntent().getStringExtra("phoneNum");

        // Only pull-down refresh is used, with load more kept off, though the handler still closes
        // a footer load if one is showing.
        pull_view.setLoadMoreEnable(false);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        list_view.addHeaderView(view_header);

        mList = new ArrayList<NearbyShopProductInfo>();
        mAdapter = new ShopProductAdapter(ShopDetailActivity.this, mList);
        list_view.setAdapter(mAdapter);

        list_view.addFooterView(view_footer);

        // The distance comes from the caller's extra and is shown on the locate button at once,
        // while the address arrives only with the detail response.
        tv_to_locate.setText(StrUtil.formatTeaDistance(getIntent().getStringExtra("distance")));
    }

    @Override
    protected void registerListeners() {
        // One listener serves the back button and the header buttons, dispatching on the clicked
        // view's id; each branch first logs an analytics event.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_back:
                        finish();
                        break;

                    case R.id.iv_head:
                        MobclickAgent.onEvent(ShopDetailActivity.this, "nearby_detail_head");
                        Intent personIntent = new Intent(ShopDetailActivity.this, PersonDetailActivity.class);
                        personIntent.putExtra("targetPhone", phoneNum);
                        startActivity(personIntent);
                        break;

                    case R.id.ll_chat:
                        MobclickAgent.onEvent(ShopDetailActivity.this, "nearby_detail_msg");
                        Intent singleIntent = new Intent(ShopDetailActivity.this, SingleChatActivity.class);
                        singleIntent.putExtra("targetPhone", phoneNum);
                        // The name comes from the header text view and the head URL from the
                        // field, so both reflect the last loaded detail.
                        singleIntent.putExtra("targetName", tv_nick.getText().toString());
                        singleIntent.putExtra("targetHeadUrl", headUrl);
                        startActivity(singleIntent);
                        break;

                    case R.id.ll_call:
                        MobclickAgent.onEvent(ShopDetailActivity.this, "nearby_detail_dial");
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in; a
                            // failure to start it, such as no app handling tel: URIs, is caught
                            // and shown as a toast.
                            Uri uri = Uri.parse("tel:" + phoneNum);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            showToast(R.string.dial_error);
                        }
                        break;

                    case R.id.tv_to_locate:
                        MobclickAgent.onEvent(ShopDetailActivity.this, "nearby_detail_see_address");
                        // mAddress is set only by a successful load, so before that this click
                        // does nothing.
                        if (!TextUtils.isEmpty(mAddress)) {
                            Intent seeIntent = new Intent(ShopDetailActivity.this, SeeLocActivity.class);
                            seeIntent.putExtra("Addr", mAddress);
                            seeIntent.putExtra("Lon", mLng);
                            seeIntent.putExtra("Lat", mLat);
                            startActivity(seeIntent);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        rl_back.setOnClickListener(listener);
        iv_head.setOnClickListener(listener);
        tv_follow.setOnClickListener(listener);
        ll_chat.setOnClickListener(listener);
        ll_call.setOnClickListener(listener);
        tv_to_locate.setOnClickListener(listener);

        // Pulling the header reloads the whole detail, header fields and product list together.
        pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                MobclickAgent.onEvent(ShopDetailActivity.this, "nearby_detail_refresh");
                getShopDetailInfo();
            }
        });

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header, the last one is the footer
                if (position != 0 && position != (mList.size() + 1)) {
                    MobclickAgent.onEvent(ShopDetailActivity.this, "nearby_detail_list_item");
                    // With three products, rows are at positions 1 to 3 and the footer is at 4 =
                    // mList.size() + 1; tapping position 2 opens mList.get(1).
                    NearbyShopProductInfo product = mList.get(position - 1);
                    Intent intent = new Intent(ShopDetailActivity.this, JustWebActivity.class);
                    // The product page URL carries the product id and the signed-in account's
                    // phone as the buyer number.
                    String url = "http://shop.example:8080/tea-shop/index.html?goodsId=" + product.getGoodsId()
                            + "&buyerNum=" + PrefersConfig.getInstance().getAccountPhone();
                    JustWebConfig config = new JustWebConfig(product.getGoodsName(), url, JustWebConfig.CANOT, null, null, JustWebConfig.TYPE_NEARBY);
                    intent.putExtra("config", config);
                    // Passes the shop head URL and the product id along as a serializable extra.
                    intent.putExtra("product", new PrePurchaseProductSeri(headUrl, product.getGoodsId()));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        // Enters the header refreshing state on entry; the refresh listener is the only caller of
        // getShopDetailInfo.
        pull_view.headerRefreshing();
    }

    /**
     * Posts the buyer and shop phone numbers as a JSON body and handles the reply on a NetHandler.
     * Both the no-network and the finish callbacks end whichever refresh or load indicator is
     * active.
     */
    private void getShopDetailInfo() {
        NetHandler handler = new NetHandler() {

            @Override
            public void netNull() {
                showToast(R.string.no_net);
                if (pull_view.isRefreshing()) {
                    pull_view.onHeaderRefreshFinish();
                } else if (pull_view.isLoading()) {
                    pull_view.onFooterLoadFinish();
                }
            }

            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    // A reply has the form {"code": ..., "content": ...}; on "GOOD" the content is
                    // the detail object, otherwise it is a message shown as a toast.
                    if ("GOOD".equals(jObject.getString("code"))) {
                        refreshViewWithDetailInfo(jObject.getJSONObject("content"));
                    } else {
                        showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netFailure() {
                // Only a toast here; the refresh indicator is closed in netFinish.
                showToast(R.string.unknown_error);
            }

            @Override
            public void netFinish() {
                if (pull_view.isRefreshing()) {
                    pull_view.onHeaderRefreshFinish();
                } else if (pull_view.isLoading()) {
                    pull_view.onFooterLoadFinish();
                }
            }
            
        };

        JSONObject jObject = new JSONObject();
        try {
            // buyerNum is the signed-in user and phoneNum is the shop being viewed.
            jObject.put("buyerNum", PrefersConfig.getInstance().getAccountPhone());
            jObject.put("phoneNum", phoneNum);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/nearbyMerch?methods=storeDetail",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            // A JSONException while building the body means the request is never posted.
            e.printStackTrace();
        }
    }

    /**
     * A missing key throws JSONException at that point, so fields set before it are already
     * updated while the rest, including the product list, keep their old values.
     */
    private void refreshViewWithDetailInfo(JSONObject jObject) {
        try {
            headUrl = jObject.getString("headImgUrl");
            Glide.with(ShopDetailActivity.this).load(jObject.getString("backgroundUrl")).centerCrop().into(iv_bg);
            Glide.with(ShopDetailActivity.this).load(headUrl).centerCrop().into(iv_head);
            tv_nick.setText(jObject.getString("nickName"));
            tv_phone.setText(jObject.getString("phoneNum"));
            tv_address.setText(jObject.getString("address"));

            // The address is read twice, once for display and once into mAddress for the locate
            // screen.
            mAddress = jObject.getString("address");
            mLat = jObject.getString("lat");
            mLng = jObject.getString("lng");

            // The TypeToken carries the generic List<NearbyShopProductInfo> type Gson needs,
            // because a plain class literal loses the element type.
            Type type = new TypeToken<List<NearbyShopProductInfo>>() {
            }.getType();
            List<NearbyShopProductInfo> tmpList = (List<NearbyShopProductInfo>) new Gson().fromJson(jObject.getString("productList"),
                    type);
            // Products are ordered by NearbyShopProductInfo's own comparator before display.
            Collections.sort(tmpList, NearbyShopProductInfo.getComparator());
            // mList is cleared and refilled rather than reassigned, so the adapter built on it in
            // setViews shows the new rows after notifyDataSetChanged.
            mList.clear();
            mList.addAll(tmpList);
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            showToast(R.string.data_parse_error);
            e.printStackTrace();
        }
    }
}
