/*
 * Backs the shopping-cart list, whose items mix shop entries (CartShop) and goods entries
 * (CartGoods); each kind gets its own row layout and holder. On every getView call a holder binds
 * its current item. Each holder attaches one click listener that reads the holder's item field, so
 * a tap acts on whatever the recycled row now shows. A check toggle flips the model flag, redraws
 * the list and calls CheckListener. A quantity change calls BuyCountListener only for checked
 * goods. The coupon link posts a request, and CouponHandler turns the reply into a CouponDialog.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.GoodsDetailActivity2;
import com.dallara.activity.ShopGoodsActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.CartGoods;
import com.dallara.entity.CartShop;
import com.dallara.entity.Coupon;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.StrUtil;
import com.dallara.widget.dialog.CouponDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart Goods
 */
public class CartGoodsAdapter extends BaseAdapter {
    /**
     * Holds CartShop and CartGoods objects in display order. Any object that is not a CartShop is
     * treated as a CartGoods and cast as one in getView.
     */
    private ArrayList<?> mList;
    private LayoutInflater mInflater;

    private BaseActivity mAct;
    /**
     * Callbacks supplied by the owning screen: mCheckListenre runs after any check toggle, and
     * mCountListener runs after a quantity change on a checked goods item.
     */
    private CheckListener mCheckListenre;
    private BuyCountListener mCountListener;

    public CartGoodsAdapter(BaseActivity act, ArrayList<?> list,
                            BuyCountListener listener, CheckListener checkListener){
        this.mAct = act;
        this.mInflater = act.getLayoutInflater();
        this.mList = list;
        this.mCountListener = listener;
        this.mCheckListenre = checkListener;
    }

