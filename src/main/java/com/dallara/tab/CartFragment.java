/*
 * Shows the shopping cart tab: a flattened list of shops and their goods sits in the header of a
 * grid of recommended goods, and both live inside one pull-to-refresh view. Whenever the fragment
 * is both resumed and visible, judgeLogin either starts a header refresh that posts the cart
 * request or clears the cart and shows a login prompt. CartHandler feeds setCartList, which
 * rebuilds mCartList, resets selection and totals, and reloads the first page of recommendations
 * keyed by the cart's goods and type ids; footer loads page further with the last item's sort id.
 * Check changes from the adapter callbacks and the select-all button drive refreshCartPrice and
 * isAllCheck. Ordering sends the checked valid goods to the order screen, deleting posts cart ids
 * and then refreshes again, and all three handlers reach the fragment through soft references,
 * doing nothing once it is cleared.
 */
package com.dallara.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.CartOrderActivity;
import com.dallara.activity.GoodsDetailActivity2;
import com.dallara.activity.IdentifyLoginActivity;
import com.dallara.adapter.CartGoodsAdapter;
import com.dallara.adapter.ShopGoodsAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.entity.CartGoods;
import com.dallara.entity.CartInfo;
import com.dallara.entity.CartShop;
import com.dallara.entity.GoodsForOrder;
import com.dallara.entity.GoodsInfo;
import com.dallara.entity.eventbusEntity.EventMessage;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LogUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.MoneyDecimalUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.GridViewWithHeaderAndFooter;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends BaseFragment {
    private TextView mTvEdit;
    private ImageView mIvSelectAll;
    private TextView mTvPlaceOrder;
    private TextView mTvTotalPrice;
    private TextView mTvTotalLable;
    private TextView mTvFreeMail;
    private ListView mLvCart;
    private AbPullToRefreshView mPullView;
    private GridViewWithHeaderAndFooter mGridView;
    private RelativeLayout rl_place_order;
    /**
     * Flattened cart rows: each CartShop is followed directly by its own CartGoods, so code that
     * walks this list tells shops from goods with instanceof.
     */
    private ArrayList<CartInfo> mCartList;
    private ArrayList<GoodsInfo> mRecommendedList;
    private CartGoodsAdapter mCartAdapter;
    private ShopGoodsAdapter mRecommendedAdapter;
    /**
     * Paging cursor for recommendations; "0" means the first page, and setRecommendedList replaces
     * the grid instead of appending when it holds that value.
     */
    private String mBeginId = "0";
    private ImageView mIvEmptyTip;
    private TextView mTvDelete;
    private TextView tv_for_you;

    /**
     * Mirrors the select-all icon; flipped by the select-all button, recomputed by isAllCheck and
     * reset to false on every cart reload.
     */
    private boolean mAllCheck;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        findViews(view);
        registerListeners();
        return view;
    }

    @Override
    public void onResume() {
        LogUtil.e("cartFragment", "onResume");
        super.onResume();
        // Only reload when visible, since in a pager a resumed but off-screen tab would otherwise
        // fetch the cart too.
        if (getUserVisibleHint()) {
            judgeLogin();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change after resume, so this path covers the case onResume missed; both
        // paths require resumed and visible together.
        if (isResumed() && isVisibleToUser) {
            judgeLogin();
        }
    }

    /**
     * A non-empty stored account phone counts as logged in here; logged-in users get the
     * empty-cart image and a header refresh, whose registered listener calls getCartList.
     */
    private void judgeLogin() {
        if (!TextUtils.isEmpty(PrefersConfig.getInstance().getAccountPhone())) {
            mIvEmptyTip.setImageResource(R.drawable.shoppping_empty);
            mPullView.headerRefreshing();
        } else {
            // Logged-out path empties the cart locally and resets the cursor so getRecommendedList
            // sends empty goods and type id strings and the grid is replaced, not appended.
            mCartList.clear();
            mCartAdapter.notifyDataSetChanged();
            mBeginId = "0";
            getRecommendedList();
            mTvEdit.setVisibility(View.GONE);
            rl_place_order.setVisibility(View.GONE);
            mIvEmptyTip.setVisibility(View.VISIBLE);
            tv_for_you.setVisibility(View.VISIBLE);
            mIvEmptyTip.setImageResource(R.drawable.shopping_login);
        }
    }

    private void findViews(View view) {
        mTvEdit = (TextView) view.findViewById(R.id.tv_edit);
        mIvSelectAll = (ImageView) view.findViewById(R.id.iv_select_all);
        mTvPlaceOrder = (TextView) view.findViewById(R.id.tv_place_order);
        mTvDelete = (TextView) view.findViewById(R.id.tv_delete);
        mTvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
        mTvTotalLable = (TextView) view.findViewById(R.id.tv_total_lable);
        mTvFreeMail = (TextView) view.findViewById(R.id.tv_free_mail);
        rl_place_order = (RelativeLayout) view.findViewById(R.id.rl_place_order);

        mPullView = (AbPullToRefreshView) view.findViewById(R.id.pull_view);
        mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_view);
        // The empty tip, the "for you" label and the cart ListView live in a grid header, so cart
        // rows scroll above the recommended goods in one view.
        View header = mActivity.getLayoutInflater().inflate(R.layout.header_shopping_cart, mGridView, false);
        mIvEmptyTip = (ImageView) header.findViewById(R.id.iv_empty_tip);
        tv_for_you = (TextView) header.findViewById(R.id.tv_for_you);
        mLvCart = (ListView) header.findViewById(R.id.lv_cart_goods);
        mGridView.addHeaderView(header);

        mCartList = new ArrayList<>();
        // The adapter reports buy-count changes and check changes back here; both recompute the
        // total, and only check changes also re-evaluate the select-all state.
        mCartAdapter = new CartGoodsAdapter(mActivity, mCartList, new CartGoodsAdapter.BuyCountListener() {
            @Override
            public void countChange() {
                // 价格重新计算
                refreshCartPrice();
            }
        }, new CartGoodsAdapter.CheckListener() {
            @Override
            public void check() {
                // 价格重新计算
                refreshCartPrice();
                // 判断是否全选
                isAllCheck();
            }
        });
        mLvCart.setAdapter(mCartAdapter);

        mRecommendedList = new ArrayList<>();
        mRecommendedAdapter = new ShopGoodsAdapter(mActivity, mRecommendedList, true);
        mGridView.setAdapter(mRecommendedAdapter);
    }

    private void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_edit:
                        // The edit button toggles on its own label text: "编辑" enters edit mode,
                        // anything else leaves it; edit mode shows delete and hides the totals
                        // with INVISIBLE so the layout keeps their space.
                        if (mTvEdit.getText().equals("编辑")) {
                            mTvEdit.setText("完成");
                            mTvDelete.setVisibility(View.VISIBLE);
                            mTvFreeMail.setVisibility(View.INVISIBLE);
                            mTvTotalLable.setVisibility(View.INVISIBLE);
                            mTvTotalPrice.setVisibility(View.INVISIBLE);
                        } else {
                            mTvEdit.setText("编辑");
                            mTvDelete.setVisibility(View.INVISIBLE);
                            mTvFreeMail.setVisibility(View.VISIBLE);
                            mTvTotalLable.setVisibility(View.VISIBLE);
                            mTvTotalPrice.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.iv_select_all:
                        // Only shop rows get the new flag here; refreshCartPrice then reads each
                        // goods row's own check flag, so the total follows whatever
                        // CartShop.setCheck does to its goods.
                        mAllCheck = !mAllCheck;
                        for (CartInfo cart : mCartList) {
                            if (cart instanceof CartShop) {
                                ((CartShop) cart).setCheck(mAllCheck);
                            }
                        }
                        mCartAdapter.notifyDataSetChanged();
                        // 重新计算价格
                        refreshCartPrice();
                        if (mAllCheck) {
                            mIvSelectAll.setImageResource(R.drawable.icon_checked_yes);
                        } else {
                            mIvSelectAll.setImageResource(R.drawable.icon_checked_no);
                        }
                        break;
                    case R.id.tv_place_order:
                        // Ordering collects checked goods but skips invalid ones; with nothing
                        // left, a toast asks for at least one item and no screen opens.
                        ArrayList<GoodsForOrder> list = new ArrayList<>();
                        for (CartInfo cart : mCartList) {
                            if (cart instanceof CartGoods) {
                                CartGoods cartGoods = (CartGoods) cart;
                                if (cartGoods.isInvalid()) {
                                    continue;
                                }
                                if (cartGoods.isCheck()) {
                                    GoodsForOrder goods = new GoodsForOrder(cartGoods);
                                    list.add(goods);
                                }
                            }
                        }
                        if (list.isEmpty()) {
                            showToast("请至少选择一款商品");
                            return;
                        }
                        Intent intent = new Intent(mActivity, CartOrderActivity.class);
                        intent.putParcelableArrayListExtra("goodsList", list);
                        startActivity(intent);
                        break;
                    case R.id.tv_delete:
                        // Builds a comma list of checked cart ids; unlike ordering, invalid goods
                        // are included. For ids 12 and 15 this gives ",12,15", trimmed to "12,15".
                        String ids = "";
                        for (CartInfo cart : mCartList) {
                            if (cart instanceof CartGoods) {
                                CartGoods cartGoods = (CartGoods) cart;
                                if (cartGoods.isCheck()) {
                                    ids += "," + cartGoods.getCartId();
                                }
                            }
                        }
                        // With no checked goods the string stays empty and no dialog appears;
                        // otherwise deletion waits for the dialog's positive button.
                        if (!ids.isEmpty()) {
                            final String finalIds = ids.substring(1);
                            new AlertDialog.Builder(mActivity)
                                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            deleteCartGoods(finalIds);
                                        }
                                    })
                                    .create().show();
                        }
                        break;
                    case R.id.iv_empty_tip:
                        // Tapping the empty-cart image only opens login when logged out; when
                        // logged in and empty it does nothing.
                        if (!LoginChecker.isLogined()) {//表示未登录
                            startActivity(new Intent(mActivity, IdentifyLoginActivity.class));
                        }
                        break;

                }
            }
        };
        mTvEdit.setOnClickListener(listener);
        mIvSelectAll.setOnClickListener(listener);
        mTvPlaceOrder.setOnClickListener(listener);
        mTvDelete.setOnClickListener(listener);
        mIvEmptyTip.setOnClickListener(listener);

        mPullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
                // Pull-down always reloads the cart, and setCartList then restarts recommendations
                // from the first page.
                getCartList();
            }
        });
        mPullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
                // Pull-up continues from the sort id of the last shown recommendation; with an
                // empty grid the cursor is left as it is.
                if (!mRecommendedList.isEmpty()) {
                    mBeginId = mRecommendedList.get(mRecommendedList.size() - 1).getSortId();
                }
                getRecommendedList();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity, GoodsDetailActivity2.class);
                intent.putExtra("goodsId", mRecommendedList.get(i).getGoodsID());
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        mLvCart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mLvCart.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only goods rows open a delete dialog for their single cart id; shop rows do
                // nothing, and returning true consumes the long press in both cases.
                final CartInfo info = mCartList.get(i);
                if (info instanceof CartGoods) {
                    new AlertDialog.Builder(mActivity)
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteCartGoods(((CartGoods) info).getCartId());
                                }
                            })
                            .create().show();
                }
                return true;
            }
        });
    }

    /**
     * Sums price times buy count over checked goods only, so shop rows never add to it. Example:
     * 12.5 × 2 and 8 × 1 checked give 33.0 and a count of 3 for the order button label.
     */
    private void refreshCartPrice() {
        double price = 0;
        int count = 0;
        for (CartInfo cart : mCartList) {
            if (cart instanceof CartGoods) {
                CartGoods cartGoods = (CartGoods) cart;
                if (cartGoods.isCheck()) {
                    price += MoneyDecimalUtil.mul(cartGoods.getGoodsPrice(), cartGoods.getBuyCount());
                    count += cartGoods.getBuyCount();
                }
            }
        }
        mTvTotalPrice.setText("￥" + StrUtil.getPriceStr(price));
        mTvPlaceOrder.setText(getString(R.string.to_place_order, count));
    }

    /**
     * Select-all counts as on only when every shop row is checked; goods rows are ignored, and a
     * list with no shops yields true.
     */
    private void isAllCheck() {
        boolean flag = true;
        for (CartInfo cart : mCartList) {
            if (cart instanceof CartShop) {
                if (!((CartShop) cart).isCheck()) {
                    flag = false;
                    break;
                }
            }
        }
        mAllCheck = flag;
        if (flag) {
            mIvSelectAll.setImageResource(R.drawable.icon_checked_yes);
        } else {
            mIvSelectAll.setImageResource(R.drawable.icon_checked_no);
        }
    }

    /**
     * Finish the header or footer animation only when it is actually running, so the handlers can
     * call these on any network outcome.
     */
    private void stopRefresh() {
        if (mPullView.isRefreshing()) {
            mPullView.onHeaderRefreshFinish();
        }
    }

    private void stopLoad() {
        if (mPullView.isLoading()) {
            mPullView.onFooterLoadFinish();
        }
    }

    /**
     * Identifies the cart by the stored account phone; a JSON error here just prints, and no
     * request is sent.
     */
    private void getCartList() {
        JSONObject json = new JSONObject();
        try {
            json.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=shoppingCartListInfos",
                    json.toString(), new CartHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cart's goods ids and type ids as comma lists with the leading comma removed.
     * Example: goods 7 and 9, both type 3, give goodsIds "7,9" and typeIds "3,3"; an empty cart
     * sends two empty strings.
     */
    private void getRecommendedList() {
        String goodsIds = "";
        String typeIds = "";
        for (CartInfo info : mCartList) {
            if (info instanceof CartGoods) {
                CartGoods goods = (CartGoods) info;
                goodsIds += "," + goods.getGoodsID();
                typeIds += "," + goods.getTypeId();
            }
        }
        if (!goodsIds.isEmpty()) {
            goodsIds = goodsIds.substring(1);
        }
        if (!typeIds.isEmpty()) {
            typeIds = typeIds.substring(1);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("beginId", mBeginId);
            // Page size of 20 recommendations per request, starting after mBeginId.
            json.put("loadSize", 20);
            json.put("typeIds", typeIds);
            json.put("goodsIds", goodsIds);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=recommendGoodsInfos",
                    json.toString(), new RecommendedHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty server list switches to the empty-cart image and hides edit and ordering; otherwise
     * the "for you" label is hidden and the controls shown.
     */
    private void setCartList(List<CartShop> cartShopList) {
        if (cartShopList.isEmpty()) {
            mIvEmptyTip.setImageResource(R.drawable.shoppping_empty);
        }

        mCartList.clear();
        if (cartShopList.isEmpty()) {
            tv_for_you.setVisibility(View.VISIBLE);
            mTvEdit.setVisibility(View.GONE);
            rl_place_order.setVisibility(View.GONE);
        } else {
            tv_for_you.setVisibility(View.GONE);
            mTvEdit.setVisibility(View.VISIBLE);
            rl_place_order.setVisibility(View.VISIBLE);
        }
        // Flattening order matters: each shop is added before its goods, the layout the adapter
        // and every instanceof walk rely on.
        for (CartShop cartShop : cartShopList) {
            mCartList.add(cartShop);
            List<CartGoods> goodsList = cartShop.getGoodsList();
            for (CartGoods cartGoods : goodsList) {
                mCartList.add(cartGoods);
                mCartAdapter.notifyDataSetChanged();
            }
        }
        mCartAdapter.notifyDataSetChanged();
        // Selection state and totals are reset to zero before refreshCartPrice recomputes them
        // from whatever check flags came back in the parsed data.
        mAllCheck = false;
        mIvSelectAll.setImageResource(R.drawable.icon_checked_no);
        mTvTotalPrice.setText("￥0");
        mTvPlaceOrder.setText(getString(R.string.to_place_order, 0));
        if (mCartList.isEmpty()) {
            mIvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            mIvEmptyTip.setVisibility(View.GONE);
        }
        mIvSelectAll.setImageResource(R.drawable.icon_checked_no);
        // 价格重新计算
        refreshCartPrice();
        // Every cart reload resets paging and refetches recommendations, since they depend on the
        // goods now in the cart.
        mBeginId = "0";
        getRecommendedList();
    }

    private void setRecommendedList(List<GoodsInfo> goodsList) {
        // The first page replaces the grid; a later page appends, and an empty later page shows
        // that all data is already loaded.
        if (mBeginId.equals("0")) {
            mRecommendedList.clear();
        } else if (goodsList.isEmpty()) {
            showToast(R.string.already_all_data);
        }
        mRecommendedList.addAll(goodsList);
        mRecommendedAdapter.notifyDataSetChanged();
    }

    /**
     * Lets DeleteHandler trigger a refresh through the fragment it holds after a successful
     * delete.
     */
    public AbPullToRefreshView getPullView() {
        return mPullView;
    }

    private void deleteCartGoods(String cartId) {
        JSONObject json = new JSONObject();
        try {
            // One id or a comma list of ids, as built by the delete button or the long-press
            // dialog.
            json.put("cartId", cartId);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=deleteShoppingCartGoods",
                    json.toString(), new DeleteHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the cart request; holds the fragment softly so a pending request does not keep it
     * alive.
     */
    private static class CartHandler extends NetHandler {
        private SoftReference<CartFragment> ref;

        public CartHandler(CartFragment fragment) {
            this.ref = new SoftReference<>(fragment);
        }

        @Override
        public void netNull() {
            if (ref.get() != null) {
                ref.get().showToast(R.string.no_net);
                // No network ends the refresh animation here as well, so the header does not keep
                // spinning.
                ref.get().stopRefresh();
            }
        }

        @Override
        public void netSuccess(Message msg) {
            CartFragment fragment = ref.get();
            // isAdded is required because setCartList calls getString, which needs the fragment
            // attached.
            if (fragment != null && fragment.isAdded()) {
                String body = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(body);
                    String code = json.getString("code");
                    // Any code other than "GOOD" is ignored with no message, leaving the current
                    // list as it is.
                    if (code.equals("GOOD")) {
                        Type type = new TypeToken<List<CartShop>>() {
                        }.getType();
                        List<CartShop> cartShopList = new Gson().fromJson(json.getString("content"), type);
                        fragment.setCartList(cartShopList);
                        //将cartShopList的size通过EventBus发送出去
                        EventBus.getDefault().post(new EventMessage(cartShopList.size()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fragment.showToast(R.string.data_parse_error);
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
            // Ends the header refresh whatever the outcome once the request finishes.
            if (ref.get() != null) {
                ref.get().stopRefresh();
            }
        }
    }

    /**
     * Handles recommendation pages; success hands the parsed list to setRecommendedList, which
     * decides between replacing and appending from mBeginId.
     */
    private static class RecommendedHandler extends NetHandler {
        private SoftReference<CartFragment> ref;

        public RecommendedHandler(CartFragment fragment) {
            this.ref = new SoftReference<>(fragment);
        }

        @Override
        public void netNull() {
            if (ref.get() != null) {
                ref.get().showToast(R.string.no_net);
                // No network ends the footer load animation so the grid can be pulled again.
                ref.get().stopLoad();
            }
        }

        @Override
        public void netSuccess(Message msg) {
            CartFragment fragment = ref.get();
            if (fragment != null) {
                String body = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(body);
                    String code = json.getString("code");
                    if (code.equals("GOOD")) {
                        Type type = new TypeToken<List<GoodsInfo>>() {
                        }.getType();
                        List<GoodsInfo> goodsList = new Gson().fromJson(json.getString("content"), type);
                        fragment.setRecommendedList(goodsList);
                    } else {
                        // Non-"GOOD" replies carry a message in content, which is shown as a
                        // toast.
                        fragment.showToast(json.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fragment.showToast(R.string.data_parse_error);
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
                // Ends the footer load whatever the outcome.
                ref.get().stopLoad();
            }
        }
    }

    /**
     * Handles deletion: a progress dialog spans the request, and success reloads the cart instead
     * of editing mCartList locally.
     */
    private class DeleteHandler extends NetHandler {
        private SoftReference<CartFragment> ref;

        public DeleteHandler(CartFragment fragment) {
            this.ref = new SoftReference<>(fragment);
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
                // Shown when the request starts and removed in netFinish, so the dialog covers the
                // whole request.
                ref.get().showProgressDialog(R.string.is_submitting);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            CartFragment fragment = ref.get();
            if (fragment != null) {
                String body = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(body);
                    String code = json.getString("code");
                    if (code.equals("GOOD")) {
                        // Starting a header refresh reloads the cart from the server through
                        // getCartList, which also refreshes totals and recommendations.
                        fragment.getPullView().headerRefreshing();
                    } else {
                        // A rejected delete shows the server's content text and leaves the cart
                        // unchanged.
                        fragment.showToast(json.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fragment.showToast(R.string.data_parse_error);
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
                // Removes the progress dialog opened in netStart once the request finishes.
                ref.get().removeProgressDialog();
            }
        }
    }
}
