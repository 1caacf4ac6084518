/*
 * Binds a list of shared topic posts to reusable row views and handles the actions started from
 * each row: follow or unfollow the poster, delete one's own post, like, reward and share. getView
 * fills a Holder from one ShareInfo and rebinds the Holder's single click listener to that item.
 * The network actions post a JSON body through AbHttpTask and handle the reply in a NetHandler. On
 * success they send a local broadcast ("sync_attent", "sync_comment_or_favor" or
 * "sync_has_just_delete_topic") carrying the affected id. Sharing loads a cover bitmap on a
 * background task, then opens ShareDialog on the UI thread.
 */
package com.dallara.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.activity.GiveRewardActivity;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.db.AttentDBManager;
import com.dallara.entity.ShareInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.LoginChecker;
import com.dallara.util.ShareHelper;
import com.dallara.util.StrUtil;
import com.dallara.widget.TagFrameLayout;
import com.dallara.widget.dialog.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its rows straight from the list passed in, without copying it, so changes to that list
 * appear after the adapter is notified. isLowMemory and isScrolling come from MyBaseAdapter and
 * decide whether tag animations run.
 */
public class TopicAdapter extends MyBaseAdapter {

	private ArrayList<ShareInfo> mList;
	private BaseActivity mActivity;
	private LayoutInflater mInflater;

	/**
	 * Prepared once here and reused in every row: the 0 variants mark not-liked or not-followed,
	 * the 1 variants liked or followed.
	 */
	private Drawable favor_0;
	private Drawable favor_1;
	private Drawable care_0;
	private Drawable care_1;
	
