/*
 * Shows one fixed web page in a WebView, picked by the integer "TAG" argument that the tea
 * activity sets to 1, 2 or 3.
 */
package com.dallara.diy_tie.tea.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norveren.activity.R;
import com.dallara.base.BaseFragment;

/**
 * function:详情fragment
 */
public class OtherFragment extends BaseFragment {
    private int tag;
    private WebView webView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment=inflater.inflate(R.layout.fragment_tie_web, container, false);
        webView=(WebView) fragment.findViewById(R.id.tie_webView);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getArguments must be set before the fragment starts, or this line fails. The page is
        // loaded again on every onStart, not just once.
        tag=getArguments().getInt("TAG");
        loadUrl(tag);

    }

    /**
     * Each value maps to one fixed address. Any value other than 1, 2 or 3 leaves the WebView
     * blank.
     */
    private void loadUrl(int Tag) {
        if (Tag==1){
            webView.loadUrl("http://blog.example/article/details/1/");
        }else if (Tag==2){
            webView.loadUrl("https://www.zhihu.com/");
        }else if (Tag==3){
            webView.loadUrl("http://blog.example/article/list/4");
        }
    }
}
