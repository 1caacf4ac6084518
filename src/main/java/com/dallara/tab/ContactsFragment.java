/*
 * Shows the signed-in user's friends as a list sorted by the pinyin of each display name, with a
 * letter strip at the side that jumps to the first friend under the touched letter. Two seconds
 * after the view is built, getFriendList posts the account id. On a "000" result it replaces
 * mList, runs sortName to rename, sort and index the entries, then puts a blank FriendInfo at
 * index 0 that stands for the group row. sortName builds alphaIndexer and sections against the
 * list without that row, so the letter listener adds one to every index it finds. A floating
 * overlay window shows the touched letter briefly and is removed when the view is destroyed.
 */
package com.dallara.tab;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.activity.GroupListActivity;
import com.dallara.activity.PersonDetailActivity;
import com.dallara.adapter.FriendAdapter;
import com.dallara.base.BaseFragment;
import com.dallara.entity.FriendInfo;
import com.dallara.entity.SyncBundle;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.ChineseToPinyinHelper;
import com.dallara.util.FriendNoteUtil;
import com.dallara.util.LoginChecker;
import com.dallara.widget.MyLetterListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends BaseFragment {
    private ListView lv;
    private TextView overlay;
    private MyLetterListView letterLv;
    /**
     * Maps an upper-case first letter, or "*", to the index of the first friend with that letter,
     * counted before the group row is inserted at 0.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Same length as the indexed list; holds the letter at each section start and null everywhere
     * else, and is read by the letter listener as sections[index].
     */
    private String[] sections;
    private Handler mHandler;
    private OverlayThread overlayThread;

    /**
     * Backing list shared with mAdapter; after a load or a delete, index 0 is a blank FriendInfo
     * for the group row and the friends follow in sorted order.
     */
    private ArrayList<FriendInfo> mList;
    private FriendAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        lv = (ListView) view.findViewById(R.id.contact_lv);
        letterLv = (MyLetterListView) view.findViewById(R.id.MyLetterListView01);
        mList = new ArrayList<>();
        mAdapter = new FriendAdapter(mActivity, mList);
        lv.setAdapter(mAdapter);

        overlayThread = new OverlayThread();
        initOverlay();
        registerListeners();

        mHandler = new Handler();
        // getFriendList checks isAdded itself, because the fragment may be detached by the time
        // this delayed call runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFriendList();
            }
        }, 2000);
        return view;
    }

    /**
     * Hides the letter overlay; it is posted on mHandler so the overlay disappears 1.5 seconds
     * after the last letter change.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    private void registerListeners() {
        letterLv.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Letters with no friend are ignored, and so is any touch before the first load,
                // since alphaIndexer is still null then.
                if (alphaIndexer != null && alphaIndexer.get(s) != null) {
                    int position = alphaIndexer.get(s);
                    // Adds one for the group row at index 0. Example: sorted keys "an", "bo", "bu"
                    // give A→0 and B→1, so touching B selects row 2, the first B friend.
                    lv.setSelection(position + 1);
                    overlay.setText(sections[position]);
                    overlay.setVisibility(View.VISIBLE);
                    // Removing the pending hide first restarts the 1.5 second timer on every
                    // letter change, so the overlay stays up while the finger moves.
                    mHandler.removeCallbacks(overlayThread);
                    mHandler.postDelayed(overlayThread, 1500);
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the blank placeholder, so it opens the group list instead of a person's
                // details.
                if(position == 0) {
                    startActivity(new Intent(mActivity, GroupListActivity.class));
                } else {
                    // The position equals the mList index because the adapter is built on mList
                    // with the placeholder included.
                    FriendInfo info = mList.get(position);
                    Intent intent = new Intent(mActivity, PersonDetailActivity.class);
                    intent.putExtra("userId", info.getMemberId());
                    intent.putExtra("nick", info.getNickName());
                    intent.putExtra("headUrl", info.getMemberPhotoString());
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // The overlay is its own application window; the not-focusable and not-touchable flags let
        // key and touch input pass through to the activity beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = mActivity.getWindowManager();
        // This window is not part of the fragment's layout, so onDestroyView must remove it
        // through the same WindowManager.
        windowManager.addView(overlay, lp);
    }

    /**
     * 根据拼音排序
     */
    private void sortName() {
        // Expects the list without the group row; every caller has either removed the row or not
        // yet added it.
        int listLength = mList.size();
        for (int i = 0; i < listLength; i++) {
            // Replaces each nickname with what FriendNoteUtil.getNote returns for the member id
            // and the current name, so both sorting and display use that value.
            mList.get(i).setNickName(FriendNoteUtil.getNote(mList.get(i).getMemberId(), mList.get(i).getNickName()));
        }
        ChineseToPinyinHelper.setLegalCharactSet(getCharSet());
        for (int i = 0; i < listLength; i++) {
            // The first result of translateMulti, lower-cased, becomes the sort key; the helper is
            // first limited to the characters returned by getCharSet.
            mList.get(i).setSort(ChineseToPinyinHelper.translateMulti(mList.get(i).getNickName())[0].toLowerCase(Locale.US));
        }
        Comparator<FriendInfo> comparator = new Comparator<FriendInfo>() {
            @Override
            public int compare(FriendInfo s1, FriendInfo s2) {
                return s1.getSort().toLowerCase(Locale.US).compareTo(s2.getSort().toLowerCase(Locale.US));
            }
        };
        Collections.sort(mList, comparator);

        // 过滤出非拼音的字
        for (int i = 0; i < listLength; i++) {
            // The list is already sorted ascending, so keys beginning below "A" come first; each
            // of them is marked "*" until the first key at or above "A" stops the loop.
            String sort = mList.get(i).getSort();
            String alpha = sort.substring(0, 1);
            if (alpha.compareTo("A") >= 0 || alpha.compareTo("a") >= 0) {
                break;
            }
            mList.get(i).setSort("*");
        }
        // 排到集合最后
        int cursor = -1;
        // Finds the first entry that is not "*"; cursor ends one before it, so cursor + 1 is the
        // number of leading "*" entries. If none or all are "*", cursor stays -1 and nothing
        // moves.
        for (int i = 0; i < listLength; i++) {
            String sort = mList.get(i).getSort();
            if ("*".equals(sort)) {
            } else {
                cursor = i - 1;
                break;
            }
        }
        if (cursor >= 0) {
            for (int i = 0; i <= cursor; i++) {
                // Appends the leading "*" entries, then removes the same number from the front,
                // moving them behind the letters in their current order. Example: "*", "*", "an"
                // gives cursor 1 and then "an", "*", "*".
                mList.add(mList.get(i));
            }
            for (int i = 0; i <= cursor; i++) {
                mList.remove(0);
            }
        }

        listLength = mList.size();
        // 按照首字母建立索引
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[listLength];
        // Records only the first index of each run of equal first letters; the " " starting value
        // makes index 0 always a section start.
        for (int i = 0; i < listLength; i++) {
            String tempString = " ";
            String currentStr = getAlpha(mList.get(i).getSort());
            if (i - 1 >= 0) {
                tempString = getAlpha(mList.get(i - 1).getSort());
            }
            if (!tempString.equals(currentStr)) {
                String alpha = getAlpha(mList.get(i).getSort());
                alphaIndexer.put(alpha, i);
                sections[i] = alpha;
            }
        }
    }

    /**
     * 获取汉语字符首字母
     */
    private String getAlpha(String str) {
        // Upper-cases the first character with Locale.US; a one-character key such as "*" is
        // returned whole. The key must not be empty.
        if (str.length() == 1) {
            return str.toUpperCase(Locale.US);
        } else {
            return str.substring(0, 1).toUpperCase(Locale.US);
        }
    }

    /**
     * 获取合法的字符集
     */
    private Set<Character> getCharSet() {
        // Collects the first character of each entry in the vailable_charset array resource; the
        // rest of each entry is ignored.
        Set<Character> charSet = new HashSet<>();
        String[] vailableCharacters = mActivity.getResources().getStringArray(R.array.vailable_charset);
        for (String str : vailableCharacters) {
            charSet.add(str.charAt(0));
        }
        return charSet;
    }

    public void getFriendList(){
        // Guards the delayed call from onCreateView and any call from sync that arrives after the
        // fragment is detached.
        if(!isAdded()) {
            return;
        }
        if(!LoginChecker.isLogined()) {
            mActivity.showToast(R.string.need_login);
        } else {
            NetHandler handler = new NetHandler() {
                @Override
                public void netStart() {
                }

                @Override
                public void netSuccess(Message msg) {
                    try {
                        JSONObject jObject = new JSONObject((String) msg.obj);
                        // Only "000" counts as success; any other result shows a load-failure
                        // toast and leaves the list unchanged.
                        if(jObject.getString("result").equals("000")) {
                            Type t = new TypeToken<List<FriendInfo>>() {
                            }.getType();
                            ArrayList<FriendInfo> tmpList = new Gson().fromJson(jObject.getString("memberInfoList"), t);
                            // Clearing and refilling the same list object keeps the adapter's
                            // reference valid, so notifyDataSetChanged is enough to redraw.
                            mList.clear();
                            mList.addAll(tmpList);
                            sortName();
                            // Added after sortName so the placeholder is never renamed, sorted or
                            // indexed.
                            mList.add(0, new FriendInfo());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mActivity.showToast(R.string.load_failure);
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
                }

                @Override
                public void netNull() {
                    mActivity.showToast(R.string.no_net);
                }
            };
            JSONObject pObject = new JSONObject();
            try {
                // The request body is a JSON object carrying the stored account id as memberId.
                pObject.put("memberId", PrefersConfig.getInstance().getAccountId());
                AbHttpTask.getInstance().post("http://www.friends-api.example:8099/tea/androidGoodFriend/queryMyFriendsList.do",
                        pObject.toString(), handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        WindowManager wm = mActivity.getWindowManager();
        if(overlay != null) {
            // removeView is wrapped because the overlay may not be attached; any exception is only
            // printed.
            try {
                wm.removeView(overlay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void sync(SyncBundle b) {
        switch (b.getType()) {
            case SyncBundle.TYPE_JUST_LOGIN:
                getFriendList();
                break;
            // Removes the placeholder, then the first friend whose memberId equals the
            // "key_friend_id" string, then re-sorts, re-indexes and restores the placeholder. The
            // break right after the removal ends the loop before its iterator is used again.
            case SyncBundle.TYPE_DELETE_FRIEND: {
                // An empty list means no load has finished yet, so there is no placeholder to
                // remove.
                if (mList.isEmpty()) {
                    break;
                }
                mList.remove(0);
                String friendId = b.getString("key_friend_id");
                for(FriendInfo item: mList) {
                    if(friendId.equals(item.getMemberId())) {
                        mList.remove(item);
                        break;
                    }
                }
                sortName();
                mList.add(0, new FriendInfo());
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