	public TopicAdapter(ArrayList<ShareInfo> list, BaseActivity activity) {
		this.mList = list;
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		favor_0 = activity.getResources().getDrawable(R.drawable.like_before);
		// setCompoundDrawables draws nothing for a drawable whose bounds are empty, so each
		// drawable gets bounds equal to its minimum size here.
		favor_0.setBounds(0, 0, favor_0.getMinimumWidth(), favor_0.getMinimumHeight());
		favor_1 = activity.getResources().getDrawable(R.drawable.like_after);
		favor_1.setBounds(0, 0, favor_1.getMinimumWidth(), favor_1.getMinimumHeight());
		care_0 = activity.getResources().getDrawable(R.drawable.care_jia);
		care_0.setBounds(0, 0, care_0.getMinimumWidth(), care_0.getMinimumHeight());
		care_1 = activity.getResources().getDrawable(R.drawable.care_jia1);
		care_1.setBounds(0, 0, care_1.getMinimumWidth(), care_1.getMinimumHeight());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflates and looks up the child views only when there is no recycled row; a recycled row
		// reuses the Holder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_topic, parent, false);
			holder = new Holder();
			holder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
			holder.iv_content = (ImageView)convertView.findViewById(R.id.iv_content);
			holder.fl_tag = (TagFrameLayout)convertView.findViewById(R.id.fl_tag);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_attent = (TextView)convertView.findViewById(R.id.tv_attent);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.tv_favor = (TextView)convertView.findViewById(R.id.tv_favor);
			holder.tv_comment = (TextView)convertView.findViewById(R.id.tv_comment);
			holder.tv_share = (TextView)convertView.findViewById(R.id.tv_share);
			holder.iv_give_reward = (ImageView)convertView.findViewById(R.id.iv_give_reward);
			holder.tv_reward_num = (TextView)convertView.findViewById(R.id.tv_reward_num);
			// The Holder travels with the view, so its listener and sInfo are reused when this row
			// later shows another item.
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		// Every branch below sets both states of each view, because a recycled row still shows the
		// values from its previous item.
		ShareInfo item = mList.get(position);
		//显示数据
		Glide.with(mActivity).load(item.getSharePeoplePicUrl())
				.centerCrop()
				.placeholder(R.drawable.default_head_round)
				.into(holder.iv_head);
		// The cover uses its own placeholder, which stays visible while the image loads or if it
		// fails.
		Glide.with(mActivity).load(item.getCoverUrl())
				.centerCrop()
				.placeholder(R.drawable.default_topic)
				.into(holder.iv_content);
		// FriendNoteUtil picks the label from the poster id and poster name.
		holder.tv_name.setText(FriendNoteUtil.getNote(item.getSharePeopleId(), item.getSharePeopleName()));
		holder.tv_time.setText(StrUtil.formatTeaPublishTime(item.getShareTime()));
		// Own posts show a gray "删除" (delete) with no icon in the same view that shows follow
		// state for other posters. The click handler tells the cases apart by this text.
		if (LoginChecker.isSelf(item.getSharePeopleId())) {
			holder.tv_attent.setVisibility(View.VISIBLE);
			holder.tv_attent.setText("删除");
			holder.tv_attent.setCompoundDrawables(null, null, null, null);
			holder.tv_attent.setTextColor(mActivity.getResources().getColor(R.color.text_gray_1));
		} else if ("0".equals(item.getIsCommonAttent())) {
			// The button is shown only when the item's common-attent flag is "0"; otherwise it is
			// INVISIBLE, so it keeps its space but takes no clicks.
			holder.tv_attent.setVisibility(View.VISIBLE);
			// Any has-attent value other than "0" counts as already followed.
			if ("0".equals(item.getHasAttent())) {
				holder.tv_attent.setText("关注");
				holder.tv_attent.setCompoundDrawables(care_0, null, null, null);
				holder.tv_attent.setTextColor(mActivity.getResources().getColor(R.color.text_green_1));
			} else {
				holder.tv_attent.setText("已关注");
				holder.tv_attent.setCompoundDrawables(care_1, null, null, null);
				holder.tv_attent.setTextColor(mActivity.getResources().getColor(R.color.text_gray_1));
			}
		} else {
			// INVISIBLE, not GONE, so the row layout stays the same whether or not the button is
			// shown.
			holder.tv_attent.setVisibility(View.INVISIBLE);
		}
		// As with following, only "0" means not liked; any other value shows the green liked
		// state.
		if ("0".equals(item.getHasPraise())) {
			holder.tv_favor.setCompoundDrawables(favor_0, null, null, null);
			holder.tv_favor.setTextColor(mActivity.getResources().getColor(R.color.text_gray_1));
		} else {
			holder.tv_favor.setCompoundDrawables(favor_1, null, null, null);
			holder.tv_favor.setTextColor(mActivity.getResources().getColor(R.color.text_green_1));
		}
		// 处理文本
		if (TextUtils.isEmpty(item.getShareText())) {
			// Empty or null share text hides the content line completely.
			holder.tv_content.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(item.getFormatShareText());
		}
		// 点赞数
		if(TextUtils.isEmpty(item.getPraiseNum()) || item.getPraiseNum().equals("0"))
			holder.tv_favor.setText("点赞");
		else
			holder.tv_favor.setText(item.getPraiseNum());
		// 评论数
		if(TextUtils.isEmpty(item.getReviewNum()) || item.getReviewNum().equals("0"))
			holder.tv_comment.setText("评论");
		else
			holder.tv_comment.setText(item.getReviewNum());
		// 被打赏次数（如果大于0，则显示已赏）
		if (!TextUtils.isEmpty(item.getRewardNum()) && !item.getRewardNum().equals("0")) {
			// A reward count that is present and not "0" switches to the rewarded icon and shows
			// the count through a format string. For example, "3" fills the accept_reward_count
			// placeholder with 3. An empty or "0" count restores the plain icon and hides the
			// text.
			holder.iv_give_reward.setImageResource(R.drawable.list_shang_ed);
			holder.tv_reward_num.setVisibility(View.VISIBLE);
			holder.tv_reward_num.setText(mActivity.getString(R.string.accept_reward_count, item.getRewardNum()));
		} else {
			holder.iv_give_reward.setImageResource(R.drawable.list_shang);
			holder.tv_reward_num.setVisibility(View.GONE);
		}

		// Tag list and activity are set again on each bind, because a recycled TagFrameLayout may
		// hold another item's tags.
		holder.fl_tag.setTagList(item.getTagList());
		holder.fl_tag.setActivity(mActivity);
		//如果低内存或者正在滚动，停止动画
		if (isLowMemory || isScrolling) {
			// While the list scrolls or memory is low, the tags stay still. The next bind after
			// that state clears starts the animation again.
			holder.fl_tag.stopAnim();
		} else {
			//否则播放动画
			holder.fl_tag.startAnim();
		}
		//为点击事件更新数据
		holder.refreshListenTarget(item);
		// The listener has to point at this item before the row is returned. If it did not, a
		// click on a recycled row would act on the item the row showed before.
		return convertView;
	}

