/*
 * Fragment whose view is just the match-degree layout, with no logic of its own.
 */
package com.dallara.diy_tie.tea.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveren.activity.R;
import com.dallara.base.BaseFragment;

/**
 * function:匹配度fragment
 */
public class MatchFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tie_match, container, false);
    }
}
