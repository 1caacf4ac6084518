/*
 * Builds one card view for the vertical category pager: an inflated layout that holds a horizontal
 * pager with a single image page. The image and the click action depend on pos. Position 0 logs
 * "diytab_teapot" and opens TeapotArtisanListActivity, position 1 logs "diytab_person" and opens
 * DiySceneListActivity, and any other value shows the second image and does nothing on click.
 */
package com.dallara.tab;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy.activity.DiySceneListActivity;
import com.dallara.diy_teapot.activity.TeapotArtisanListActivity;
import com.dallara.util.DisplayUtil;
import com.dallara.widget.SetHtoWImageView;
import com.umeng.analytics.MobclickAgent;

public class DiyTypeTab {
    private View mRootView;
    private BaseActivity mAct;
    /**
     * Caches the image view for each inner page position, so instantiateItem can reuse it and
     * destroyItem can find it.
     */
    private SparseArray<SetHtoWImageView> mIvs = new SparseArray<>();
    private ViewPager mVp;

    public DiyTypeTab(BaseActivity act, ViewGroup vp, final int pos) {
        mAct = act;
        // vp is passed only to supply layout params; with attachToRoot false, the outer pager's
        // adapter adds the view itself.
        mRootView = act.getLayoutInflater().inflate(R.layout.item_diy_big_type, vp, false);
        mVp = (ViewPager) mRootView.findViewById(R.id.vp_item);

        // Shared by every image view this tab creates; both sizes fill the inner pager.
        final ViewPager.LayoutParams picParams = new ViewPager.LayoutParams();
        picParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        picParams.height = ViewPager.LayoutParams.MATCH_PARENT;

        mVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SetHtoWImageView view = mIvs.get(position);
                // Setup, image choice and the click listener run only the first time; later calls
                // re-add the cached view.
                if(view == null) {
                    view = new SetHtoWImageView(mAct);
                    view.setLayoutParams(picParams);
                    view.setProportion(10f / 9f);
                    // Padding scales with screen width. Example: with screenWPx 1080 and dip2px
                    // giving 60, (1080 - 60) / 20 - 5 = 46 pixels on every side.
                    int padding = (int)((DisplayUtil.screenWPx() - DisplayUtil.dip2px(mAct, 20)) / 20f - 5);
                    view.setPadding(padding, padding, padding, padding);
                    view.setBackgroundResource(R.drawable.diy_bg);
                    if(pos == 0)view.setImageResource(R.drawable.diy_zisha);
                    else if(pos == 1)view.setImageResource(R.drawable.diy_siren);
                    else view.setImageResource(R.drawable.diy_siren);
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    mIvs.put(position, view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(pos==0){
                                MobclickAgent.onEvent(mAct, "diytab_teapot");
                                // The id string is passed as given to intoActivity.
                                TeapotArtisanListActivity.intoActivity(mAct, "3045703");
                            } else if(pos == 1) {
                                MobclickAgent.onEvent(mAct, "diytab_person");
                                mAct.startActivity(new Intent(mAct, DiySceneListActivity.class));
                            }
                        }
                    });
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mIvs.get(position));
            }
        });
    }

    /**
     * Returns the inflated root; DiyFragment adds and removes this same view as the outer page.
     */
    public View getView() {
        return mRootView;
    }
}