    /**
     * Inner (non-static) class, so its listener and network callbacks can reach mActivity and the
     * adapter's share helpers. sInfo always names the item the row shows at the moment.
     */
    class Holder {
        ImageView iv_head;
        ImageView iv_content;
        TagFrameLayout fl_tag;
        TextView tv_name;
        TextView tv_time;
        TextView tv_attent;
        TextView tv_content;// 文字内容
        TextView tv_favor;
        TextView tv_comment;
        TextView tv_share;
		ImageView iv_give_reward;
		TextView tv_reward_num;
        View.OnClickListener listener;
        ShareInfo sInfo;

        /**
         * Creates the listener once per Holder and attaches it to the four clickable views. Later
         * calls only swap sInfo, so each click acts on the item bound most recently.
         */
        void refreshListenTarget(ShareInfo shareInfo) {
            this.sInfo = shareInfo;
            if (this.listener == null) {
                this.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_share:
                                MobclickAgent.onEvent(mActivity, "topic_list_share");
                                shareToFriend(sInfo);
                                break;
                            case R.id.tv_favor:
                                MobclickAgent.onEvent(mActivity, "topic_list_praise_yes");
                                if (LoginChecker.loginCheck(mActivity))
                                {
                                    // A like is sent only while the item is not liked yet;
                                    // clicking an already-liked row does nothing beyond the
                                    // analytics event.
                                    if (sInfo.getHasPraise().equals("0"))
                                    {
                                        sayGood();
                                    }
                                }
                                break;
                            case R.id.tv_attent:
                                if (LoginChecker.loginCheck(mActivity)) {
                                    // The action depends on the text set in getView: "已关注"
                                    // (followed) asks before unfollowing, "关注" (follow) follows at
                                    // once, and any other text ends in the delete dialog.
                                    if (tv_attent.getText().equals("已关注")) {
                                        MobclickAgent.onEvent(mActivity, "topic_list_attent_no");
                                        showCancelAttentDialog();
                                    } else if (tv_attent.getText().equals("关注")) {
                                        MobclickAgent.onEvent(mActivity, "topic_list_attent_yes");
                                        ChangeAttent(true);
                                    }
                                    else
                                    {
                                        // Reached for own posts, whose button text is "删除". The
                                        // button is invisible otherwise, so it cannot be clicked.
                                        MobclickAgent.onEvent(mActivity, "topic_list_delete");
                                        showDeleteDialog();
                                    }
                                }
                                break;
							case R.id.iv_give_reward:
								MobclickAgent.onEvent(mActivity, "circle_list_reward");
								if (LoginChecker.loginCheck(mActivity)) {
									// The current account id is compared with the poster id. A
									// match shows a toast and returns from onClick before any
									// reward screen opens.
									if (PrefersConfig.getInstance().getAccountId().equals(sInfo.getSharePeopleId())) {
										mActivity.showToast("不能打赏自己");
										return;
									}
									// An item already rewarded shows the custom centered toast
									// instead of opening the reward screen.
									if (sInfo.isRewarded()) {
										showAlreadyRewardToast();
										return;
									}
									// GiveRewardActivity gets the poster's id and account and the
									// share id as extras under these key names.
									Intent intent = new Intent(mActivity, GiveRewardActivity.class);
									intent.putExtra("targetUserId", sInfo.getSharePeopleId());
									intent.putExtra("targetUserTel", sInfo.getSharePeopleAccount());
									intent.putExtra("shareId", sInfo.getShareId());
									mActivity.startActivity(intent);
								}
								break;
                            default:
                                break;
                        }
                    }
                };
				// The listeners are attached only inside the null check, so they are set once per
				// Holder, not on every bind.
				tv_attent.setOnClickListener(listener);
				tv_favor.setOnClickListener(listener);
				tv_share.setOnClickListener(listener);
				iv_give_reward.setOnClickListener(listener);
            }
        }

        /**
         * Only the positive button acts; "否" passes a null listener, so it just closes the dialog.
         */
        private void showCancelAttentDialog()
        {
            new AlertDialog.Builder(mActivity).setMessage("确定取消关注吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChangeAttent(false);
                        }
                    })
                    .setNegativeButton("否", null)
                    .create().show();
        }

        private void showDeleteDialog()
        {
            // The item is captured when the dialog opens. If the row is rebound to another item
            // while the dialog is up, the confirmed delete still removes the post the user saw.
            final ShareInfo info = sInfo;
            new AlertDialog.Builder(mActivity).setMessage("确定删除吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTopic(info);
                        }
                    })
                    .setNegativeButton("否", null)
                    .create().show();
        }

        /**
         * isAdd picks the follow or unfollow endpoint. Both send the same body: the current member
         * id and the poster id.
         */
        private void ChangeAttent(final boolean isAdd) {
            // Captured so the success callback updates the item it started with, even if this
            // Holder has been rebound by the time the reply arrives.
            final ShareInfo info = sInfo;
            NetHandler handler = new NetHandler() {

                @Override
                public void netNull() {
                    mActivity.showToast(R.string.no_net);
                }

                @Override
                public void netStart() {
                    mActivity.showProgressDialog(R.string.is_submitting);
                }

                @Override
                public void netSuccess(Message msg) {
                    try {
                        // A result of 0 is success. Any other value shows a failure toast, and a
                        // reply without a numeric "result" ends in the parse-error toast.
                        final JSONObject jObject = new JSONObject(((String) msg.obj));
                        int result = jObject.getInt("result");
                        if (result == 0) {
                            mActivity.showToast(R.string.submit_success);
                            Intent intent = new Intent("sync_attent");
                            intent.putExtra("attent_id", info.getSharePeopleId());
                            if (isAdd) {
                                info.setHasAttent("1");
                                // The row text changes only if the Holder still shows the same
                                // item, so a recycled row is not given another item's state. Icon
                                // and color keep their old values until the next getView.
                                if (sInfo == info) tv_attent.setText("已关注");
                                intent.putExtra("has_attent", true);
                                // The local follow store is keyed by the poster's account, while
                                // the broadcast carries the poster id.
                                AttentDBManager.getInstance().add(info.getSharePeopleAccount());
                            } else {
                                info.setHasAttent("0");
                                if (sInfo == info) tv_attent.setText("关注");
                                intent.putExtra("has_attent", false);
                                AttentDBManager.getInstance().remove(info.getSharePeopleAccount());
                            }
							// Sent only on success. Receivers get "attent_id" and a boolean
							// "has_attent".
							mActivity.sendBroadcast(intent);
                        } else {
							mActivity.showToast(R.string.submit_failure);
                        }
                    } catch (JSONException e) {
						mActivity.showToast(R.string.data_parse_error);
                        e.printStackTrace();
                    }
                }

                @Override
                public void netFailure() {
					mActivity.showToast(R.string.unknown_error);
                }

                @Override
                public void netFinish() {
					mActivity.removeProgressDialog();
                }
            };
            // netStart shows the progress dialog and netFinish removes it; the other callbacks
            // only show toasts.
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
                jObject.put("attentId", sInfo.getSharePeopleId());
                if (isAdd)
                    AbHttpTask.getInstance().post("http://www.circle-app.example:8099/tea/androidProduct/createAttent.do", jObject.toString(), handler);
                else
                {
                    AbHttpTask.getInstance().post("http://www.circle-app.example:8099/tea/androidProduct/cancelAttent.do", jObject.toString(), handler);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends a like for the current item. On success it shows any currency reward and
         * broadcasts the change. It does not set the has-praise flag or change this row itself.
         */
        private void sayGood() {
            final ShareInfo info = sInfo;
            NetHandler handler = new NetHandler() {

                @Override
                public void netNull() {
					mActivity.showToast(R.string.no_net);
                }

                @Override
                public void netStart() {
                    mActivity.showProgressDialog(R.string.is_submitting);
                }

                @Override
                public void netSuccess(Message msg) {
                    try {
                        final JSONObject jObject = new JSONObject(((String) msg.obj));
                        int result = jObject.getInt("result");
                        // 赞
                        if (result == 0) {
                            // A reply with result 0 must also carry "currencyValue"; if it is
                            // missing, getInt throws and the parse-error toast appears instead of
                            // the broadcast. A value of 0 sends the broadcast without a toast.
                            int money = jObject.getInt("currencyValue");
                            if (0 != money) {
                                String text = mActivity.getString(R.string.get_tea_money, money);
								mActivity.showToast(text);
                            }
                            // The flags tell receivers that this is a like, not a comment, and
                            // that the count goes up. The item is named by its share id.
                            Intent intent = new Intent("sync_comment_or_favor");
                            intent.putExtra("shareId", info.getShareId());
                            intent.putExtra("comment_or_favor", false);
                            intent.putExtra("plus_or_minus", true);
							mActivity.sendBroadcast(intent);
                        } else {
							mActivity.showToast(R.string.submit_failure);
                        }
                    } catch (JSONException e) {
						mActivity.showToast(R.string.data_parse_error);
                        e.printStackTrace();
                    }
                }

                @Override
                public void netFailure() {
					mActivity.showToast(R.string.unknown_error);
                }

                @Override
                public void netFinish() {
					mActivity.removeProgressDialog();
                }
            };
            // The body names the post, the liking member with their nickname, and the poster.
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("shareId", sInfo.getShareId());
                jObject.put("praisePerson", PrefersConfig.getInstance().getAccountId());
                jObject.put("isCancel", "1");
                jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
                jObject.put("sharePeopleId", sInfo.getSharePeopleId());
                AbHttpTask.getInstance().post("http://www.circle-app.example:8099/tea/androidReviewReply/createPraise.do", jObject.toString(), handler);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes the item captured by showDeleteDialog rather than reading sInfo, so the post that
         * was confirmed is the one sent.
         */
        private void deleteTopic(final ShareInfo info)
        {
            NetHandler handler = new NetHandler() {

                @Override
                public void netNull() {
                    mActivity.showToast(R.string.no_net);
                }

                @Override
                public void netStart() {
                    mActivity.showProgressDialog(R.string.is_submitting);
                }

                @Override
                public void netFinish() {
                    mActivity.removeProgressDialog();
                }

                @Override
                public void netFailure() {
                    mActivity.showToast(R.string.unknown_error);
                }

                @Override
                public void netSuccess(Message msg) {
                    try {
                        final JSONObject jObject = new JSONObject(((String) msg.obj));
                        String result = jObject.getString("result");
                        // Here success is the string "000", unlike the integer 0 checked by the
                        // follow and like handlers. Any other value shows the failure toast.
                        if (result.equals("000")) {
                            mActivity.showToast(R.string.submit_success);
							Intent intent = new Intent("sync_has_just_delete_topic");
							intent.putExtra("shareId", info.getShareId());
							mActivity.sendBroadcast(intent);
                        }
                        else
                        {
							mActivity.showToast(R.string.submit_failure);
                        }
                    } catch (JSONException e) {
						mActivity.showToast(R.string.data_parse_error);
                        e.printStackTrace();
                    }
                }
            };
            // The body holds only the share id and the current member id.
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("shareId", info.getShareId());
                jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
                AbHttpTask.getInstance().post("http://www.circle-app.example:8099/tea/androidShare/deleteShareInfo.do", jObject.toString(), handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

	/**
	 * Glide's get() blocks until the bitmap is ready, so the load runs as a task on AbHttpTask
	 * instead of the UI thread.
	 */
	private void shareToFriend(final ShareInfo info) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The cover is center-cropped to a 200 by 200 bitmap for the share preview.
					final Bitmap bmp = Glide
							.with(mActivity)
							.load(info.getCoverUrl())
							.asBitmap()
							.centerCrop()
							.into(200, 200)
							.get();
					// ShareDialog is a view, so it has to be created on the UI thread once the
					// bitmap has arrived.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showShareDialog(info, bmp);
						}
					});
				} catch (InterruptedException e) {
					// If the load is interrupted or fails, the exception is only printed and no
					// share dialog appears.
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		};
		AbHttpTask.getInstance().addTask(runnable);
	}

	/**
	 * The link, title and description are worked out only when an entry is picked. The bitmap
	 * loaded earlier is reused for either choice.
	 */
	private void showShareDialog(final ShareInfo info, final Bitmap bmp) {
		ShareDialog dialog = new ShareDialog(mActivity);
		dialog.setItemListener(new ShareDialog.ShareItemListener() {
			@Override
			public void onItemClick(int position) {
				// The share link is a fixed page address with the item's share id added as a query
				// parameter.
				String url = "http://picture.circle-app.example/common/wxshare/teaCircle.html?shareId="
						+ info.getShareId();
				String title = mActivity.getString(R.string.topic_share_default_title);
				String describe = info.getShareText();
				if (TextUtils.isEmpty(describe)) {
					describe = mActivity.getString(R.string.topic_share_default_describe);
				}
				// Position 0 passes true with the default title and the description. Any other
				// position passes false, the description as the title and null for the
				// description.
				if (position == 0) {
					ShareHelper.toWechat(true, url, title, describe, bmp);
				} else {
					ShareHelper.toWechat(false, url, describe, null, bmp);
				}
			}
		});
		dialog.show();
	}

	/**
	 * A Toast built with new and setView shows a custom layout; here it is centered on screen
	 * instead of at the default position.
	 */
	private void showAlreadyRewardToast() {
		Toast toast = new Toast(mActivity);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Inflated with a null parent, because the toast supplies its own window.
		toast.setView(mInflater.inflate(R.layout.already_reward, null));
		toast.show();
	}

}
