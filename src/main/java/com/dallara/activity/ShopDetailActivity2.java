/*
 * Shows a shop's profile: a header with its background, logo, name, rating, description and
 * company facts, then a list of detail pictures. On entry it posts a request keyed by the shopId
 * extra. DetailHandler shows a progress dialog while the request runs. On a "GOOD" reply it parses
 * the content with Gson into ShopDetail and passes it to setShopDetail. That method fills the
 * header and replaces picArray, which PicAdapter reads directly for its row count and image URLs.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.widget.SetHtoWImageView;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity2 extends BaseActivity {
    /**
     * Starts empty, so the adapter reports zero rows until a response supplies picture URLs.
     */
    private String[] picArray = new String[0];
    private ImageView mIvBack;
    private ListView mLvDetail;
    private View mHeaderView;
    private PicAdapter mAdapter;

    @Override
    protected int findContentView() {
        return R.layout.activity_shop_detail2;
    }

    @Override
    protected void findViews() {
        mIvBack = (ImageView) findAndCastView(R.id.iv_back);
        mLvDetail = (ListView) findAndCastView(R.id.lv_detail);
        // The header is inflated and added here, before setAdapter, so the picture rows always
        // follow it.
        mHeaderView = getLayoutInflater().inflate(R.layout.header_shop_detail, mLvDetail, false);
        mLvDetail.addHeaderView(mHeaderView);
        mAdapter = new PicAdapter();
        mLvDetail.setAdapter(mAdapter);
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
        JSONObject object = new JSONObject();
        try {
            // If the extra is absent, JSONObject.put with a null value leaves the key out of the
            // body.
            object.put("shopId", getIntent().getStringExtra("shopId"));
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/business?methods=storeDetailInfos",
                    object.toString(), new DetailHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Static, and holding the activity only through a SoftReference, so the pending request does
     * not keep the activity strongly reachable; each callback checks the reference and does
     * nothing once it is cleared.
     */
    private static class DetailHandler extends NetHandler {
        private SoftReference<ShopDetailActivity2> ref;
        
        public DetailHandler(ShopDetailActivity2 act) {
            ref = new SoftReference<ShopDetailActivity2>(act);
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
            // Reads the reference once into a local, so the activity cannot be cleared between the
            // null check and its use.
            ShopDetailActivity2 act = ref.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    if (object.getString("code").equals("GOOD")) {
                        // The content is itself a JSON string that Gson maps into ShopDetail by
                        // field name, so the response keys must match those fields.
                        ShopDetail detail = new Gson().fromJson(object.getString("content"), ShopDetail.class);
                        act.setShopDetail(detail);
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
    
    /**
     * Looks up the header views on each call, then fills them from the parsed detail.
     */
    private void setShopDetail(ShopDetail detail) {
        SetHtoWImageView ivShopBg = (SetHtoWImageView) mHeaderView.findViewById(R.id.iv_shop_bg);
        ImageView ivShopLogo = (ImageView) mHeaderView.findViewById(R.id.iv_shop_logo);
        TextView tvShopName = (TextView) mHeaderView.findViewById(R.id.tv_shop_name);
        TextView tvGoodRemark = (TextView) mHeaderView.findViewById(R.id.tv_good_remark);
        TextView tvShopDes = (TextView) mHeaderView.findViewById(R.id.tv_shop_des);
        TextView tvGoodRemark2 = (TextView) mHeaderView.findViewById(R.id.tv_good_remark_2);
        TextView tvServicePhone = (TextView) mHeaderView.findViewById(R.id.tv_service_phone);
        TextView tvShopName2 = (TextView) mHeaderView.findViewById(R.id.tv_shop_name_2);
        TextView tvCompanyName = (TextView) mHeaderView.findViewById(R.id.tv_company_name);
        TextView tvBelongArea = (TextView) mHeaderView.findViewById(R.id.tv_belong_area);
        TextView tvSetupTime = (TextView) mHeaderView.findViewById(R.id.tv_setup_time);
        Glide.with(this).load(detail.getBgImgUrl()).placeholder(R.drawable.shop_picture).centerCrop().into(ivShopBg);
        Glide.with(this).load(detail.getLogoUrl()).into(ivShopLogo);
        tvShopName.setText(detail.getShopName());
        
        // A rating below 50 blanks both labels. An empty rating becomes "0" through getGoodRemark
        // and hides them, while "87" shows the prefixed label and "87%".
        if (Integer.parseInt(detail.getGoodRemark()) < 50) {
            tvGoodRemark.setText("");
            tvGoodRemark2.setText("");
        } else { 
            tvGoodRemark.setText("好评率  " + detail.getGoodRemark() + "%");
            tvGoodRemark2.setText(detail.getGoodRemark() + "%");
        }
        tvShopDes.setText(detail.getShopDes());
        tvServicePhone.setText(detail.getShopPhone());
        tvShopName2.setText(detail.getShopName());
        tvCompanyName.setText(detail.getCompanyName());
        tvBelongArea.setText(detail.getLocation());
        tvSetupTime.setText(detail.getSetupTime());
        
        // The picture field is a comma-separated URL list, so "a.jpg,b.jpg" gives two rows; an
        // empty or absent value leaves picArray as it was.
        String pics = detail.getDetailPicUrls();
        if (!TextUtils.isEmpty(pics)) {
            picArray = pics.split(",");
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private static class ShopDetail {
        private String bgImgUrl;
        private String logoUrl;
        private String shopName;
        private String goodRemark;          // 好评率
        private String shopDes;
        private String shopPhone;
        private String companyName;
        private String location;
        private String setupTime;
        private String detailPicUrls;
        
        public String getBgImgUrl() {
            return bgImgUrl;
        }
        
        public String getLogoUrl() {
            return logoUrl;
        }
        
        public String getShopName() {
            return shopName;
        }
        
        public String getGoodRemark() {
            // An empty or null rating becomes "0", so the caller's integer parse gets a number and
            // the rating is hidden.
            return TextUtils.isEmpty(goodRemark) ? "0" : goodRemark;
        }
        
        public String getShopDes() {
            return shopDes;
        }
        
        public String getShopPhone() {
            return shopPhone;
        }
        
        public String getCompanyName() {
            return companyName;
        }
        
        public String getLocation() {
            return location;
        }
        
        public String getSetupTime() {
            return setupTime;
        }
        
        public String getDetailPicUrls() {
            return detailPicUrls;
        }
    }
    
    /**
     * Reads the outer picArray on every call, so replacing that array and calling
     * notifyDataSetChanged is how new pictures appear.
     */
    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return picArray.length;
        }

        @Override
        public Object getItem(int position) {
            return picArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated and its ImageView cached in a Holder tag; recycled rows reuse
            // the cached view.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_shop_detail_pic, parent, false);
                holder = new Holder();
                convertView.setTag(holder);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Loads on every bind, recycled or not, so a reused row is pointed at its current URL.
            ImageLoader.getInstance().loadImage(picArray[position], "orginal", holder.iv, R.drawable.default_album, getKeeper());
            return convertView;
        }
        
    }
    
    private class Holder {
        ImageView iv;
    }
}
