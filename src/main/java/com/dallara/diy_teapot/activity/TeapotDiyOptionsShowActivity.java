/*
 * Shows the DIY option materials passed in the intent as full-screen pages in a pager, opening on
 * a given index. The user can mark at most one material as checked, and the choice moves to
 * whichever item was tapped last. Leaving by tapping an image, the root view or back stores a
 * result holding the checked item's id, or "-1" if none, along with the type of the first
 * material. Name, price and page counter follow the pager once a swipe settles.
 */
package com.dallara.diy_teapot.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.entity.Material;
import com.dallara.widget.MultiTouchViewPager;

import java.util.ArrayList;

/**
 * 平铺展示DIY选项
 */
public class TeapotDiyOptionsShowActivity extends BaseActivity {

    /**
     * Pager positions equal indexes into this list; mIvList holds one prebuilt ImageView per
     * material in the same order.
     */
    private ArrayList<Material> mList;
    private MultiTouchViewPager mVpPic;
    private TextView mTvPicNum;
    private ImageView mIvCheck;
    private TextView mTvName;
    private TextView mTvPrice;
    /**
     * The one material currently checked, or null; setViews starts it from the items that arrive
     * already checked.
     */
    private Material mCheckItem;
    private ArrayList<ImageView> mIvList;
    private RelativeLayout mRlRoot;

    @Override
    protected int findContentView() {
        return R.layout.activity_teapot_diy_options_show;
    }

    @Override
    protected void findViews() {
        mRlRoot = findAndCastView(R.id.rl_root);
        mVpPic = findViewById(R.id.vp_pic);
        mTvPicNum = findViewById(R.id.tv_pic_num);
        mIvCheck = findViewById(R.id.iv_check);
        mTvName = findViewById(R.id.tv_name);
        mTvPrice = findViewById(R.id.tv_price);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The list must be non-empty and the index within it, since both are read directly below
        // and in backResult.
        mList = intent.getParcelableArrayListExtra("list");
        int index = intent.getIntExtra("index", 0);
        // Example: index 2 in a list of five shows "3/5".
        mTvPicNum.setText((index + 1) + "/" + mList.size());

        mIvList = new ArrayList<>(mList.size());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backResult();
                finish();
            }
        };

        ViewPager.LayoutParams picParams = new ViewPager.LayoutParams();
        // -1 is MATCH_PARENT, so each picture fills the pager.
        picParams.width = -1;
        picParams.height = -1;

        for (Material item : mList) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(picParams);
            Glide.with(this)
                    .load(item.getItemImgUrl())
                    .into(iv);
            iv.setOnClickListener(listener);
            mIvList.add(iv);
            if (item.isChecked()) {
                // If several items arrive checked, the last one in the list becomes mCheckItem.
                mCheckItem = item;
            }
        }

        // The adapter reuses the prebuilt views: instantiateItem returns the view itself as the
        // page key, so isViewFromObject compares by identity. destroyItem only detaches the view,
        // and mIvList keeps it for later.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return mIvList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mIvList.get(position));
                return mIvList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mIvList.get(position));
            }
        };
        mVpPic.setAdapter(adapter);
        mVpPic.setCurrentItem(index);
        // The labels and check icon are set for the start page here, because the page listeners
        // below react only to later page changes.
        Material currItem = mList.get(index);
        mIvCheck.setImageResource(currItem.isChecked() ? R.drawable.dochoice : R.drawable.unchoice);
        mTvName.setText(currItem.getItemName());
        mTvPrice.setText("￥" + currItem.getAffectPrice());
    }

    @Override
    protected void registerListeners() {
        mVpPic.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Only the check icon changes on selection; name, price and counter change when
                // the scroll settles.
                super.onPageSelected(position);
                Material item = mList.get(position);
                if (item.isChecked()) {
                    mIvCheck.setImageResource(R.drawable.dochoice);
                } else {
                    mIvCheck.setImageResource(R.drawable.unchoice);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // While settling, getCurrentItem already gives the page being moved to, so the
                // labels change before the motion ends.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    int position = mVpPic.getCurrentItem();
                    Material item = mList.get(position);
                    if (position == mList.size()) {
                        mVpPic.post(new Runnable() {
                            @Override
                            public void run() {
                                mVpPic.setCurrentItem(mList.size() - 1);
                            }
                        });
                    } else {
                        mTvName.setText(item.getItemName());
                        mTvPrice.setText("￥" + item.getAffectPrice());
                        mTvPicNum.setText((position + 1) + "/" + mList.size());
                    }
                }
            }
        });

        mIvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Material nowItem = mList.get(mVpPic.getCurrentItem());
                // The return value of clickChecked is used as the item's new checked state.
                boolean checked = nowItem.clickChecked();
                // Unchecks the previous choice so that only one item stays checked. Example: with
                // A checked, tapping on B checks B, unchecks A and stores B; tapping B again
                // stores null.
                if (mCheckItem != null && mCheckItem != nowItem) {
                    mCheckItem.setIsChecked(false);
                }
                if (checked) {
                    mCheckItem = nowItem;
                } else {
                    mCheckItem = null;
                }
                mIvCheck.setImageResource(checked ? R.drawable.dochoice : R.drawable.unchoice);
            }
        });

        mRlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backResult();
                finish();
            }
        });
    }

    @Override
    protected void doOtherEvents() {

    }

    @Override
    public void onBackPressed() {
        // Back stores the same result as the other exit paths before the screen closes.
        backResult();
        super.onBackPressed();
    }

    private void backResult() {
        Intent intent = new Intent();
        // "-1" is sent when nothing is checked.
        String selectId = "-1";
        if (mCheckItem != null) {
            selectId = mCheckItem.getItemId();
        }
        intent.putExtra("selectId", selectId);
        // The type comes from the first material, so every item in the list is taken to share one
        // type.
        intent.putExtra("type", mList.get(0).getItemType());
        setResult(Activity.RESULT_OK, intent);
    }
}
