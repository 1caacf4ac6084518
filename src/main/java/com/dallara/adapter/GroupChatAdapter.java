/*
 * Renders group chat messages, with each row holding both an incoming and an outgoing set of
 * views. Only one set is shown, chosen by whether the speaker equals the account id from
 * PrefersConfig. Chat type "0" appears only as text under the time label, "1" as text with
 * expressions, "2" as a picture and "3" as a voice clip, and own messages also show a sending or
 * failed marker. Each Holder creates its voice, click and long-click listeners once and refreshes
 * the chatInfo and position they read on every bind, so recycled rows act on the message they
 * currently show. Delete actions remove from the shared list and refresh the adapter.
 */
package com.dallara.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveren.activity.R;
import com.dallara.activity.BrowsePicsActivity;
import com.dallara.activity.GroupChatActivity;
import com.dallara.activity.PersonDetailActivity;
import com.dallara.audio.SoundLoader;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.GroupChatInfo;
import com.dallara.image.ImageLoader;
import com.dallara.image.ImgPathHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.ExpressionUtil;
import com.dallara.util.LinkMovementClickMethod;
import com.dallara.util.SavePicHelper;
import com.dallara.util.StrUtil;
import com.dallara.widget.ChatView;

import java.util.ArrayList;

public class GroupChatAdapter extends MyBaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Shared with the caller; the delete actions below remove items from this same list.
     */
    private ArrayList<GroupChatInfo> mList;
    private GroupChatActivity mActivity;

    public GroupChatAdapter(BaseActivity activity, ArrayList<GroupChatInfo> list) {
        mInflater = LayoutInflater.from(activity);
        mList = list;
        // The cast makes the constructor throw ClassCastException for any other activity type; the
        // adapter calls getKeeper and submitFaiureRetry on GroupChatActivity.
        mActivity = (GroupChatActivity) activity;
    }

    @Override
    public int getCount() {
        // Count and items come straight from mList, so removals by the delete actions show once
        // notifyDataSetChanged runs.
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
        Holder holder;
        // Views are found once per inflated row. The link movement method is also set here because
        // it stays with each TextView when the row is recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_chat, parent, false);
            holder = new Holder();
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_other_head = (ImageView) convertView.findViewById(R.id.iv_other_head);
            holder.tv_other_name = (TextView) convertView.findViewById(R.id.tv_other_name);
            holder.tv_other_text = (TextView) convertView.findViewById(R.id.tv_other_text);
            holder.cv_other_voice = (ChatView) convertView.findViewById(R.id.cv_other_voice);
            holder.iv_other_pic = (ImageView) convertView.findViewById(R.id.iv_other_pic);
            holder.iv_my_head = (ImageView) convertView.findViewById(R.id.iv_my_head);
            holder.tv_my_name = (TextView) convertView.findViewById(R.id.tv_my_name);
            holder.tv_my_text = (TextView) convertView.findViewById(R.id.tv_my_text);
            holder.cv_my_voice = (ChatView) convertView.findViewById(R.id.cv_my_voice);
            holder.iv_my_pic = (ImageView) convertView.findViewById(R.id.iv_my_pic);
            holder.pb_is_sending = (ProgressBar) convertView.findViewById(R.id.pb_is_sending);
            holder.iv_send_failure = (ImageView) convertView.findViewById(R.id.iv_send_failure);

            holder.tv_my_text.setMovementMethod(LinkMovementClickMethod.getInstance());
            holder.tv_other_text.setMovementMethod(LinkMovementClickMethod.getInstance());
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        GroupChatInfo chatInfo = mList.get(position);
        final String type = chatInfo.getChatType();
        final String speaker = chatInfo.getSpeaker();
        String speakerHeadUrl = chatInfo.getSpeakerHeadUrl();
        String speakerName = chatInfo.getSpeakerNickName();
        String chatContent = chatInfo.getChatContent();
        String recordTime = chatInfo.getRecordTime();
        // Row 0 always shows the time label. Other rows pass the previous row's time to
        // StrUtil.showChatTime and treat a null result as no label. Type "0" content rides in this
        // label, below the time when there is one. For example, a type "0" row with a null result
        // shows only its content, while a type "1" row in the same case hides the label.
        if (position == 0) {
            holder.tv_time.setVisibility(View.VISIBLE);
            if (type.equals("0")) {
                holder.tv_time.setText(StrUtil.showChatTime(recordTime, null) + "\n" + chatContent);
            } else {
                holder.tv_time.setText(StrUtil.showChatTime(recordTime, null));
            }
        } else {
            String timeStr = StrUtil.showChatTime(recordTime, mList.get(position - 1).getRecordTime());
            if (timeStr == null) {
                if (type.equals("0")) {
                    holder.tv_time.setVisibility(View.VISIBLE);
                    holder.tv_time.setText(chatContent);
                } else {
                    holder.tv_time.setVisibility(View.GONE);
                }
            } else {
                holder.tv_time.setVisibility(View.VISIBLE);
                if (type.equals("0")) {
                    holder.tv_time.setText(StrUtil.showChatTime(recordTime, null) + "\n" + chatContent);
                } else {
                    holder.tv_time.setText(StrUtil.showChatTime(recordTime, null));
                }
            }
        }

        // Only one side is used per row, so every view of the other side is hidden first, since a
        // recycled row may have shown either side.
        if (PrefersConfig.getInstance().getAccountId().equals(speaker)) {
            holder.iv_other_head.setVisibility(View.GONE);
            holder.tv_other_name.setVisibility(View.GONE);
            holder.tv_other_text.setVisibility(View.GONE);
            holder.cv_other_voice.setVisibility(View.GONE);
            holder.iv_other_pic.setVisibility(View.GONE);

            holder.iv_my_head.setVisibility(View.VISIBLE);
            holder.tv_my_name.setVisibility(View.VISIBLE);
            // isLowMemory is inherited from the base adapter; while it is set, heads and pictures
            // get the default drawable instead of a load.
            if (isLowMemory) {
                holder.iv_my_head.setImageResource(R.drawable.default_head_round);
            } else {
                ImageLoader.getInstance().loadImage(speakerHeadUrl, "head",
                        holder.iv_my_head, R.drawable.default_head_round, mActivity.getKeeper());
            }
            holder.tv_my_name.setText(speakerName);
            // Type "0" hides the whole bubble, head and name included, because its text is already
            // shown in the time label above.
            if (type.equals("0")) {
                holder.iv_my_head.setVisibility(View.GONE);
                holder.tv_my_name.setVisibility(View.GONE);
                holder.tv_my_text.setVisibility(View.GONE);
                holder.cv_my_voice.setVisibility(View.GONE);
                holder.iv_my_pic.setVisibility(View.GONE);
            } else if (type.equals("1")) {
                holder.tv_my_text.setVisibility(View.VISIBLE);
                holder.cv_my_voice.setVisibility(View.GONE);
                holder.iv_my_pic.setVisibility(View.GONE);
                // Text goes through ExpressionUtil.getSpannableString with the activity; incoming
                // text is converted the same way.
                holder.tv_my_text.setText(ExpressionUtil.getSpannableString(chatContent, mActivity));
            } else if (type.equals("2")) {
                holder.tv_my_text.setVisibility(View.GONE);
                holder.cv_my_voice.setVisibility(View.GONE);
                holder.iv_my_pic.setVisibility(View.VISIBLE);
                // An own picture with a local path is decoded at once from that file. Without one,
                // chatContent is passed to the loader as the picture source.
                String localPath = chatInfo.getLocalPicPath();
                if (isLowMemory) {
                    holder.iv_my_pic.setImageResource(R.drawable.default_tea_product);
                } else if (localPath == null || localPath.isEmpty()) {
                    ImageLoader.getInstance().loadImage(chatContent, "chat",
                            holder.iv_my_pic, R.drawable.default_tea_product, mActivity.getKeeper());
                } else {
                    holder.iv_my_pic.setImageBitmap(ImageLoader.getInstance().getLocalBitmap(localPath, "chat", false));
                }
            } else if (type.equals("3")) {
                holder.tv_my_text.setVisibility(View.GONE);
                holder.cv_my_voice.setVisibility(View.VISIBLE);
                holder.iv_my_pic.setVisibility(View.GONE);

                // The voice length is parsed from a string, so a null or non-numeric getVoiceTime
                // throws NumberFormatException. The record id is stored as the voice view's tag.
                holder.cv_my_voice.init(false, parent, Integer.parseInt(chatInfo.getVoiceTime()));
                holder.cv_my_voice.setTag(chatInfo.getRecordId());
            }
            // Send state 0 hides both markers, 1 shows the progress bar and 2 shows the failure
            // icon; any other value leaves them as the recycled row had them.
            if (chatInfo.getSendState() == 0) {
                holder.pb_is_sending.setVisibility(View.INVISIBLE);
                holder.iv_send_failure.setVisibility(View.INVISIBLE);
            } else if (chatInfo.getSendState() == 1) {
                holder.pb_is_sending.setVisibility(View.VISIBLE);
                holder.iv_send_failure.setVisibility(View.INVISIBLE);
            } else if (chatInfo.getSendState() == 2) {
                holder.pb_is_sending.setVisibility(View.INVISIBLE);
                holder.iv_send_failure.setVisibility(View.VISIBLE);
            }
        } else {
            // Incoming rows never show the send markers, so these are hidden along with all
            // own-side views.
            holder.iv_my_head.setVisibility(View.GONE);
            holder.tv_my_name.setVisibility(View.GONE);
            holder.tv_my_text.setVisibility(View.GONE);
            holder.cv_my_voice.setVisibility(View.GONE);
            holder.iv_my_pic.setVisibility(View.GONE);
            holder.pb_is_sending.setVisibility(View.INVISIBLE);
            holder.iv_send_failure.setVisibility(View.INVISIBLE);

            holder.iv_other_head.setVisibility(View.VISIBLE);
            holder.tv_other_name.setVisibility(View.VISIBLE);
            if (isLowMemory) {
                holder.iv_other_head.setImageResource(R.drawable.default_head_round);
            } else {
                ImageLoader.getInstance().loadImage(speakerHeadUrl, "head",
                        holder.iv_other_head, R.drawable.default_head_round, mActivity.getKeeper());
            }
            holder.tv_other_name.setText(speakerName);
            if (type.equals("0")) {
                holder.iv_other_head.setVisibility(View.GONE);
                holder.tv_other_name.setVisibility(View.GONE);
                holder.tv_other_text.setVisibility(View.GONE);
                holder.iv_other_pic.setVisibility(View.GONE);
                holder.cv_other_voice.setVisibility(View.GONE);
            } else if (type.equals("1")) {
                holder.tv_other_text.setVisibility(View.VISIBLE);
                holder.iv_other_pic.setVisibility(View.GONE);
                holder.cv_other_voice.setVisibility(View.GONE);
                holder.tv_other_text.setText(ExpressionUtil.getSpannableString(chatContent, mActivity));
            } else if (type.equals("2")) {
                holder.tv_other_text.setVisibility(View.GONE);
                holder.iv_other_pic.setVisibility(View.VISIBLE);
                holder.cv_other_voice.setVisibility(View.GONE);
                if (isLowMemory) {
                    holder.iv_other_pic.setImageResource(R.drawable.default_tea_product);
                } else {
                    ImageLoader.getInstance().loadImage(chatContent, "chat",
                            holder.iv_other_pic, R.drawable.default_tea_product, mActivity.getKeeper());
                }
            } else if (type.equals("3")) {
                holder.tv_other_text.setVisibility(View.GONE);
                holder.iv_other_pic.setVisibility(View.GONE);
                holder.cv_other_voice.setVisibility(View.VISIBLE);

                holder.cv_other_voice.init(true, parent, Integer.parseInt(chatInfo.getVoiceTime()));
                holder.cv_other_voice.setTag(chatInfo.getRecordId());
            }
        }

        // Called on every bind so the lazily created listeners read this row's message and
        // position.
        holder.registerListeners(chatInfo, position);

        return convertView;
    }

    /**
     * Not static, because the listeners need the adapter's list, activity and
     * notifyDataSetChanged.
     */
    class Holder {
        TextView tv_time;
        ImageView iv_other_head;
        TextView tv_other_name;
        TextView tv_other_text;
        ChatView cv_other_voice;
        ImageView iv_other_pic;
        ImageView iv_my_head;
        TextView tv_my_name;
        TextView tv_my_text;
        ChatView cv_my_voice;
        ImageView iv_my_pic;
        ProgressBar pb_is_sending;
        ImageView iv_send_failure;

        ChatView.OnChatClickListener chatClickListener;
        View.OnClickListener listener;
        View.OnLongClickListener longListener;

        /**
         * Rewritten on each bind and read by all three listeners when they fire, which lets one
         * set of listeners serve every message the row shows.
         */
        GroupChatInfo chatInfo;
        int position;

        void registerListeners(GroupChatInfo info, int pos) {
            chatInfo = info;
            position = pos;

            // Each listener is created and attached only the first time this Holder is bound;
            // later binds only change chatInfo and position.
            if (chatClickListener == null) {
                chatClickListener = new ChatView.OnChatClickListener() {
                    @Override
                    public void onChatClick() {
                        // Picks the voice view by speaker, the same way getView picks the visible
                        // side. SoundLoader receives that view with the position, record id and
                        // chat content.
                        if (PrefersConfig.getInstance().getAccountId().equals(chatInfo.getSpeaker())) {
                            SoundLoader.getInstance().load(cv_my_voice, position,
                                    chatInfo.getRecordId(), chatInfo.getChatContent());
                        } else {
                            SoundLoader.getInstance().load(cv_other_voice, position,
                                    chatInfo.getRecordId(), chatInfo.getChatContent());
                        }
                    }

                    @Override
                    public void onLongClick() {
                        // Long-pressing a voice clip offers a single delete button, which removes
                        // the message from the adapter's list and redraws; nothing else is called
                        // here.
                        new AlertDialog.Builder(mActivity).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mList.remove(chatInfo);
                                notifyDataSetChanged();
                            }
                        }).create().show();
                    }
                };
                cv_my_voice.setOnChatClickListener(chatClickListener);
                cv_other_voice.setOnChatClickListener(chatClickListener);
            }

            if (listener == null) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Views are told apart by id; a click on iv_my_head matches no case and
                        // does nothing.
                        switch (v.getId()) {
                            case R.id.iv_other_head:
                                intent = new Intent(mActivity, PersonDetailActivity.class);
                                intent.putExtra("userId", chatInfo.getSpeaker());
                                mActivity.startActivity(intent);
                                break;
                            case R.id.iv_other_pic:
                            case R.id.iv_my_pic:
                                // Collects every type "2" message into pathList in list order and
                                // counts those before the tapped one, so the browser opens on it.
                                // For example, types 1,2,3,2,2 with the fourth item tapped give
                                // three paths and CurIndex 1. Matching is by reference, so if the
                                // message is no longer in the list, index ends equal to the number
                                // of pictures.
                                int index = 0;
                                boolean isFind = false;
                                ArrayList<ImgPathHelper> pathList = new ArrayList<>();
                                for (GroupChatInfo item : mList) {
                                    if (item.getChatType().equals("2")) {
                                        // A picture without a local file is described by its URL
                                        // and a name taken from it; a local one is described by
                                        // its file path.
                                        if (TextUtils.isEmpty(item.getLocalPicPath())) {
                                            pathList.add(new ImgPathHelper("orginal",
                                                    StrUtil.getNameFromUrl(item.getChatContent()),
                                                    item.getChatContent()));
                                        } else {
                                            pathList.add(new ImgPathHelper("chat", "", item.getLocalPicPath()));
                                        }
                                        if (!isFind) {
                                            if (item == chatInfo) {
                                                isFind = true;
                                            } else {
                                                index++;
                                            }
                                        }
                                    }
                                }
                                // The browser receives the paths as a parcelable list under
                                // "PathList" and the start index under "CurIndex".
                                intent = new Intent(mActivity, BrowsePicsActivity.class);
                                intent.putExtra("CurIndex", index);
                                intent.putParcelableArrayListExtra("PathList", pathList);
                                mActivity.startActivity(intent);
                                break;
                            case R.id.iv_send_failure:
                                // Retrying a failed send is left to the activity, which is given
                                // this row's message.
                                mActivity.submitFaiureRetry(chatInfo);
                                break;
                        }
                    }
                };
                iv_my_head.setOnClickListener(listener);
                iv_other_head.setOnClickListener(listener);
                iv_my_pic.setOnClickListener(listener);
                iv_other_pic.setOnClickListener(listener);
                // One listener serves five views and uses v.getId() to choose the action.
                iv_send_failure.setOnClickListener(listener);
            }

            if (longListener == null) {
                longListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_my_text:
                            case R.id.tv_other_text:
                                new AlertDialog.Builder(mActivity).setItems(new String[]{"复制", "删除"},
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (which == 0) {
                                                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
                                                    // Strips every "f" followed by 00 to 99 or 100 to
                                                    // 107 before copying, e.g. "hif012 there" becomes
                                                    // "hi there"; the rest is copied as plain text.
                                                    String copyStr = chatInfo.getChatContent().replaceAll("f0[0-9]{2}|f10[0-7]", "");
                                                    cm.setPrimaryClip(ClipData.newPlainText(null, copyStr));
                                                    Toast.makeText(mActivity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Delete uses List.remove(Object), which matches by
                                                    // equals, then redraws.
                                                    mList.remove(chatInfo);
                                                    notifyDataSetChanged();
                                                }

                                            }
                                        }).create().show();
                                break;
                            case R.id.iv_my_pic:
                            case R.id.iv_other_pic:
                                // Saving uses chatContent even for own pictures that also have a
                                // local path.
                                new SavePicHelper(mActivity, chatInfo.getChatContent()).save();
                                break;
                        }
                        // Returning true consumes the long press, so the click listener on the
                        // same picture does not also fire.
                        return true;
                    }
                };
                // Long presses are handled on both text views and both pictures; the heads and the
                // failure icon have none.
                tv_my_text.setOnLongClickListener(longListener);
                tv_other_text.setOnLongClickListener(longListener);
                iv_my_pic.setOnLongClickListener(longListener);
                iv_other_pic.setOnLongClickListener(longListener);
            }

        }
    }

}
