/*
 * Lets the user find people either among the phone's contacts or through a server member search,
 * then opens a profile screen for the person chosen. The contacts provider is queried once,
 * asynchronously, during view setup. After that, every keystroke filters the cached contacts by
 * phone-number prefix into a list that a shared adapter displays. Tapping the search row posts the
 * typed keyword to the server and fills a second list. Tapping a local contact first asks the
 * server for that number's status. Both paths end by starting SearchFriendOneNumActivity with the
 * same four extras: PhoneNum, Name, Relation and UserMemberId.
 */
package com.dallara.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Contact;
import com.dallara.entity.SearchMemberInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.PublicAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendActivity extends BaseActivity {
    /**
     * These are the Relation codes returned by the registration check and passed on as the
     * Relation extra. For STATUS_NO_COUNT the code sends an empty member id, and the profile
     * screen offers an SMS invite instead of add or chat.
     */
    public static final String STATUS_FRIEND = "0";
    public static final String STATUS_NOT_FRIEND = "1";
    public static final String STATUS_NO_COUNT = "2";
    TextView clearText;
    RelativeLayout contactSearch;
    private ListView lv_net_search_result;
    /**
     * This stays null until the contacts query returns rows. The text filter checks for null, so
     * typing before then yields no matches.
     */
    List<Contact> mAllContactList;
    AsyncQueryHandler mContactQuery;
    ListView mFriendLV;
    FriendResultAdapter mFriendResultAdapter;
    EditText mSearchFriendET;
    /**
     * Holds the filtered contacts. The same instance backs mFriendResultAdapter, so it is cleared
     * and refilled in place and never reassigned.
     */
    List<Contact> mResultContactList = new ArrayList<Contact>();
    ImageView searchLine;
    RelativeLayout searchResultLayout;
    TextView textSearchText;
    private View view_back;
    Handler mHandler = new Handler();
    /**
     * Set only once the contacts query has delivered at least one row.
     */
    boolean mIsGetContactOk = false;
    FriendResultAdapter mNetAdapter;
    /**
     * Holds the server results. It is shared by reference with mNetAdapter, so it too is only
     * cleared and refilled.
     */
    ArrayList<SearchMemberInfo> mNetList;
    private RelativeLayout rl_net_search_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int findContentView() {
        return R.layout.activity_search_friend;
    }

    @Override
    protected void findViews() {
        view_back = findViewById(R.id.rl_back);
        mSearchFriendET = (EditText) findViewById(R.id.search_friend_et);
        searchLine = (ImageView) findViewById(R.id.searchLine);
        mFriendLV = (ListView) findViewById(R.id.contact_lv);
        clearText = (TextView) findViewById(R.id.clearText);
        textSearchText = (TextView) findViewById(R.id.textSearchText);
        contactSearch = (RelativeLayout) findViewById(R.id.contactSearch);
        searchResultLayout = (RelativeLayout) findViewById(R.id.searchResultLayout);
        rl_net_search_result = (RelativeLayout) findViewById(R.id.rl_net_search_result);
        lv_net_search_result = (ListView) findViewById(R.id.lv_net_search_result);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // mResultContactList is declared List<Contact>, so overload resolution picks the contact
        // constructor. mNetList below is declared ArrayList<SearchMemberInfo> and picks the
        // network one.
        mFriendResultAdapter = new FriendResultAdapter(this, mResultContactList);
        mContactQuery = new MyAsyncQueryHandler(getContentResolver());
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        String[] projection = {"_id", "display_name", "data1", "sort_key"};
        // Runs the phone-number query off the main thread, sorted by the provider's sort key in
        // locale order. The projection order matters: onQueryComplete reads the name at index 1
        // and the number at index 2.
        mContactQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
        mNetList = new ArrayList<>();
        mNetAdapter = new FriendResultAdapter(this, mNetList);
        // The network list gets its adapter immediately. The contact list view only gets its
        // adapter inside onQueryComplete.
        lv_net_search_result.setAdapter(mNetAdapter);
    }

    @Override
    protected void registerListeners() {
        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSearchFriendET.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!mIsGetContactOk) {
                }
                // Each change recomputes the result from scratch: clear the list, hide the result
                // panel, refilter, then show the panel only if something matched.
                String key = s.toString().trim();
                mResultContactList.clear();
                searchResultLayout.setVisibility(View.GONE);
                if (!key.equals("")) {
                    searchLine.setVisibility(View.VISIBLE);
                    contactSearch.setVisibility(View.VISIBLE);
                    clearText.setVisibility(View.VISIBLE);
                    textSearchText.setText(key);
                    if (mAllContactList != null) {
                        for (int i = 0; i < mAllContactList.size(); i++) {
                            // This is a prefix match against numbers whose spaces were removed at
                            // load time. For key "123", a stored "12345" matches but "0123" does
                            // not.
                            if ((mAllContactList.get(i).getPhoneNum()).startsWith(key)) {
                                mResultContactList.add(mAllContactList.get(i));
                            }
                        }
                    }
                } else {
                    searchLine.setVisibility(View.GONE);
                    contactSearch.setVisibility(View.GONE);
                    clearText.setVisibility(View.GONE);
                }
                // This runs in both branches. An empty key therefore leaves the result layout
                // hidden, because the list was just cleared.
                if (mResultContactList.size() > 0) {
                    searchResultLayout.setVisibility(View.VISIBLE);
                }
                mFriendResultAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides the search controls and
                // empties the results.
                mSearchFriendET.setText("");
            }
        });
        mFriendLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes mResultContactList directly. This lines up because this
                // list view's adapter reads that same list.
                getOneNumStatus(mResultContactList.get(i).getPhoneNum(), mResultContactList.get(i).getName());
            }
        });
        contactSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNetSearchResult();
            }
        });
        lv_net_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SearchMemberInfo info = mNetList.get(i);
                // Compares against the logged-in account id from PrefersConfig. Selecting oneself
                // stops here with a toast.
                if (info.getMemberId().equals(PrefersConfig.getInstance().getAccountId())) {
                    showToast(R.string.can_not_add_self_as_friend);
                    return;
                }
                String relationFlag;
                // Translates the server's isFriend flag into the Relation code used downstream:
                // "0" becomes "1" (STATUS_NOT_FRIEND), and any other value becomes "0"
                // (STATUS_FRIEND). This path never produces STATUS_NO_COUNT.
                if (info.getIsFriend().equals("0")) {
                    relationFlag = "1";
                } else {
                    relationFlag = "0";
                }
                Intent intent = new Intent(SearchFriendActivity.this, SearchFriendOneNumActivity.class);
                intent.putExtra("PhoneNum", info.getMemberAccount());
                intent.putExtra("Name", info.getNickName());
                intent.putExtra("Relation", relationFlag);
                intent.putExtra("UserMemberId", info.getMemberId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void doOtherEvents() {
    }


    /**
     * Posts the trimmed search text and the current account id as JSON to the member-search
     * endpoint. The NetHandler shows a toast when there is no network, and a progress dialog
     * between start and finish of the request.
     */
    private void getNetSearchResult() {
        String keyWord = mSearchFriendET.getText().toString().trim();
        if (keyWord.isEmpty()) {
            showToast(R.string.text_can_not_empty);
        } else {
            NetHandler handler = new NetHandler() {
                @Override
                public void netNull() {
                    showToast(R.string.no_net);
                }

                @Override
                public void netStart() {
                    showProgressDialog(R.string.is_searching);
                }

                @Override
                public void netFinish() {
                    removeProgressDialog();
                }

                @Override
                public void netSuccess(Message msg) {
                    try {
                        JSONObject jObject = new JSONObject((String) msg.obj);
                        // Only result "000" is handled. Any other code leaves the previous results
                        // on screen unchanged, with no message.
                        if (jObject.getString("result").equals("000")) {
                            // Clearing before parsing makes a new search replace the old results
                            // rather than append to them. On an empty hit list the adapter is
                            // still notified, so the list shows empty. The panel is only ever set
                            // visible here and never hidden again.
                            mNetList.clear();
                            // Gson needs the TypeToken to know the element type of the generic
                            // list, because a class literal cannot carry List<SearchMemberInfo>.
                            Type type = new TypeToken<List<SearchMemberInfo>>() {
                            }.getType();
                            List<SearchMemberInfo> tmpList = new Gson().fromJson(
                                    jObject.getString("memberList"), type);
                            if (tmpList.isEmpty()) {
                                showToast(R.string.can_not_find_one);
                            } else {
                                rl_net_search_result.setVisibility(View.VISIBLE);
                                mNetList.addAll(tmpList);
                            }
                            mNetAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A malformed body, or a missing result or memberList key, lands here.
                        showToast(R.string.data_parse_error);
                        e.printStackTrace();
                    }
                }
            };
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("keyWord", keyWord);
                jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
                AbHttpTask.getInstance().post("http://www.teashop.example:8099/tea/androidGoodFriend/searchMemberList.do",
                        jObject.toString(), handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server about a phone number, then opens the profile screen with the matching
     * Relation code. For STATUS_FRIEND and STATUS_NOT_FRIEND the response's memberId is forwarded.
     * A result other than "000", or a status outside the three constants, opens nothing.
     */
    public void getOneNumStatus(final String phoneNum, final String userName) {
        NetHandler handler = new NetHandler() {
            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    if (jObject.getString("result").equals("000")) {
                        String status = jObject.getString("status");
                        if (status.equals(STATUS_FRIEND)) {
                            String memberId = jObject.getString("memberId");
                            Intent intent = new Intent(SearchFriendActivity.this, SearchFriendOneNumActivity.class);
                            intent.putExtra("PhoneNum", phoneNum);
                            intent.putExtra("Name", userName);
                            intent.putExtra("Relation", STATUS_FRIEND);
                            intent.putExtra("UserMemberId", memberId);
                            startActivity(intent);
                        } else if (status.equals(STATUS_NOT_FRIEND)) {
                            String memberId = jObject.getString("memberId");
                            Intent intent = new Intent(SearchFriendActivity.this, SearchFriendOneNumActivity.class);
                            intent.putExtra("PhoneNum", phoneNum);
                            intent.putExtra("Name", userName);
                            intent.putExtra("Relation", STATUS_NOT_FRIEND);
                            intent.putExtra("UserMemberId", memberId);
                            startActivity(intent);
                        } else if (status.equals(STATUS_NO_COUNT)) {
                            Intent intent = new Intent(SearchFriendActivity.this, SearchFriendOneNumActivity.class);
                            intent.putExtra("PhoneNum", phoneNum);
                            intent.putExtra("Name", userName);
                            intent.putExtra("Relation", STATUS_NO_COUNT);
                            // The receiving screen branches on Relation and skips its member
                            // lookup for this code, so an empty id is enough here.
                            intent.putExtra("UserMemberId", "");
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }
        };
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
            jObject.put("memberAccount", phoneNum);
            AbHttpTask.getInstance().post("http://www.teashop.example:8099/tea/androidGoodFriend/checkReg.do",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves either local contacts or server members from one row layout. Which list is used is
     * fixed at construction by isFromNet, and the other list field stays null. Both lists are the
     * activity's own instances, so callers change them and then call notifyDataSetChanged.
     */
    public class FriendResultAdapter extends BaseAdapter {
        String mSdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        SearchFriendActivity mActivity;
        LayoutInflater inflater;
        List<Contact> contactList;
        ArrayList<SearchMemberInfo> netList;
        private boolean isFromNet = false;

        public FriendResultAdapter(SearchFriendActivity activity,
                                   ArrayList<SearchMemberInfo> list) {
            mActivity = activity;
            inflater = LayoutInflater.from(activity);
            netList = list;
            isFromNet = true;
        }

        public FriendResultAdapter(SearchFriendActivity activity, List<Contact> contactList) {
            mActivity = activity;
            inflater = LayoutInflater.from(activity);
            this.contactList = contactList;
        }

        @Override
        public int getCount() {
            return isFromNet ? netList.size() : contactList.size();
        }

        @Override
        public Object getItem(int position) {
            return isFromNet ? netList.get(position) : contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handlers look items up by position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            ViewHolder holder;
            // Standard view recycling: a new row is inflated and its child views are cached in a
            // ViewHolder tag, while a recycled row reuses that holder. Every field must therefore
            // be rewritten below for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_friend_list_item, null);
                holder = new ViewHolder();
                holder.iconIV = (ImageView) convertView.findViewById(R.id.icon_iv);
                holder.nameTV = (TextView) convertView.findViewById(R.id.name_tv);
                holder.phoneNumTV = (TextView) convertView.findViewById(R.id.phone_num_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (isFromNet) {
                SearchMemberInfo item = netList.get(pos);
                holder.nameTV.setText(item.getNickName());
                holder.phoneNumTV.setText(item.getMemberAccount());
                // Member rows load a remote photo through Glide. Contact rows leave iconIV as the
                // layout defines it. One adapter never mixes the two kinds, so a recycled row
                // never carries a member photo into a contact row.
                Glide.with(SearchFriendActivity.this).load(item.getMemberPhotoUrl()).centerCrop().into(holder.iconIV);
            } else {
                Contact info = contactList.get(pos);
                holder.nameTV.setText(info.getName());
                // The number is rendered through PublicAction.getColorString with the live search
                // text and two colour resources. It is recomputed against the current key every
                // time a row is bound.
                holder.phoneNumTV.setText(PublicAction.getColorString(info.getPhoneNum(),
                        mSearchFriendET.getText().toString().trim(), SearchFriendActivity.this, R.color.share_main_gray, R.color.black));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iconIV;
            TextView nameTV;
            TextView phoneNumTV;
        }
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {
        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                List<Contact> allContactList = new ArrayList<Contact>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Contact contact = new Contact();
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    if (!TextUtils.isEmpty(number)) {
                        if (name == null)
                            name = "";
                        number = number.replace(" ", "");
                        contact.setPhoneNum(number);
                        contact.setName(name);
                        allContactList.add(contact);
                    }
                }
                mAllContactList = allContactList;
                // Setting the adapter here is the first time mFriendLV displays anything.
                // mResultContactList stays empty until the user types.
                mFriendResultAdapter.notifyDataSetChanged();
                mFriendLV.setAdapter(mFriendResultAdapter);
                mIsGetContactOk = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
