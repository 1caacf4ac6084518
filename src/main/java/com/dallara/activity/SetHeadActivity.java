/*
 * Is the first step of the profile setup flow, choosing an avatar. Tapping the image opens
 * GetPhotoActivity for a head photo; on RESULT_OK the photo saved in preferences is shown and the
 * next button is turned on. Next then passes that saved photo path to SetNickActivity as
 * "headPath". Both the back control and the system back key show a cancel dialog from
 * CompleteDataHelper instead of simply closing.
 */
package com.dallara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.CompleteDataHelper;
import com.dallara.widget.SetProgressView;

/**
 * @Description: 设置头像
 */
public class SetHeadActivity extends BaseActivity {

    /**
     * Request code that tells onActivityResult the result came from the photo picker.
     */
    private static final int REQUEST_FOR_HEAD_PIC = 1;

    private SetProgressView view_progress;

    private RelativeLayout rl_back;
    private TextView tv_next;
    private ImageView iv_head;

    @Override
    protected int findContentView() {
        return R.layout.activity_set_head;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
        tv_next = (TextView) findAndCastView(R.id.tv_next);
        iv_head = (ImageView) findAndCastView(R.id.iv_head);
        view_progress = (SetProgressView) findAndCastView(R.id.view_progress);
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
                        // Opens the cancel dialog, like the system back key.
                        new CompleteDataHelper().showCancelDialog(SetHeadActivity.this);
                        break;
                    case R.id.tv_next:
                        Intent intent1 = new Intent(SetHeadActivity.this, SetNickActivity.class);
                        // The path comes from preferences, not from this screen, so it is whatever
                        // photo was saved last.
                        intent1.putExtra("headPath", PrefersConfig.getInstance().getPhotoPath());
                        startActivity(intent1);
                        break;
                    case R.id.iv_head:
                        Intent intent = new Intent(SetHeadActivity.this, GetPhotoActivity.class);
                        intent.putExtra("isGetHead", true);
                        startActivityForResult(intent, REQUEST_FOR_HEAD_PIC);
                        break;
                    default:
                        break;
                }
            }
        };
        rl_back.setOnClickListener(listener);
        tv_next.setOnClickListener(listener);
        iv_head.setOnClickListener(listener);

        // Must follow setOnClickListener, which makes the view clickable again; until a photo is
        // chosen, next does nothing.
        tv_next.setClickable(false);
    }

    @Override
    protected void doOtherEvents() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the picker leaves the image, the next button and the progress bar unchanged.
        if (requestCode == REQUEST_FOR_HEAD_PIC && resultCode == Activity.RESULT_OK) {
            // The returned intent is ignored; the picker is expected to have saved the photo path
            // in preferences.
            String path = PrefersConfig.getInstance().getPhotoPath();
            Glide.with(this)
                    .load(path)
                    .centerCrop()
                    .into(iv_head);

            // A green text color marks next as usable.
            tv_next.setClickable(true);
            tv_next.setTextColor(getResources().getColor(R.color.text_green_1));

            view_progress.setProgress(0.2f);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior, so leaving goes through the cancel dialog.
        new CompleteDataHelper().showCancelDialog(this);
    }
}
