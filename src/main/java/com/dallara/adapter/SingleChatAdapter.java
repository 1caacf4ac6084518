/*
 * Binds a one-to-one chat history list to rows that each show one message, either on the current
 * user's side or the other person's side. getView inflates a row once, caches its child views in a
 * Holder, and then rebinds it for each position. It shows or hides the time header, picks the side
 * by comparing the speaker with the logged-in account id, and shows only the view for the message
 * type. Each Holder creates its click and long-click listeners once; they read the record and
 * position stored by the latest registerListeners call. Those listeners open the picture browser
 * or a profile, play voice messages, copy or delete messages, and retry failed sends.
 */
package com.dallara.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.dallara.activity.PersonDetailActivity;
import com.dallara.activity.SingleChatActivity;
import com.dallara.audio.SoundLoader;
import com.dallara.base.BaseActivity;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.ChatRecord;
import com.dallara.image.ImageLoader;
import com.dallara.image.ImgPathHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.ExpressionUtil;
import com.dallara.util.LinkMovementClickMethod;
import com.dallara.util.SavePicHelper;
import com.dallara.util.StrUtil;
import com.dallara.widget.ChatView;

import java.util.ArrayList;

/**
 * The list passed in is kept by reference, not copied, so the activity and the adapter's delete
 * actions edit the same ArrayList that getCount and getView read.
 */
