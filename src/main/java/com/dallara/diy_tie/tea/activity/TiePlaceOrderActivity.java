/*
 * Hosts the tea product screen with four text tabs that swap fragments inside one container.
 * setViews recovers any tagged fragments after recreation and then opens tab 0. Each click goes to
 * switchTab, which resets all tab colours, hides or removes the current fragment, adds or shows
 * the new one, and commits once. The single MatchFragment is kept and only hidden, so its state
 * survives tab changes. Tabs 1 to 3 always get a fresh OtherFragment tagged "other", and the index
 * is passed in its arguments.
 */
package com.dallara.diy_tie.tea.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_tie.tea.fragment.MatchFragment;
import com.dallara.diy_tie.tea.fragment.OtherFragment;
import com.dallara.util.OnClickUtil;

/**
 * function:茶叶详情[匹配度，详情界面，评价界面]
 */
public class TiePlaceOrderActivity extends BaseActivity {

    /**
     * Taken in setViews. Every transaction in switchTab and hideTab depends on it, so setViews
     * must run before any tab switch.
     */
    private FragmentManager fragmentManager;
    /**
     * Points at the OtherFragment added by the latest switch to tab 1, 2 or 3; hideTab removes that
     * one.
     */
    private OtherFragment otherFragment;
    /**
     * Created once on the first switch to tab 0. After that it is only shown or hidden, never
     * removed.
     */
    private MatchFragment matchFragment;
    private TextView goodMatch,goodDetail,goodEvaluate,goodPromise;

    @Override
    protected int findContentView() {
        return R.layout.activity_tie_placeorder;
    }

    @Override
    protected void findViews() {
        goodMatch=findAndCastView(R.id.tv_goods_match);
        goodDetail=findAndCastView(R.id.tv_goods_detail);
        goodEvaluate=findAndCastView(R.id.tv_goods_evaluate);
        goodPromise=findAndCastView(R.id.tv_goods_promise);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        fragmentManager=getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragments. Looking them
        // up by the tags used in switchTab lets the next switch hide or remove them rather than
        // stack a second copy in the container.
        if (savedInstanceState!=null){
            matchFragment=(MatchFragment) fragmentManager.findFragmentByTag("match");
            otherFragment=(OtherFragment) fragmentManager.findFragmentByTag("other");
        }
        // Runs on every setup, including after recreation, so the screen always opens on tab 0.
        switchTab(0);//默认显式匹配度
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab changes only when OnClickUtil.isTooFast returns false.
                if (!OnClickUtil.isTooFast()){
                    switch (v.getId()){
                        case R.id.tv_goods_match://匹配度
                            switchTab(0);
                            break;
                        case R.id.tv_goods_detail://产品详情
                            switchTab(1);
                            break;
                        case R.id.tv_goods_evaluate://产品评价
                            switchTab(2);
                            break;
                        case R.id.tv_goods_promise://售前与售后
                            switchTab(3);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        goodPromise.setOnClickListener(onClickListener);
        goodMatch.setOnClickListener(onClickListener);
        goodEvaluate.setOnClickListener(onClickListener);
        goodDetail.setOnClickListener(onClickListener);

    }

    @Override
    protected void doOtherEvents() {
    }
    //转换TAB
    private void switchTab(int index) {
        resetTab();//切换前，全部恢复默认状态
        FragmentTransaction fm=fragmentManager.beginTransaction();
        Bundle bundle=new Bundle();
        // This must run before the switch, because each case 1 to 3 replaces otherFragment.
        // Running it later would remove the fragment just added.
        hideTab(fm);//隐藏fragment  防止重叠问题
        switch (index){
            case 0:
                goodMatch.setTextColor(getResources().getColor(R.color.text_green_1));
                // The null check stops a second MatchFragment being added to the container on
                // later visits to tab 0.
                if (matchFragment==null){//防止fragment重复创建
                    matchFragment=new MatchFragment();
                    fm.add(R.id.tie_content,matchFragment,"match");
                }else{
                    fm.show(matchFragment);
                }
                break;
            case 1:
                goodDetail.setTextColor(getResources().getColor(R.color.text_green_1));
                // The tab index goes into the "TAG" argument, which OtherFragment reads in
                // onStart. Setting the arguments after add still takes effect, because the
                // transaction runs only after commit.
                otherFragment=new OtherFragment();
                fm.add(R.id.tie_content,otherFragment,"other");
                bundle.putInt("TAG",1);
                otherFragment.setArguments(bundle);
                break;
            case 2:
                goodEvaluate.setTextColor(getResources().getColor(R.color.text_green_1));
                 otherFragment=new OtherFragment();
                fm.add(R.id.tie_content,otherFragment,"other");
                bundle.putInt("TAG",2);
                otherFragment.setArguments(bundle);

                break;
            case 3:
                goodPromise.setTextColor(getResources().getColor(R.color.text_green_1));
                otherFragment=new OtherFragment();
                fm.add(R.id.tie_content,otherFragment,"other");
                bundle.putInt("TAG",3);
                otherFragment.setArguments(bundle);
                break;
            // Any other index leaves every tab grey and the container empty, since hideTab has
            // already run.
            default:
                break;
        }
        fm.commit();
    }

    /**
     * 初始化tab状态
     */
    private void resetTab() {
        goodMatch.setTextColor(getResources().getColor(R.color.text_dark_2));
        goodDetail.setTextColor(getResources().getColor(R.color.text_dark_2));
        goodEvaluate.setTextColor(getResources().getColor(R.color.text_dark_2));
        goodPromise.setTextColor(getResources().getColor(R.color.text_dark_2));
    }

    /**
     * 隐藏所有tab
     */
    private void hideTab(FragmentTransaction fm) {
        if (matchFragment!=null){
            fm.hide(matchFragment);
        }
        if (otherFragment !=null){
             fm.remove(otherFragment);
             otherFragment=null;
        }
    }

}
