/*
 * A BaseActivity subclass whose hooks all have empty bodies; findContentView returns 0 and no
 * views, listeners or data are set up.
 */
package com.dallara.activity;

import android.os.Bundle;

import com.dallara.base.BaseActivity;

public class TeaPaySuccessActivity extends BaseActivity{



    @Override
    protected int findContentView() {
        return 0;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setViews(Bundle savedInstanceState) {

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void doOtherEvents() {

    }
}
