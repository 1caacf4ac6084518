/*
 * Final step of a profile-setup flow: the user toggles six hobby tiles, and once at least one is
 * chosen, Next looks up the location city, turns the image at the headPath extra into a 240x240
 * bitmap string off the UI thread, and posts the profile. On a zero result it stores head URL,
 * nick and sex in PrefersConfig, syncs fragments and calls addCoins(500), whose signed request
 * decides whether to open the success screen and close the earlier setup activities. The progress
 * dialog shown before locating stays up across both requests and is removed on each failure branch
 * or in addCoins's netFinish.
 */
package com.dallara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.MyFragmentManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LocationHelper;
import com.dallara.util.LogUtil;
import com.dallara.util.StrUtil;
import com.dallara.widget.SetProgressView;
import com.dallara.widget.TeaLikeView;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLikeActivity extends BaseActivity {

	private RelativeLayout rl_back;
	private TextView tv_next;
	private SetProgressView view_progress;
	
	/**
	 * Order matches view_like_0..5; the click switch indexes into it, so index i must stay bound
	 * to view_like_i.
	 */
	private TeaLikeView[] likeViews;

	@Override
	protected int findContentView() {
		return R.layout.activity_set_like;
	}

	@Override
	protected void findViews() {
		rl_back = findAndCastView(R.id.rl_back);
		tv_next = findAndCastView(R.id.tv_next);
		view_progress = findAndCastView(R.id.view_progress);
		
		likeViews = new TeaLikeView[] {
				findAndCastView(R.id.view_like_0),
				findAndCastView(R.id.view_like_1),
				findAndCastView(R.id.view_like_2),
				findAndCastView(R.id.view_like_3),
				findAndCastView(R.id.view_like_4),
				findAndCastView(R.id.view_like_5)
		};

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
				case R.id.tv_next:
					getLocationCity();
					break;
				case R.id.view_like_0:
					doAfterClicked(likeViews[0]);
					break;
				case R.id.view_like_1:
					doAfterClicked(likeViews[1]);
					break;
				case R.id.view_like_2:
					doAfterClicked(likeViews[2]);
					break;
				case R.id.view_like_3:
					doAfterClicked(likeViews[3]);
					break;
				case R.id.view_like_4:
					doAfterClicked(likeViews[4]);
					break;
				case R.id.view_like_5:
					doAfterClicked(likeViews[5]);
					break;
				default:
					break;
				}
			}
		};

		rl_back.setOnClickListener(listener);
		tv_next.setOnClickListener(listener);
		// Next starts disabled; only doAfterClicked enables it, after a tile is selected.
		tv_next.setClickable(false);
		
		for (TeaLikeView tlv: likeViews) {
			tlv.setOnClickListener(listener);
		}
			
	}

	@Override
	protected void doOtherEvents() {

	}

	/**
	 * Rescans every tile instead of keeping a count, so Next and the 1.0 versus 0.8 progress
	 * always reflect the current selection after any sequence of toggles.
	 */
	private void doAfterClicked(TeaLikeView tlv) {
		
		tlv.toggleFavor();
		
		// 判断是否有喜好被选中
		boolean is_fav = false;
		for (TeaLikeView tv: likeViews) {
			if (tv.isInFavor()) {
				is_fav = true;
				break;
			}
		}
		
		// 若有，则按钮可被选中
		if (is_fav) {
			tv_next.setClickable(true);
			tv_next.setTextColor(getResources().getColor(R.color.text_green_1));
			view_progress.setProgress((float)(1.0));
		}
		else {
			tv_next.setClickable(false);
			tv_next.setTextColor(getResources().getColor(R.color.text_dark_1));
			view_progress.setProgress((float)(0.8));
		}
	}
	
	/**
	 * 获取定位城市
	 */	
	private void getLocationCity() {

		showProgressDialog(R.string.is_submitting);

		// doAfterGetLoc receives the location; only city is used, while address and coordinates
		// are ignored.
		new LocationHelper() {

			@Override
			public void doAfterGetLoc(String address, String lng, String lat,
					String city) {

				// 处理城市为空的情况
				if (city == null) {
					city = "";
				}
				// 通过glide获取bitmap的内容
				getBmpContent(city);
			}
		};
	}
	
	/**
	 * 提交数据保存
	 */
	private void saveData(final String city, final String content) {
		// No netFinish override here, so on success the dialog stays open until the addCoins
		// request finishes; each failure branch must close it itself.
		NetHandler net = new NetHandler() {

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject job = new JSONObject((String) msg.obj);
					// result 0 means saved; photoName from the response becomes the stored head
					// URL, while nick and sex come from this activity's extras, with sex stored as
					// a string such as "1".
					if (job.getInt("result") == 0) {
						PrefersConfig.getInstance().setAccountHeadUrl(job.getString("photoName"));
						PrefersConfig.getInstance().setAccountNick(getIntent().getStringExtra("nick"));
						PrefersConfig.getInstance().setAccountSex((getIntent().getIntExtra("sex", 0)+""));
						MyFragmentManager.getInstance().sync(new SyncBundle(SyncBundle.TYPE_JUST_LOGIN));
						addCoins(500);
					} else {
						showToast(R.string.submit_failure);
						removeProgressDialog();
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					removeProgressDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
				removeProgressDialog();
			}

			@Override
			public void netNull() {
				showToast(R.string.no_net);
				removeProgressDialog();
			}
		};
		// The photo is the bitmap string from getBmpContent, hobbies come from getLike, and age
		// comes from the "age" extra.
		JSONObject job = new JSONObject();
		try {
			job.put("memberId", PrefersConfig.getInstance().getAccountId());
			job.put("nickName", getIntent().getStringExtra("nick"));
			job.put("memberPhotoPath", content);
			job.put("memberSex", getIntent().getIntExtra("sex", 0));
			job.put("ageSection", getIntent().getStringExtra("age"));
			job.put("memberHobby", getLike());
			job.put("memberCity", city);
			job.put("memberAccount", PrefersConfig.getInstance().getAccountPhone());
			AbHttpTask.getInstance().post(
					"http://www.app.example:8099/tea/androidMember/updateMember.do", job.toString(), net);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void getBmpContent(final String city) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// get() blocks until Glide has loaded and center-cropped the file to 240x240,
					// so this work is queued through AbHttpTask.addTask instead of running on the
					// UI thread.
					Bitmap bitmap = Glide
							.with(SetLikeActivity.this)
							.load(new File(getIntent().getStringExtra(
									"headPath")))
							.asBitmap().centerCrop().into(240, 240).get();
					final String content = StrUtil.bitmapToString(bitmap);
					// saveData and its handler touch dialogs and toasts, so the encoded string is
					// handed back to the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							saveData(city, content);
						}
					});

				} catch (InterruptedException e) {
					e.printStackTrace();
					onBmpContentFailed();
				} catch (ExecutionException e) {
					e.printStackTrace();
					onBmpContentFailed();
				}
			}

		};
		AbHttpTask.getInstance().addTask(runnable);

	}
	/**
	 * Posts to the UI thread because it is called from the background task's catch blocks.
	 */
	private void onBmpContentFailed() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(R.string.submit_failure);
				removeProgressDialog();
			}
		});
	}
	/**
	 * Joins the text of each selected tile with ':' and drops the trailing separator; for example,
	 * tiles A and C give "A:C:" and then "A:C".
	 */
	private String getLike() {
		String result = "";
		for (TeaLikeView tlv: likeViews) {
			if (tlv.isInFavor()) {
				result += tlv.getText() + ":";
			}
		}
		return result.substring(0, result.length()-1);
	}
	public void addCoins(int value) {
		NetHandler net = new NetHandler() {

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject job = new JSONObject((String) msg.obj);
					// "GOOD" opens the success screen and asks MyActivityManager to finish the
					// four earlier setup screens before this one finishes.
					if (job.getString("code").equals("GOOD")) {
						startActivity(new Intent(SetLikeActivity.this,
								SetSuccessActicity.class));
						MyActivityManager.getInstance().finishActivity(SetHeadActivity.class);
						MyActivityManager.getInstance().finishActivity(SetNickActivity.class);
						MyActivityManager.getInstance().finishActivity(SetSexActivity.class);
						MyActivityManager.getInstance().finishActivity(SetAgeActivity.class);
						finish();
					} else {
						showToast(R.string.submit_failure);
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netNull() {
				showToast(R.string.no_net);
				removeProgressDialog();
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}
		};
		JSONObject job = new JSONObject();
		try {
			job.put("phoneNum", PrefersConfig.getInstance()
					.getAccountPhone());
			job.put("score", value);
			// getType and getDescripe must match the literals hashed in getSign, or the sign will
			// not match the body.
			job.put("getType", "15");
			job.put("getDescripe", "完善个人信息有礼");
			job.put("sign", getSign(value));
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/score?methods=add",
					job.toString(), net);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Hashes phone + score + "15" + the description + a fixed suffix with MD5 and returns
	 * uppercase hex.
	 */
	private static String getSign(int value) throws NoSuchAlgorithmException {
		String origin = PrefersConfig.getInstance().getAccountPhone()
				+ value + "15完善个人信息有礼"
				+ "SIGN_SALT_PLACEHOLDER";
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(origin.getBytes());
		byte data[] = md.digest();
		StringBuilder buf = new StringBuilder("");
		int i;
		for (byte b : data) {
			// Adding 256 maps a negative byte into 0..255, so -3 becomes 253 and gives "fd".
			// Values under 16 get a leading zero, so 5 gives "05". The 16 digest bytes therefore
			// always give 32 characters, which are upper-cased, for example to "FD".
			i = b;
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		String tmp = buf.toString().toUpperCase();
		LogUtil.d("sign", tmp);
		return tmp;
	}
}
