/*
 * Is one step of the profile setup flow: the user taps one of six age bands, and the choice is
 * marked in red and passed on. Each tap on a band first updates the highlight and the progress
 * bar, then opens SetLikeActivity. The head path, nickname and sex this screen was given are
 * forwarded along with the selected band's text as "age", so each step carries forward all earlier
 * answers.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.widget.SetProgressView;

/**
 * @Description: 选择年龄
 */
public class SetAgeActivity extends BaseActivity {

    private SetProgressView view_progress;

    private RelativeLayout rl_back;
    /**
     * tv_selected points at whichever band was tapped last and is null until the first tap.
     */
    private TextView tv_00, tv_90, tv_80, tv_70, tv_60, tv_50, tv_selected;

    @Override
    protected int findContentView() {
        return R.layout.activity_set_age;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
        view_progress = (SetProgressView) findAndCastView(R.id.view_progress);

        tv_00 = (TextView) findAndCastView(R.id.tv_00);
        tv_90 = (TextView) findAndCastView(R.id.tv_90);
        tv_80 = (TextView) findAndCastView(R.id.tv_80);
        tv_70 = (TextView) findAndCastView(R.id.tv_70);
        tv_60 = (TextView) findAndCastView(R.id.tv_60);
        tv_50 = (TextView) findAndCastView(R.id.tv_50);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {

    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_back:
                        finish();
                        break;
                    // Every band follows the same order: doAfterSelected must run first, since it
                    // sets tv_selected, which toSetLikeActivity reads.
                    case R.id.tv_00:
                        doAfterSelected(tv_00);
                        toSetLikeActivity();
                        break;
                    case R.id.tv_90:
                        doAfterSelected(tv_90);
                        toSetLikeActivity();
                        break;
                    case R.id.tv_80:
                        doAfterSelected(tv_80);
                        toSetLikeActivity();
                        break;
                    case R.id.tv_70:
                        doAfterSelected(tv_70);
                        toSetLikeActivity();
                        break;
                    case R.id.tv_60:
                        doAfterSelected(tv_60);
                        toSetLikeActivity();
                        break;
                    case R.id.tv_50:
                        doAfterSelected(tv_50);
                        toSetLikeActivity();
                        break;
                    default:
                        break;
                }
            }
        };
        rl_back.setOnClickListener(listener);
        tv_00.setOnClickListener(listener);
        tv_90.setOnClickListener(listener);
        tv_80.setOnClickListener(listener);
        tv_70.setOnClickListener(listener);
        tv_60.setOnClickListener(listener);
        tv_50.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {

    }

    /**
     * Keeps one band highlighted at a time; for example, tapping 80 and then 90 turns 80 back to
     * blue and 90 red.
     */
    private void doAfterSelected(TextView tv) {
        // Tapping the same band again changes nothing here, but the caller still opens the next
        // screen.
        if(tv == tv_selected) return;

        if(tv_selected != null) {
            tv_selected.setTextColor(getResources().getColor(R.color.text_blue));
        }
        tv.setTextColor(getResources().getColor(R.color.red));

        tv_selected = tv;

        // The bar is set to a fixed 0.8 whichever band is picked.
        view_progress.setProgress(0.8f);
    }

    /**
     * Sends the earlier answers on unchanged; sex falls back to 0 when the extra is missing.
     */
    private void toSetLikeActivity() {
        Intent intent = new Intent(this, SetLikeActivity.class);
        intent.putExtra("headPath", getIntent().getStringExtra("headPath"));
        intent.putExtra("nick", getIntent().getStringExtra("nick"));
        intent.putExtra("sex", getIntent().getIntExtra("sex", 0));
        // The age is sent as the button's shown text, not as a number.
        intent.putExtra("age", tv_selected.getText().toString());
        startActivity(intent);
    }
}
