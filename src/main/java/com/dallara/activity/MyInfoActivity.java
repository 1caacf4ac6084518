/*
 * Lets the signed-in member edit their avatar, nickname and sex, then save the changes to a
 * server. Current values come from PrefersConfig. The avatar and nickname are edited in child
 * activities whose results come back through onActivityResult, while sex toggles in place. mSex,
 * mBm and the nickname text hold the pending edits. saveMyInfo compares them with the stored
 * values and finishes at once when nothing changed; otherwise it posts them, and on success writes
 * each changed value back to PrefersConfig and passes it to MyFragmentManager.sync.
 */
package com.dallara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.image.ImageLoader;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {

    /**
     * Request codes that tell results apart in onActivityResult; an unmatched code or a result
     * other than RESULT_OK is ignored.
     */
    private static final int REQUEST_FOR_HEAD_PIC = 1;

    private static final int REQUEST_FOR_NICK = 3;

    private ImageView iv_head, iv_man, iv_woman;

    /**
     * Pending sex value: "1" shows the man marker and any other value the woman marker; toggling
     * writes "0" or "1".
     */
    private String mSex;

    private RelativeLayout rl_head, rl_nick, rl_sex;

    private TextView tv_nick;

    private View view_back;

    private TextView tv_save;

    /**
     * Pending new avatar. It stays null until a photo pick succeeds, and saveMyInfo uses that null
     * to decide whether an image is uploaded at all.
     */
    private Bitmap mBm;

    @Override
    protected int findContentView() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void findViews() {
        view_back = findViewById(R.id.rl_back);

        tv_save = (TextView) findViewById(R.id.myAddress_tv_save);

        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);

        iv_head = findAndCastView(R.id.iv_head);
        // The nickname is shown read-only. It is filled from preferences and from
        // ChangeNickActivity's result, and saveMyInfo reads it back.
        tv_nick = (TextView) findViewById(R.id.et_nick);

        iv_man = (ImageView) findViewById(R.id.iv_man);
        iv_woman = (ImageView) findViewById(R.id.iv_woman);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        String headUrl = PrefersConfig.getInstance().getAccountHeadUrl();
        // Glide loads the stored avatar URL asynchronously, center-cropped into the view.
        Glide.with(this).load(headUrl).centerCrop().into(iv_head);

        tv_nick.setText(PrefersConfig.getInstance().getAccountNick());
        mSex = PrefersConfig.getInstance().getAccountSex();
        if (mSex.equals("1")) {
            iv_man.setVisibility(View.VISIBLE);
            iv_woman.setVisibility(View.INVISIBLE);
        } else {
            iv_man.setVisibility(View.INVISIBLE);
            iv_woman.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void registerListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.rl_back:
                        MyInfoActivity.this.finish();
                        break;
                    case R.id.myAddress_tv_save:
                        // An analytics event is recorded before each editing action.
                        MobclickAgent.onEvent(MyInfoActivity.this, "my_info_modify_save");
                        saveMyInfo();
                        break;
                    case R.id.rl_head:
                        MobclickAgent.onEvent(MyInfoActivity.this, "my_head_modify_in");
                        intent = new Intent(MyInfoActivity.this, GetPhotoActivity.class);
                        // The "isGetHead" flag is passed to the photo screen. Its result comes
                        // back through the path stored in preferences, not through the returned
                        // intent.
                        intent.putExtra("isGetHead", true);
                        startActivityForResult(intent, REQUEST_FOR_HEAD_PIC);
                        break;
                    case R.id.rl_nick:
                        MobclickAgent.onEvent(MyInfoActivity.this, "my_nick_modify_in");
                        Intent intentNick = new Intent(MyInfoActivity.this, ChangeNickActivity.class);
                        startActivityForResult(intentNick, REQUEST_FOR_NICK);
                        break;
                    case R.id.rl_sex:
                        MobclickAgent.onEvent(MyInfoActivity.this, "my_sex_modify");
                        // Toggling changes only the pending value and the markers; nothing is
                        // stored until save is tapped.
                        if (mSex.equals("1")) {
                            mSex = "0";
                            iv_man.setVisibility(View.INVISIBLE);
                            iv_woman.setVisibility(View.VISIBLE);
                        } else {
                            mSex = "1";
                            iv_man.setVisibility(View.VISIBLE);
                            iv_woman.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
        };
        view_back.setOnClickListener(listener);
        tv_save.setOnClickListener(listener);
        rl_head.setOnClickListener(listener);
        rl_nick.setOnClickListener(listener);
        rl_sex.setOnClickListener(listener);
    }

    @Override
    protected void doOtherEvents() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FOR_HEAD_PIC && resultCode == RESULT_OK) {
            // The photo screen leaves its file path in preferences, so the returned intent is not
            // read for this request.
            String path = PrefersConfig.getInstance().getPhotoPath();

            // The decoded bitmap is kept for upload, while Glide refreshes the view from the same
            // file.
            mBm = ImageLoader.getInstance().getLocalBitmap(path, "orginal",
                    false);
            Glide.with(this).load(new File(path)).into(iv_head);
        } else if (requestCode == REQUEST_FOR_NICK && resultCode == RESULT_OK) {
            // A nickname result without data leaves the current text as it is.
            if (data != null) {
                tv_nick.setText(data.getStringExtra("nick"));
            }
        }
    }

    private void saveMyInfo() {
        String nick = tv_nick.getText().toString().trim();
        // The text is trimmed first, so a nickname made only of whitespace is rejected.
        if (nick.isEmpty()) {
            showToast("请输入昵称");
        } else {
            PrefersConfig config = PrefersConfig.getInstance();
            // When the nickname and sex are unchanged and there is no new photo, nothing is sent
            // and the screen just closes.
            if (config.getAccountNick().equals(nick)
                    && config.getAccountSex().equals(mSex)
                    && mBm == null) {
                finish();
            } else {
                // A new handler is built for each save. It reads tv_nick and mSex when the reply
                // arrives, so the values at that moment are the ones stored.
                NetHandler handler = new NetHandler() {

                    @Override
                    public void netNull() {
                        showToast(R.string.no_net);
                    }

                    @Override
                    public void netStart() {
                        showProgressDialog(R.string.is_submitting);
                    }

                    @Override
                    public void netFinish() {
                        removeProgressDialog();
                    }

                    @Override
                    public void netSuccess(Message msg) {
                        JSONObject jObject;
                        try {
                            jObject = new JSONObject((String) msg.obj);
                            // "000" means success; any other result shows the failure toast and
                            // leaves preferences untouched.
                            if (jObject.getString("result").equals(
                                    "000")) {
                                showToast("修改成功");
                                // The server returns the avatar name as "photoName". It is
                                // compared with the stored URL, so only a real change is stored
                                // and synced.
                                String headUrl = jObject
                                        .getString("photoName");
                                PrefersConfig config = PrefersConfig
                                        .getInstance();
                                if (!config.getAccountHeadUrl().equals(
                                        headUrl)) {
                                    config.setAccountHeadUrl(headUrl);
                                    // Each changed field gets its own SyncBundle with a matching
                                    // type and key, so listeners receive one message per field.
                                    SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_MODIFY_ACCOUNT_HEAD);
                                    bundle.add("key_account_head",
                                            headUrl);
                                    MyFragmentManager.getInstance().sync(
                                            bundle);
                                }
                                // The comparison is made before the stored nickname is
                                // overwritten, so the sync fires only when the nickname really
                                // differed.
                                if (!tv_nick.getText().toString().trim()
                                        .equals(config.getAccountNick())) {
                                    config.setAccountNick(tv_nick.getText().toString().trim());
                                    SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_MODIFY_ACCOUNT_NICK);
                                    bundle.add("key_account_nick", tv_nick.getText().toString().trim());
                                    MyFragmentManager.getInstance().sync(
                                            bundle);
                                }
                                if (!config.getAccountSex().equals(mSex)) {
                                    config.setAccountSex(mSex);
                                    SyncBundle bundle = new SyncBundle(SyncBundle.TYPE_MODIFY_ACCOUNT_SEX);
                                    bundle.add("key_account_sex",
                                            mSex);
                                    MyFragmentManager.getInstance().sync(
                                            bundle);
                                }
                            } else {
                                showToast("修改失败");
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks "result" or "photoName",
                            // ends here.
                            showToast("数据解析错误");
                            e.printStackTrace();
                        }
                    }
                };

                // Fields this screen does not edit are sent as empty strings; memberId and
                // commonMobile come from the stored account.
                JSONObject jObject = new JSONObject();
                try {
                    jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
                    jObject.put("nickName", tv_nick.getText().toString()
                            .trim());
                    jObject.put("cityId", "");
                    jObject.put("memberSex", mSex);
                    jObject.put("memberBirthday", "");
                    jObject.put("carPlate", "");
                    jObject.put("commonMobile", PrefersConfig.getInstance().getAccountPhone());
                    String photoContent = "";
                    // The photo is sent inline as a JPEG at quality 100, Base64-encoded to text;
                    // without a new photo an empty string is sent.
                    if (mBm != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        mBm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] photoBytes = baos.toByteArray();
                        if (photoBytes != null) {
                            photoContent = new String(Base64.encodeBase64(
                                    photoBytes));
                        }
                    }
                    jObject.put("memberPhotoPath", photoContent);
                    // The post is reached only when every put succeeded; if a put throws, the
                    // exception is logged and no request or progress dialog follows.
                    AbHttpTask.getInstance().post("http://www.leafstore.example:8099/tea/androidMember/update.do",
                            jObject.toString(), handler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
