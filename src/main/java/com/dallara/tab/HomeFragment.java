package com.dallara.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.norveren.activity.R;
import com.dallara.activity.MessageActivity;
import com.dallara.activity.SearchProductActivity;
import com.dallara.base.BaseFragment;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.PromotionDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.JsHandler;
import com.dallara.util.IntentUtils;
import com.dallara.util.LoginChecker;
import com.dallara.widget.ObservableWebView;
import com.dallara.yunwang.LoginSampleHelper;
import com.dallara.yunwang.YWLatestRecord;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页
 */
@SuppressLint("SetJavaScriptEnabled")
public class HomeFragment extends BaseFragment {

    private View view;

    private LinearLayout ll_search;
    private SwipeRefreshLayout refreshLayout;
    private ObservableWebView wv;
    private ProgressBar pb;
    private ImageView iv_custom_service;

    private ImageView mIvToTop;

    private LinearLayout rl_title;
    private View viewMessageWarn;       //运营消息未读标识
    private ImageView iv_my_message;
    private View view_custom_service_warn;
    private RelativeLayout rl_content;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        wv = (ObservableWebView) view.findViewById(R.id.wv);
        pb = (ProgressBar) view.findViewById(R.id.progressbar);
        iv_custom_service = (ImageView) view.findViewById(R.id.iv_custom_service);
        view_custom_service_warn = view.findViewById(R.id.view_custom_service_warn);
        mIvToTop = (ImageView)view.findViewById(R.id.iv_to_top);
        rl_title = (LinearLayout)view.findViewById(R.id.rl_title);
        viewMessageWarn = view.findViewById(R.id.view_message_warn);
        iv_my_message = (ImageView) view.findViewById(R.id.iv_my_message);
        rl_content = (RelativeLayout)view.findViewById(R.id.rl_content);
        setViews();

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wv.loadUrl("http://picture.shop.example/platform/home/index.html");
    }

    @SuppressLint("AddJavascriptInterface")
    private void setViews() {
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);             // 设置 缓存模式
        wv.getSettings().setAppCacheEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                IntentUtils.toLink(mActivity, view, "http://picture.shop.example/platform/home/index.html", url);
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == pb.getMax()) {
                    pb.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                } else {
                    if (pb.getVisibility() == View.GONE)
                        pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        wv.addJavascriptInterface(new JsHandler(mActivity, 0), "Cpp");

        //获取手机屏幕信息
        final ViewTreeObserver observer = wv.getViewTreeObserver();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final int screenHeight = wm.getDefaultDisplay().getHeight();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                    @Override
                    public void onScroll(int dx, int dy) {
                        if(dy <= 64) {
                            float alphaRate = (float)dy / 64;
                            float transparence = 255 * alphaRate;
                            rl_title.setBackgroundColor(Color.argb((int)transparence, 255, 255, 255));
                        }
                        //屏幕上移一个屏幕高度才显示到顶按钮
                        if(wv.getScrollY() > screenHeight) {
                            mIvToTop.setVisibility(View.VISIBLE);
                        }
                        //控件到达可视区域，隐藏到顶按钮
                        if(wv.getHeight() + wv.getScrollY() < screenHeight) {
                            mIvToTop.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wv.loadUrl("http://picture.shop.example/platform/home/index.html");
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity, "home_search");
                startActivity(new Intent(mActivity, SearchProductActivity.class));
            }
        });

        iv_custom_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mActivity, "custom_service_home");
                // 联系客服
                if (LoginChecker.loginCheck(mActivity)) {
                    LoginSampleHelper.getInstance().intoEServicePage("demoapp:helper", mActivity);
                }
            }

        });

        //返回头部
        mIvToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wv.setScrollY(0);
            }
        });
        //查看消息按钮
        iv_my_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginChecker.loginCheck(mActivity)) {
                    startActivity(new Intent(mActivity, MessageActivity.class));
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        officalCustomerServiceWarn();   //官方客服是否消息未读
        if (getUserVisibleHint()) {
            checkRead();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            checkRead();
        }
    }

    //检查是否消息未读
    public void checkRead(){
        int promotionUnread = PromotionDBManager.getInstance().getUnreadCount();        //优惠消息未读
        int orderStatusUnread = YWLatestRecord.getUnreadCount();
        int noticeUnread = NoticeDBManager.getInstance().getUnreadCount();              //公告未读
        boolean talkUnread = TalkRecordDBManager.getInstance().hasUnread();             //聊天未读
        if (promotionUnread > 0) {
            viewMessageWarn.setVisibility(View.VISIBLE);
        }else if (orderStatusUnread > 0) {
            viewMessageWarn.setVisibility(View.VISIBLE);
        }else if(noticeUnread > 0) {
            viewMessageWarn.setVisibility(View.VISIBLE);
        }else if(talkUnread) {
            viewMessageWarn.setVisibility(View.VISIBLE);
        } else {
            viewMessageWarn.setVisibility(View.GONE);
        }
    }
    //显示未读
    public void showMsgWarn() {
        viewMessageWarn.setVisibility(View.VISIBLE);
    }

    //仅仅做刷新数据
    public void justRefresh(){
        wv.loadUrl("http://picture.shop.example/platform/home/index.html");
    }

    //官方客服消息未读
    private void officalCustomerServiceWarn() {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        if (imKit != null) {
            YWConversation mConversationEService = imKit.getConversationService().getConversation(new EServiceContact("demoapp:helper"));
            if (mConversationEService != null) {
                view_custom_service_warn.setVisibility(mConversationEService.getUnreadCount() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wv.clearCache(true);
        rl_content.removeView(wv);
        wv.destroy();
    }

}