public class SingleChatAdapter extends MyBaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ChatRecord> mList;
    /**
     * Head image URL of the other person. It is used only for rows the current user did not send;
     * the user's own head comes from PrefersConfig.
     */
    private String mHeadUrl;
    private SingleChatActivity mActivity;

    public SingleChatAdapter(BaseActivity act, ArrayList<ChatRecord> list, String headUrl) {
        mInflater = LayoutInflater.from(act);
        this.mList = list;
        // The cast means this adapter can only be built from a SingleChatActivity; any other
        // BaseActivity throws ClassCastException. The typed reference is needed for getKeeper and
        // submitFaiureRetry.
        this.mActivity = (SingleChatActivity) act;
        mHeadUrl = headUrl;
    }

    /**
     * Replaces the other person's head URL and calls notifyDataSetChanged so rows already on
     * screen reload their head image.
     */
    public void setTargetHeadUrl(String url) {
        mHeadUrl = url;
        notifyDataSetChanged();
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
        // The id is just the position, so it is not stable once messages are removed from the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Inflation and findViewById run only for a new row. A recycled row reuses the Holder
        // stored as its tag, so every view below must have its visibility set on each bind, or
        // state from the previous message would stay visible.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_single_chat, parent, false);
            holder = new Holder();
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.iv_other_head = convertView.findViewById(R.id.iv_other_head);
            holder.tv_other_text = convertView.findViewById(R.id.tv_other_text);
            holder.cv_other_voice = convertView.findViewById(R.id.cv_other_voice);
            holder.iv_other_pic = convertView.findViewById(R.id.iv_other_pic);
            holder.iv_my_head = convertView.findViewById(R.id.iv_my_head);
            holder.tv_my_text = convertView.findViewById(R.id.tv_my_text);
            holder.cv_my_voice = convertView.findViewById(R.id.cv_my_voice);
            holder.iv_my_pic = convertView.findViewById(R.id.iv_my_pic);
            holder.pb_is_sending = convertView.findViewById(R.id.pb_is_sending);
            holder.iv_send_failure = convertView.findViewById(R.id.iv_send_failure);

            // The link movement method is set once per inflated row, so links in message text can
            // be tapped.
            holder.tv_my_text.setMovementMethod(LinkMovementClickMethod.getInstance());
            holder.tv_other_text.setMovementMethod(LinkMovementClickMethod.getInstance());

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ChatRecord cr = mList.get(position);
        String chat_type = cr.getChat_type();

        // 谁发的消息
        String speaker = cr.getSpeaker();

        // 聊天内容
        String content = cr.getChat_content();
        // 聊天记录发送时间
        String record_time = cr.getRecord_time();

        // The first row always shows its time. For later rows, a non-null result from showChatTime
        // with the previous time means a header is due. The text shown is then recomputed with
        // null as the previous time, so every visible header uses the same format as the first
        // row.
        if (position == 0) {
            holder.tv_time.setVisibility(View.VISIBLE);
            String s = StrUtil.showChatTime(record_time,null);
            holder.tv_time.setText(s);
        } else {
            String pre_record_time = mList.get(position - 1).getRecord_time();
            String s = StrUtil.showChatTime(record_time,pre_record_time);
            if (null == s) {
                holder.tv_time.setVisibility(View.GONE);
            } else {
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(StrUtil.showChatTime(record_time,null));
            }
        }

        // 该聊天记录是谁发的
        if (PrefersConfig.getInstance().getAccountId().equals(speaker)) {// 是自己说的

            // Own message: every other-side view is hidden before the user's own head is shown.
            holder.iv_other_head.setVisibility(View.GONE);
            holder.tv_other_text.setVisibility(View.GONE);
            holder.cv_other_voice.setVisibility(View.GONE);
            holder.iv_other_pic.setVisibility(View.GONE);

            holder.iv_my_head.setVisibility(View.VISIBLE);
            // isLowMemory is inherited from MyBaseAdapter; when it is set, fixed placeholder
            // drawables replace every image load to save memory.
            if (isLowMemory) {
                holder.iv_my_head.setImageResource(R.drawable.default_head_round);
            } else {
                ImageLoader.getInstance().loadImage(PrefersConfig.getInstance().getAccountHeadUrl(), "head", holder.iv_my_head, R.drawable.default_head_round, mActivity.getKeeper());
            }

            // Chat types are strings: "1" is text, "2" is a picture, "3" is voice. Type "0" is
            // only handled on the other side.
            if (chat_type.equals("1")) {// 文本
                holder.tv_my_text.setVisibility(View.VISIBLE);
                holder.cv_my_voice.setVisibility(View.GONE);
                holder.iv_my_pic.setVisibility(View.GONE);
                // Text goes through ExpressionUtil.getSpannableString before display, rather than
                // being set as the raw string.
                holder.tv_my_text.setText(ExpressionUtil.getSpannableString(content, mActivity));
            } else if (chat_type.equals("2")) {// 图片
                holder.tv_my_text.setVisibility(View.GONE);
                holder.cv_my_voice.setVisibility(View.GONE);
                holder.iv_my_pic.setVisibility(View.VISIBLE);

                //显示图片
                String localUrl = cr.getLocal_pic_path();
                if (isLowMemory) {
                    holder.iv_my_pic.setImageResource(R.drawable.default_tea_product);
                } else if (localUrl != null && !localUrl.isEmpty()) {
                    holder.iv_my_pic.setImageBitmap(ImageLoader.getInstance().getLocalBitmap(localUrl, "chat", false));
                } else {
                    ImageLoader.getInstance().loadImage(content, "chat", holder.iv_my_pic, R.drawable.default_tea_product,  mActivity.getKeeper());
                }

            } else if (chat_type.equals("3")) {// 语音
                holder.tv_my_text.setVisibility(View.GONE);
                holder.cv_my_voice.setVisibility(View.VISIBLE);
                holder.iv_my_pic.setVisibility(View.GONE);

                // voice_time must be an integer string, or parseInt throws NumberFormatException
                // while the row is being drawn. The record id stored as the view's tag identifies
                // which voice message the view holds.
                holder.cv_my_voice.init(false,parent,Integer.parseInt(cr.getVoice_time()));
                holder.cv_my_voice.setTag(cr.getRecord_id());
            }
            //消息发送标识
            int sendState = cr.getSendState();
            if (sendState == 0) {
                // INVISIBLE is used here instead of GONE so the indicator's space stays reserved
                // next to the user's own bubble.
                holder.pb_is_sending.setVisibility(View.INVISIBLE);
                holder.iv_send_failure.setVisibility(View.INVISIBLE);
            } else if (sendState == 1) {
                holder.pb_is_sending.setVisibility(View.VISIBLE);
                holder.iv_send_failure.setVisibility(View.INVISIBLE);
            } else if (sendState == 2) {
                holder.pb_is_sending.setVisibility(View.INVISIBLE);
                holder.iv_send_failure.setVisibility(View.VISIBLE);
            }

        } else { // 是对方说的
            // Other person's message: all own-side views, including both send-state indicators,
            // are hidden with GONE.
            holder.iv_my_head.setVisibility(View.GONE);
            holder.tv_my_text.setVisibility(View.GONE);
            holder.cv_my_voice.setVisibility(View.GONE);
            holder.iv_my_pic.setVisibility(View.GONE);
            holder.pb_is_sending.setVisibility(View.GONE);
            holder.iv_send_failure.setVisibility(View.GONE);

            holder.iv_other_head.setVisibility(View.VISIBLE);
            if (isLowMemory) {
                holder.iv_other_head.setImageResource(R.drawable.default_head_round);
            } else {
                ImageLoader.getInstance().loadImage(mHeadUrl, "head", holder.iv_other_head, R.drawable.default_head_round,  mActivity.getKeeper());
            }

            // An empty record ("0") hides even the head just made visible, so the row can show at
            // most its time header.
            if (chat_type.equals("0")) { //没有消息

                holder.iv_other_head.setVisibility(View.GONE);
                holder.tv_other_text.setVisibility(View.GONE);
                holder.iv_other_pic.setVisibility(View.GONE);
                holder.cv_other_voice.setVisibility(View.GONE);

            } else if (chat_type.equals("1")) {// 文本
                holder.tv_other_text.setVisibility(View.VISIBLE);
                holder.iv_other_pic.setVisibility(View.GONE);
                holder.cv_other_voice.setVisibility(View.GONE);

                holder.tv_other_text.setText(ExpressionUtil.getSpannableString(content, mActivity));

            } else if (chat_type.equals("2")) {// 图片
                holder.tv_other_text.setVisibility(View.GONE);
                holder.iv_other_pic.setVisibility(View.VISIBLE);
                holder.cv_other_voice.setVisibility(View.GONE);

                if (isLowMemory) {
                    holder.iv_other_pic.setImageResource(R.drawable.default_tea_product);
                } else {
                    ImageLoader.getInstance().loadImage(content, "chat", holder.iv_other_pic, R.drawable.default_tea_product,  mActivity.getKeeper());
                }

            } else if (chat_type.equals("3")) {// 语音
                holder.tv_other_text.setVisibility(View.GONE);
                holder.iv_other_pic.setVisibility(View.GONE);
                holder.cv_other_voice.setVisibility(View.VISIBLE);
                holder.cv_other_voice.init(true,parent,Integer.parseInt(cr.getVoice_time()));
                holder.cv_other_voice.setTag(cr.getRecord_id());

            }
        }
        // Called on every bind, not just at inflation, so the Holder's chatInfo and position
        // always point at the record now shown in this recycled row.
        holder.registerListeners(cr,position);
        return convertView;
    }

    /**
     * Non-static inner class: its listeners use the adapter's mList, mActivity and
     * notifyDataSetChanged directly.
     */
    class Holder {
        /**
         * The record and position currently bound to this row. They are overwritten on each
         * registerListeners call and read by the listeners when an event fires.
         */
        ChatRecord chatInfo;
        int position;

        TextView tv_time;
        ImageView iv_other_head;
        TextView tv_other_text;
        ChatView cv_other_voice;
        ImageView iv_other_pic;

        View.OnClickListener listener;
        View.OnLongClickListener longListener;
        ChatView.OnChatClickListener chatClickListener;

        ImageView iv_my_head;
        TextView tv_my_text;
        ChatView cv_my_voice;
        ImageView iv_my_pic;
        ProgressBar pb_is_sending;
        ImageView iv_send_failure;

        void registerListeners(ChatRecord cr, int _position) {
            chatInfo = cr;
            position = _position;
            // Listeners are created only once per Holder, and the null checks stop them from being
            // rebuilt on each bind. They read chatInfo and position when they fire, so a recycled
            // row acts on its current record rather than the one it was first built for.
            if (chatClickListener == null){
                chatClickListener = new ChatView.OnChatClickListener() {
                    @Override
                    public void onChatClick() {
                        // The speaker check matches the one in getView, so the same ChatView that
                        // is showing the voice message is the one passed to SoundLoader.
                        if (PrefersConfig.getInstance().getAccountId().equals(chatInfo.getSpeaker())) {
                            // SoundLoader gets the row position, the record id and the content,
                            // which for voice records is passed as the sound source.
                            SoundLoader.getInstance().load(cv_my_voice, position, chatInfo.getRecord_id(), chatInfo.getChat_content());
                        } else {
                            SoundLoader.getInstance().load(cv_other_voice, position, chatInfo.getRecord_id(), chatInfo.getChat_content());
                        }
                    }

                    @Override
                    public void onLongClick() {
                        // A long press on a voice bubble offers only delete. Removing the record
                        // from the shared list and calling notifyDataSetChanged redraws all rows.
                        AlertDialog dialog = new AlertDialog.Builder(mActivity).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ArrayList.remove(Object) removes the first element that equals
                                // chatInfo.
                                mList.remove(chatInfo);
                                notifyDataSetChanged();
                            }
                        }).create();
                        dialog.show();
                    }
                };
                cv_my_voice.setOnChatClickListener(chatClickListener);
                cv_other_voice.setOnChatClickListener(chatClickListener);
            }

            if (listener == null) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One listener serves all five clickable views and branches on the
                            // view id. iv_my_head is registered too but has no case, so a tap on
                            // it reaches default and does nothing.
                            switch (v.getId()) {
                                case R.id.iv_my_pic:
                                case R.id.iv_other_pic:
                                    // Builds the gallery from every picture record in list order.
                                    // index counts the pictures before the tapped one, matched by
                                    // reference. For example, with records [text, picA,
                                    // picB(tapped), picC], the list is [A, B, C] and index is 1.
                                    // If the tapped record is not found, index ends up equal to
                                    // the number of pictures.
                                    int index = 0;
                                    boolean flag = false;
                                    ArrayList<ImgPathHelper> list = new ArrayList<>();
                                    for (ChatRecord ob : mList) {
                                        if (ob.getChat_type().equals("2")) {
                                            // Records with no local path go in as remote URLs
                                            // tagged "orginal", named from the URL; records with a
                                            // local path go in under "chat".
                                            if (TextUtils.isEmpty(ob.getLocal_pic_path()))
                                                list.add(new ImgPathHelper("orginal", StrUtil.getNameFromUrl(ob.getChat_content()), ob.getChat_content()));
                                            else
                                                list.add(new ImgPathHelper("chat", "", ob.getLocal_pic_path()));
                                            if (!flag) {
                                                if (ob == chatInfo) {
                                                    flag = true;
                                                    // continue skips the ++index for the tapped picture
                                                    // itself; the flag then stops counting for all later
                                                    // pictures.
                                                    continue;
                                                }
                                                ++index;
                                            }
                                        }
                                    }
                                    Intent intent = new Intent(mActivity, BrowsePicsActivity.class);
                                    intent.putExtra("CurIndex", index);
                                    intent.putParcelableArrayListExtra("PathList", list);
                                    mActivity.startActivity(intent);
                                    break;
                                case R.id.iv_other_head:
                                    Intent intent1 = new Intent(mActivity, PersonDetailActivity.class);
                                    intent1.putExtra("userId", chatInfo.getSpeaker());
                                    mActivity.startActivity(intent1);
                                    break;
                                // Retrying a failed send is handed to the activity with the record
                                // bound to this row.
                                case R.id.iv_send_failure: mActivity.submitFaiureRetry(chatInfo);break;
                                default:break;
                            }
                        }
                    };
                    iv_my_head.setOnClickListener(listener);
                    iv_other_head.setOnClickListener(listener);
                    iv_my_pic.setOnClickListener(listener);
                    iv_other_pic.setOnClickListener(listener);
                    iv_send_failure.setOnClickListener(listener);
                }

                if (longListener == null) {
                    longListener = new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            switch (v.getId()) {
                                case R.id.tv_my_text:
                                case R.id.tv_other_text:
                                    // Text messages offer copy (item 0) and delete (item 1); any
                                    // other selection index is treated as delete.
                                    AlertDialog dialog = new AlertDialog.Builder(mActivity).setItems(new String[]{"复制", "删除"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (which == 0) {
                                                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                                // Every substring that matches the pattern is
                                                // removed before copying. For example, "hif012there"
                                                // becomes "hithere", and "f107" is removed but
                                                // "f108" is not.
                                                String record = chatInfo.getChat_content().replaceAll("f0[0-9]{2}|f10[0-7]", "");
                                                cm.setPrimaryClip(ClipData.newPlainText(null, record));
                                                Toast.makeText(mActivity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                                            } else {
                                                mList.remove(chatInfo);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }).create();
                                    dialog.show();
                                    break;
                                case R.id.iv_my_pic:
                                case R.id.iv_other_pic:
                                    // The picture is saved from the message content, not from the
                                    // local path used for display.
                                    new SavePicHelper(mActivity, chatInfo.getChat_content()).save();
                                    break;
                                default:break;
                            }
                            // Returning true consumes the long press, so a normal click does not
                            // also fire after it.
                            return true;
                        }
                    };
                    tv_my_text.setOnLongClickListener(longListener);
                    tv_other_text.setOnLongClickListener(longListener);
                    iv_my_pic.setOnLongClickListener(longListener);
                    iv_other_pic.setOnLongClickListener(longListener);
                }
        }

    }
}
