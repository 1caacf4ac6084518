package com.dallara.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norveren.activity.R;
import com.dallara.activity.MessageActivity;
import com.dallara.activity.SearchProductActivity;
import com.dallara.base.BaseFragment;
import com.dallara.constant.NetAddress;
import com.dallara.db.NoticeDBManager;
import com.dallara.db.PromotionDBManager;
import com.dallara.db.TalkRecordDBManager;
import com.dallara.entity.JsHandler;
import com.dallara.util.IntentUtils;
import com.dallara.util.LoginChecker;
import com.dallara.yunwang.YWLatestRecord;

/**
 * 分类
 */
@SuppressLint("SetJavaScriptEnabled")
public class ClassifyFragment extends BaseFragment {

    private LinearLayout ll_search;
    private WebView wv;
    private ProgressBar pb;
    private ImageView iv_my_message;
    private View viewMessageWarn;       //消息未读标识

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify, container, false);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        wv = (WebView) view.findViewById(R.id.wv);
        pb = (ProgressBar) view.findViewById(R.id.progressbar);
        iv_my_message = (ImageView) view.findViewById(R.id.iv_my_message);
        viewMessageWarn = view.findViewById(R.id.view_message_warn);
        setViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        wv.loadUrl(NetAddress.CLASSIFY_INDEX);
    }

    @SuppressLint("AddJavascriptInterface")
    private void setViews() {
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                IntentUtils.toLink(mActivity, view, NetAddress.CLASSIFY_INDEX, url);
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == pb.getMax()) {
                    pb.setVisibility(View.GONE);
                } else {
                    if (pb.getVisibility() == View.GONE)
                        pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
            }
        });
        wv.addJavascriptInterface(new JsHandler(mActivity, 0), "Cpp");

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, SearchProductActivity.class));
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
    private void checkRead() {
        boolean unread = PromotionDBManager.getInstance().getUnreadCount() > 0
                || YWLatestRecord.getUnreadCount() > 0
                || NoticeDBManager.getInstance().getUnreadCount() > 0
                || TalkRecordDBManager.getInstance().hasUnread();
        viewMessageWarn.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    //显示未读
    public void showMsgWarn() {
        viewMessageWarn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wv.destroy();
    }
}
