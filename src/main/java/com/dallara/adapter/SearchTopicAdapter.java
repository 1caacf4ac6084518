/*
 * Renders shared-topic search results with the poster's avatar, display name, cover image, praise
 * count and comment count, and lets a logged-in user praise a topic from its row. Two heart
 * drawables are prepared once in the constructor and swapped per row by the item's hasPraise flag.
 * Tapping the praise area calls sayGood, which posts a JSON request through AbHttpTask. When the
 * NetHandler reads a zero result code, it shows any coin reward and broadcasts a sync intent. It
 * then bumps the item's count, marks the item praised and calls notifyDataSetChanged so the row
 * redraws.
 */
package com.dallara.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ShareInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.LoginChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTopicAdapter extends MyBaseAdapter {

    private BaseActivity mActivity;
    private ArrayList<ShareInfo> mList;
    private LayoutInflater mInflater;

    /**
     * favor_0 is shown while hasPraise is "0", and favor_1 for any other value.
     */
    private Drawable favor_0, favor_1;

    public SearchTopicAdapter(ArrayList<ShareInfo> list, BaseActivity activity) {
        mList = list;
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);

        favor_0 = activity.getResources().getDrawable(R.drawable.like_before);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each drawable is
        // given bounds from its minimum width and height here.
        favor_0.setBounds(0, 0, favor_0.getMinimumWidth(), favor_0.getMinimumHeight());

        favor_1 = activity.getResources().getDrawable(R.drawable.like_after);
        favor_1.setBounds(0, 0, favor_1.getMinimumWidth(), favor_1.getMinimumHeight());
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_topic, parent, false);
            viewHolder = new Holder();

            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

            viewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);

            viewHolder.tv_favor = (TextView) convertView.findViewById(R.id.tv_favor);
            viewHolder.ll_favor = (LinearLayout) convertView.findViewById(R.id.ll_favor);

            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        final ShareInfo item = mList.get(position);
        Glide.with(mActivity)
                .load(item.getSharePeoplePicUrl())
                .centerCrop()
                .placeholder(R.drawable.default_head_round)
                .into(viewHolder.iv_head);
        Glide.with(mActivity)
                .load(item.getCoverUrl())
                .centerCrop()
                .placeholder(R.drawable.default_topic)
                .into(viewHolder.iv_cover);

        // The text shown is whatever FriendNoteUtil.getNote returns for the poster's id and name.
        viewHolder.tv_name.setText(FriendNoteUtil.getNote(item.getSharePeopleId(), item.getSharePeopleName()));

        // Only the exact string "0" counts as not praised; any other value, null included, shows
        // the filled icon.
        if ("0".equals(item.getHasPraise())) {
            viewHolder.tv_favor.setCompoundDrawables(favor_0, null, null, null);
        } else {
            viewHolder.tv_favor.setCompoundDrawables(favor_1, null, null, null);
        }
        viewHolder.ll_favor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens, not even the analytics event, unless LoginChecker.loginCheck
                // returns true.
                if (LoginChecker.loginCheck(mActivity)) {
                    MobclickAgent.onEvent(mActivity, "topic_search_praise_good");
                    // A tap on an already-praised item does nothing, so repeated taps can't raise
                    // the count twice.
                    if ("0".equals(item.getHasPraise())) {
                        sayGood(item);
                    }
                }
            }
        });

        // getPraiseNum returns a String (sayGood parses it with Integer.parseInt), so it is set as
        // plain text.
        viewHolder.tv_favor.setText(item.getPraiseNum());
        viewHolder.tv_comment.setText(item.getReviewNum());

        return convertView;
    }

    /**
     * Builds the request body from the item and the logged-in account, then posts it
     * asynchronously. The item is changed only when the reply's result is 0, so a failed or
     * unparsable reply leaves the row as it was.
     */
    private void sayGood(final ShareInfo sInfo) {
        NetHandler handler = new NetHandler() {

            @Override
            public void netStart() {
            }

            @Override
            public void netSuccess(Message msg) {
                JSONObject jObject;
                try {
                    jObject = new JSONObject((String) msg.obj);
                    // A result of 0 means success; any other code shows the submit-failure toast
                    // and changes nothing.
                    int result = jObject.getInt("result");
                    if (result == 0) {
                        int money = jObject.getInt("currencyValue");
                        // A nonzero currencyValue is shown as a toast formatted with
                        // get_tea_money; zero skips the toast but the praise still goes through.
                        if (money != 0) {
                            String text = mActivity.getString(R.string.get_tea_money, money);
                            mActivity.showToast(text);
                        }
                        // Receivers get the shareId together with comment_or_favor=false and
                        // plus_or_minus=true, so other screens can apply the same change.
                        Intent intent = new Intent("sync_comment_or_favor");
                        intent.putExtra("shareId", sInfo.getShareId());
                        intent.putExtra("comment_or_favor", false);
                        intent.putExtra("plus_or_minus", true);
                        mActivity.sendBroadcast(intent);
                        // The count is kept as a string, so it is parsed, incremented and turned
                        // back into text; for example, "12" becomes "13".
                        sInfo.setPraiseNum(Integer.parseInt(sInfo.getPraiseNum()) + 1 + "");
                        sInfo.setHasPraise("1");
                        // This redraws the visible rows, so this row shows favor_1 and the new
                        // count, and its click no longer reaches sayGood.
                        notifyDataSetChanged();
                    } else {
                        mActivity.showToast(R.string.submit_failure);
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing "result" or "currencyValue" key ends here
                    // with the parse-error toast.
                    mActivity.showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netFinish() {
            }

            // netFailure and netNull show different toasts; NetHandler decides which network
            // condition triggers each one.
            @Override
            public void netFailure() {
                mActivity.showToast(R.string.unknown_error);
            }

            @Override
            public void netNull() {
                mActivity.showToast(R.string.no_net);
            }
        };

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("shareId", sInfo.getShareId());
            jObject.put("praisePerson", PrefersConfig.getInstance().getAccountId());
            // This adapter always sends isCancel as "1".
            jObject.put("isCancel", "1");
            jObject.put("nickName", PrefersConfig.getInstance().getAccountNick());
            jObject.put("sharePeopleId", sInfo.getSharePeopleId());

            // The body is sent as the JSON object's string form, and the reply reaches the handler
            // as msg.obj.
            AbHttpTask.getInstance().post("http://www.shop-host.example:8099/tea/androidReviewReply/createPraise.do",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            // If the body can't be built, no request is sent and the user sees no message.
            e.printStackTrace();
        }
    }

    static class Holder {
        ImageView iv_head;
        TextView tv_name;
        ImageView iv_cover;

        TextView tv_favor;
        LinearLayout ll_favor;
        TextView tv_comment;
    }
}