    /**
     * Returns 0 for shop rows and 1 for everything else; the values must stay between 0 and
     * getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position){
        Object item = mList.get(position);
        if(item instanceof CartShop)
            return 0;
        else
            return 1;
    }

    /**
     * With two types, the list recycles shop rows only into shop rows and goods rows only into
     * goods rows, so the tag cast in getView matches the layout.
     */
    @Override
    public int getViewTypeCount(){
        return 2;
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
        Object item = mList.get(position);
        // Picks the layout and holder by view type. Because recycling is per type, a reused
        // convertView here always carries the matching holder in its tag.
        if(getItemViewType(position) == 0){
            ShopHolder holder;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_cart_shop, parent, false);
                holder = new ShopHolder();
                convertView.setTag(holder);
                holder.findViews(convertView);
            }else{
                holder = (ShopHolder)convertView.getTag();
            }
            holder.setData((CartShop)item);
        }else{
            GoodsHolder holder;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_cart_goods,parent,false);
                holder = new GoodsHolder();
                convertView.setTag(holder);
                holder.findViews(convertView);
            }else{
                holder = (GoodsHolder) convertView.getTag();
            }
            holder.setData((CartGoods)item);
        }
        return convertView;
    }

    private class ShopHolder{
        /**
         * The item currently bound to this row. It is rewritten on every setData, so the shared
         * click listener always acts on it.
         */
        private CartShop shop;

        private ImageView ivShopCheck;
        private TextView tvInvaild;
        private ImageView ivShopLogo;
        private TextView tvShopName;
        private TextView tvGetCoupon;
        private View viewCouponDivider;

        /**
         * Created once per holder, on the first setData call; later binds reuse it instead of
         * attaching new listeners.
         */
        private View.OnClickListener listener;

        private void findViews(View view) {
            ivShopCheck = (ImageView)view.findViewById(R.id.iv_shop_check);
            tvInvaild = (TextView)view.findViewById(R.id.tv_invaild);
            ivShopLogo = (ImageView)view.findViewById(R.id.iv_shop_logo);
            tvShopName = (TextView)view.findViewById(R.id.tv_shop_name);
            tvGetCoupon = (TextView)view.findViewById(R.id.tv_get_coupon);
            viewCouponDivider = view.findViewById(R.id.view_coupon_divider);
        }

        private void setData(CartShop item) {
            shop = item;
            // An invalid shop shows the invalid label and an unchecked icon whatever its check
            // flag says; a valid shop shows its own check state.
            if(shop.isInvalid()){
                tvInvaild.setVisibility(View.VISIBLE);
                ivShopCheck.setImageResource(R.drawable.icon_checked_no);
            }else{
                tvInvaild.setVisibility(View.INVISIBLE);
                ivShopCheck.setImageResource(shop.isCheck() ?
                        R.drawable.icon_checked_yes :
                        R.drawable.icon_checked_no);
            }
            Glide.with(mAct).load(shop.getShopLogoUrl()).placeholder(R.drawable.shop_default)
                    .centerCrop().into(ivShopLogo);

            tvShopName.setText(shop.getShopName());

            // A hasCoupon value of 0 hides the coupon link and its divider, and any other value
            // shows both. INVISIBLE keeps their space in the layout.
            if(shop.getHasCoupon() == 0){
                tvGetCoupon.setVisibility(View.INVISIBLE);
                viewCouponDivider.setVisibility(View.INVISIBLE);
            }else{
                tvGetCoupon.setVisibility(View.VISIBLE);
                viewCouponDivider.setVisibility(View.VISIBLE);
            }

            if(listener == null){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.iv_shop_check:
                                // Flips the model flag, redraws the whole list and then notifies
                                // the owner.
                                shop.setCheck(!shop.isCheck());
                                notifyDataSetChanged();
                                mCheckListenre.check();
                                break;
                            case R.id.iv_shop_logo:
                            case R.id.tv_shop_name:
                                // Both the logo and the name open ShopGoodsActivity, passing the
                                // shop's id under the "shopId" extra.
                                Intent intent1 = new Intent(mAct,ShopGoodsActivity.class);
                                intent1.putExtra("shopId",shop.getShopId());
                                mAct.startActivity(intent1);
                                break;
                            case R.id.tv_get_coupon:
                                getCouponList(shop.getShopId());
                                break;
                        }
                    }
                };
                ivShopCheck.setOnClickListener(listener);
                ivShopLogo.setOnClickListener(listener);
                tvShopName.setOnClickListener(listener);
                tvGetCoupon.setOnClickListener(listener);
            }
        }
    }

    private class GoodsHolder{
        private CartGoods goods;

        private ImageView ivCartGoods;
        private TextView tvInvaild;
        private ImageView ivGoodsPic;
        private TextView tvDiyFlag;
        private TextView tvGoodsName;
        private TextView tvDescribe;
        private TextView tvPrice;
        private ImageView ivPlus;
        private TextView tvBuyCount;
        private ImageView ivMinus;

        /**
         * Follows the same pattern as ShopHolder: one listener per row, which reads the goods
         * field at click time.
         */
        private View.OnClickListener listener;

        private void findViews(View view) {
            ivCartGoods = (ImageView)view.findViewById(R.id.iv_cart_goods);
            tvInvaild = (TextView)view.findViewById(R.id.tv_invaild);
            ivGoodsPic = (ImageView)view.findViewById(R.id.iv_goods_pic);
            tvDiyFlag = (TextView)view.findViewById(R.id.tv_diy_flag);
            tvGoodsName = (TextView)view.findViewById(R.id.tv_goods_name);
            tvDescribe = (TextView)view.findViewById(R.id.tv_describe);
            tvPrice = (TextView)view.findViewById(R.id.tv_price);
            ivPlus = (ImageView)view.findViewById(R.id.iv_plus);
            tvBuyCount = (TextView)view.findViewById(R.id.tv_buy_count);
            ivMinus = (ImageView)view.findViewById(R.id.iv_minus);
        }

        private void setData(CartGoods item) {
            goods = item;

            Glide.with(mAct).load(goods.getGoodsImgUrlOne())
                    .placeholder(R.drawable.default_tea_product)
                    .centerCrop()
                    .into(ivGoodsPic);
            if(goods.isDiy()){
                tvDiyFlag.setVisibility(View.VISIBLE);
            }else{
                tvDiyFlag.setVisibility(View.GONE);
            }
            // Joins the name and description with two spaces. The diy-properties line set next is
            // replaced below when the goods item is invalid.
            tvGoodsName.setText(goods.getGoodsName()+"  "+goods.getGoodsDes());
            tvDescribe.setText(item.getDiyProperties());
            // Prefixes the string from StrUtil.getPriceStr with a fixed character.
            tvPrice.setText("\uffe5"+ StrUtil.getPriceStr(goods.getGoodsPrice()));
            tvBuyCount.setText(""+goods.getBuyCount());

            // An invalid goods item shows its validity description in place of the diy properties
            // and an unchecked icon whatever its check flag says. It also hides the price, the
            // quantity and both quantity buttons. The valid branch must restore all of these,
            // because the row may be recycled from an invalid item.
            if(goods.isInvalid()){
                tvInvaild.setVisibility(View.VISIBLE);
                tvDescribe.setText(goods.getValidDes());
                ivCartGoods.setImageResource(R.drawable.icon_checked_no);
                tvPrice.setVisibility(View.INVISIBLE);
                tvBuyCount.setVisibility(View.INVISIBLE);
                ivPlus.setVisibility(View.INVISIBLE);
                ivMinus.setVisibility(View.INVISIBLE);
            }else{
                tvInvaild.setVisibility(View.INVISIBLE);
                ivCartGoods.setImageResource(goods.isCheck() ?
                        R.drawable.icon_checked_yes :
                        R.drawable.icon_checked_no);
                tvPrice.setVisibility(View.VISIBLE);
                tvBuyCount.setVisibility(View.VISIBLE);
                ivPlus.setVisibility(View.VISIBLE);
                ivMinus.setVisibility(View.VISIBLE);
            }

            if(listener == null){
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()){
                            case R.id.iv_plus:
                                // The count rises with no upper bound. The text is updated
                                // directly because notifyDataSetChanged is not called here, and
                                // the owner is told only if the goods item is checked.
                                goods.setBuyCount(goods.getBuyCount()+1);
                                tvBuyCount.setText(""+goods.getBuyCount());
                                if(goods.isCheck()){
                                    mCountListener.countChange();
                                }
                                break;
                            case R.id.iv_minus:
                                // The count never drops below 1: from 1 it stays at 1, and from 3
                                // it becomes 2.
                                int count = goods.getBuyCount() - 1;
                                if(count <= 0)
                                    count = 1;
                                goods.setBuyCount(count);
                                tvBuyCount.setText(""+count);
                                if(goods.isCheck()){
                                    mCountListener.countChange();
                                }
                                break;
                            case R.id.iv_cart_goods:
                                // Uses the same toggle flow as the shop check box.
                                goods.setCheck(!goods.isCheck());
                                notifyDataSetChanged();
                                mCheckListenre.check();
                                break;
                            case R.id.iv_goods_pic:
                                // Opens GoodsDetailActivity2 with the goods id and a "type" extra
                                // of 0.
                                Intent intent = new Intent(mAct,GoodsDetailActivity2.class);
                                intent.putExtra("goodsId",goods.getGoodsID());
                                intent.putExtra("type", 0);
                                mAct.startActivity(intent);
                                break;
                        }
                    }
                };

                ivCartGoods.setOnClickListener(listener);
                ivGoodsPic.setOnClickListener(listener);
                ivPlus.setOnClickListener(listener);
                ivMinus.setOnClickListener(listener);
            }
        }
    }

    /**
     * Builds a JSON body from the account phone in PrefersConfig and the shop id, then posts it.
     * If building the body throws JSONException, the error is only printed, so no request is sent
     * and no message is shown.
     */
    private void getCouponList(String shopId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            obj.put("shopId",shopId);
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=storeCouponInfos", obj.toString(),
                    new CouponHandler());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for the coupon request: netStart shows a loading dialog and netFinish removes it.
     * The other callbacks report the outcome with a toast or by opening the coupon dialog.
     */
    private class CouponHandler extends NetHandler{

        @Override
        public void netNull() {
            mAct.showToast(R.string.no_net);
        }

        @Override
        public void netStart() {
            mAct.showProgressDialog(R.string.is_loading);
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                // The reply is read as a JSON string from msg.obj with a "code" field. "GOOD"
                // means content holds a couponList, and any other code means content is a message
                // to show.
                JSONObject jsonObj = new JSONObject((String) msg.obj);
                String code = jsonObj.getString("code");

                if (code.equals("GOOD")) {
                    jsonObj = jsonObj.getJSONObject("content");
                    // The TypeToken subclass captures the generic List<Coupon> type, so Gson
                    // builds typed Coupon objects instead of untyped maps.
                    Type typeOfT = new TypeToken<List<Coupon>>() {}.getType();
                    List<Coupon> list = new Gson().fromJson(jsonObj.getString("couponList"), typeOfT);
                    new CouponDialog(mAct, list).show();

                } else {
                    mAct.showToast(jsonObj.getString("content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mAct.showToast(R.string.data_parse_error);
            }
        }

        @Override
        public void netFailure() {
            mAct.showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            mAct.removeProgressDialog();
        }
    }

    /**
     * Implemented by the owner and called after a quantity change on a checked goods item.
     */
    public interface BuyCountListener{
        public void countChange();
    }

    /**
     * Implemented by the owner and called after any shop or goods check toggle, once the list has
     * been told to redraw.
     */
    public interface CheckListener{
        public void check();
    }
}
