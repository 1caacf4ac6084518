/*
 * An editing screen that shows the photo whose file path is cached in PrefersConfig and lets the
 * user attach up to three distinct tags to it. Tapping the tag layout opens SelectTagActivity for
 * a result, and onActivityResult adds the returned text unless it is already present. The next
 * button copies the layout's tags into the static TAG_LIST and then closes this screen. Before
 * closing, it either opens PublishTopicActivity, when launched with isFromHome true, or calls
 * replaceCover on an already-open PublishTopicActivity. Tag animations are stopped while the
 * screen is backgrounded under low memory and restarted in onRestart.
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
import com.dallara.entity.ShareTag;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.TagFrameLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * "添加标签"编辑页
 */
public class AddTagActivity extends BaseActivity {
    /**
     * Request code sent with startActivityForResult to SelectTagActivity and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_FOR_TAG = 100;
    /**
     * Static, so it outlives this activity. It is null from setViews until the next button fills
     * it.
     */
    public static List<ShareTag> TAG_LIST;// 用来保存已添加的标签信息，用于后续"上传-发表"操作
    private RelativeLayout rl_back;// 返回键布局
    private TextView tv_next;// 下一步
    private ImageView iv_pic;// 图片
    private TagFrameLayout fl_tag;// 标签布局
    private boolean isFromHome;// 是否从首页跳转过来

    @Override
    protected int findContentView() {
        return R.layout.activity_add_tag;
    }

    @Override
    protected void findViews() {
        rl_back = (RelativeLayout) findAndCastView(R.id.rl_back);
        tv_next = (TextView) findAndCastView(R.id.tv_next);
        iv_pic = (ImageView) findAndCastView(R.id.iv_pic);
        fl_tag = (TagFrameLayout) findAndCastView(R.id.fl_tag);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // Clears a list left by an earlier visit, so leaving through the back button publishes no
        // stale tags.
        TAG_LIST = null;// 初始化
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);

        // 提取缓存中的路径加载图片
        String path = PrefersConfig.getInstance().getPhotoPath();
        Glide.with(this).load(new File(path)).into(iv_pic);
        fl_tag.setEditable(true);// 标签编辑
        fl_tag.setActivity(this);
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
                    case R.id.tv_next:
                        // 保存标签集合
                        TAG_LIST = fl_tag.getTagList();
                        if (isFromHome == true) {
                            // 跳转到"发表话题"页面
                            Intent intent = new Intent(AddTagActivity.this,
                                    PublishTopicActivity.class);
                            startActivity(intent);
                        } else {
                            // The open PublishTopicActivity is looked up through the activity
                            // manager. If none is found, nothing is refreshed, but the tags are
                            // still saved and this screen still closes.
                            Activity activity = MyActivityManager.getInstance().getActivity(PublishTopicActivity.class);
                            if (activity != null && activity instanceof PublishTopicActivity)
                                ((PublishTopicActivity) activity).replaceCover();
                        }

                        // Both branches reach this, so pressing next never leaves this screen on
                        // the back stack.
                        finish();
                        break;
                    case R.id.fl_tag:
                        MobclickAgent.onEvent(AddTagActivity.this, "add_tag");
                        // 标签不超过3个
                        if (fl_tag.getTagCount() >= 3) {
                            showToast("最多添加3个标签");
                            return;
                        }
                        startActivityForResult(new Intent(AddTagActivity.this,
                                SelectTagActivity.class), REQUEST_FOR_TAG);
                        break;

                    default:
                        break;
                }
            }
        };
        rl_back.setOnClickListener(listener);
        tv_next.setOnClickListener(listener);
        fl_tag.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {

    }

    /**
     * 得到结果<br/>
     * <p/>
     * requestCode:REQUEST_FOR_TAG <br/>
     * resultCode:RESULT_OK <br/>
     * data:"tag" <br/>
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FOR_TAG:
                // A cancelled pick or a null Intent is ignored and the tags stay as they are.
                if (resultCode == RESULT_OK && data != null) {
                    String tagText = data.getStringExtra("tag");
                    // Compares the returned text with the tags already present; a match shows a
                    // toast and returns before addTag.
                    if (fl_tag.hasTag(tagText)) {// 判断是否存在相同的标签
                        showToast("不能添加重复标签");
                        return;
                    }
                    fl_tag.addTag(tagText);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 内存不足且不在前台时释放资源。
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // isForeground and hasReleased are inherited from BaseActivity. Resources are released
        // only while the screen is in the background.
        if (!isForeground) {
            //停止动画
            fl_tag.stopAnim();
            hasReleased = true;
        }
    }

    /**
     * 恢复已被释放的资源。
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // hasReleased pairs this with onLowMemory, so the animation restarts only if it was
        // actually stopped.
        if (hasReleased) {
            //启动动画
            fl_tag.startAnim();
            hasReleased = false;
        }
    }
}
