/*
 * Lists the account's delivery addresses in a pull-to-refresh view and lets the user add entries,
 * edit them, and optionally pick one to return to the caller. doOtherEvents starts a header
 * refresh, and the refresh listener calls getAddressList, which replaces mList with the server's
 * entries. Results from AddressAddActivity and from edits made with REQUEST_CODE_FOR_EDIT are
 * merged into mList locally in onActivityResult instead of reloading the list, and the default
 * receiver stored in PrefersConfig is kept in step with them. Leaving through the back control or
 * the back key goes through checkSelect, which returns the adapter's selected entry, if any, as
 * result extras.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.AddressManagementAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.AddressInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.OnClickUtil;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView.OnHeaderRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理界面
 * 
 */
public class AddressManagementActivity extends BaseActivity {

    private RelativeLayout iv_back;
    private TextView tv_add_address;
    private AbPullToRefreshView pull_view;
    private ListView listview;

    /**
     * Backing list shared with the adapter by reference. Every change to it must be followed by
     * notifyDataSetChanged for the list view to show it.
     */
    private ArrayList<AddressInfo> mList;
    private AddressManagementAdapter mAdapter;
    /**
     * Id passed in by the caller; null means the screen was opened without a current choice. It
     * decides whether a newly added address becomes selected, and checkSelect overwrites it with
     * the adapter's selection on exit.
     */
    private String selectedId;

    /**
     * Request codes told apart in onActivityResult: 2000 marks a return from editing, and 2001 a
     * return from AddressAddActivity.
     */
    public static final int REQUEST_CODE_FOR_EDIT = 2000;
    public static final int REQUEST_CODE_FOR_ADD = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int findContentView() {
        return R.layout.activity_address_management;
    }

    @Override
    protected void findViews() {
        iv_back = (RelativeLayout) findAndCastView(R.id.addressList_btn__back);
        tv_add_address = (TextView) findAndCastView(R.id.addressList_btn_add);
        pull_view = (AbPullToRefreshView) findAndCastView(R.id.addressList_pullView);
        listview = (ListView) findAndCastView(R.id.addressList_listview);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        // 设置不可加载
        pull_view.setLoadMoreEnable(false);

        Intent intent = getIntent();
        selectedId = intent.getStringExtra("selectedId");

        mList = new ArrayList<AddressInfo>();
        // The adapter gets the same mList instance and the incoming selectedId, so a row the
        // caller already chose can show as selected.
        mAdapter = new AddressManagementAdapter(this, mList, selectedId);
        listview.setAdapter(mAdapter);
    }

    @Override
    protected void registerListeners() {
        OnClickListener mListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 防止快速点击
                if (OnClickUtil.isTooFast()) {
                    return;
                }

                switch (v.getId()) {
                case R.id.addressList_btn__back:
                    // The back control goes through checkSelect rather than calling finish
                    // directly, so a selection made in the list is returned to the caller.
                    checkSelect();
                    break;

                case R.id.addressList_btn_add:
                    Intent intent = new Intent(AddressManagementActivity.this,
                            AddressAddActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_FOR_ADD);
                    break;
                }
            }
        };

        iv_back.setOnClickListener(mListener);
        tv_add_address.setOnClickListener(mListener);

        pull_view
                .setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(AbPullToRefreshView view) {
                        getAddressList();
                    }
                });
    }

    @Override
    protected void doOtherEvents() {
        // 触发一次刷新动作
        pull_view.headerRefreshing();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        // Cancelled results and results without extras are ignored, and the list stays as it was.
        if (RESULT_OK == arg1 && arg2 != null) {
            if (REQUEST_CODE_FOR_EDIT == arg0) { // 编辑地址
                // The edited row is updated in place from the extras. Its id is not copied because
                // the row already has it.
                AddressInfo item = mAdapter.getEditOne();
                if (item != null) {
                    item.setRecvPersonName(arg2.getStringExtra("receiverName"));
                    item.setRecvPhoneNum(arg2.getStringExtra("receiverTel"));
                    item.setRecvAddress(arg2.getStringExtra("receiverAddress"));
                    mAdapter.notifyDataSetChanged();
                    
                    PrefersConfig pConfig = PrefersConfig.getInstance();
                    // If the edited row is the stored default receiver, the cached default name,
                    // phone and address are rewritten too, so the stored default does not keep the
                    // old values.
                    if (item.getId().equals(pConfig.getDefaultReceiverId())) {
                        pConfig.setDefaultReceiverName(item.getRecvPersonName());
                        pConfig.setDefaultReceiverTel(item.getRecvPhoneNum());
                        pConfig.setDefaultReceiverAddress(item.getRecvAddress());
                    }
                }
            } else if (REQUEST_CODE_FOR_ADD == arg0) { // 新增地址
                AddressInfo info = new AddressInfo();
                info.setId(arg2.getStringExtra("receiverId"));
                info.setRecvPersonName(arg2.getStringExtra("receiverName"));
                info.setRecvPhoneNum(arg2.getStringExtra("receiverTel"));
                info.setRecvAddress(arg2.getStringExtra("receiverAddress"));
                // The first address added to an empty list becomes the default. For example, with
                // mList empty and an id of 42 returned in the extras, defaultReceiverId becomes 42
                // and the adapter's setDefaultId is called. When rows already exist, the default
                // is left unchanged.
                if (mList.isEmpty()) {
                    PrefersConfig pConfig = PrefersConfig.getInstance();
                    pConfig.setDefaultReceiverId(info.getId());
                    pConfig.setDefaultReceiverName(info.getRecvPersonName());
                    pConfig.setDefaultReceiverTel(info.getRecvPhoneNum());
                    pConfig.setDefaultReceiverAddress(info.getRecvAddress());
                    mAdapter.setDefaultId();
                }
                // When the screen was opened with a selection, the new address becomes the
                // selected one, so leaving right away returns it.
                if (selectedId != null) {
                    mAdapter.setSelectId(info.getId());
                }
                // This insert must come after the isEmpty check above, because that check tests
                // the list as it was before the new row. Index 0 puts the new entry on top: with
                // three rows present, the old rows shift to positions 1 to 3.
                mList.add(0, info);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does the same as the back control and skips the default behaviour.
        checkSelect();
    }

    /**
     * 检查是否有选择
     */
    private void checkSelect() {
        // Takes the adapter's current selection and looks its id up in mList, so the returned
        // extras reflect any edits made on this screen.
        selectedId = mAdapter.getSelectId();
        if (selectedId != null) {
            AddressInfo selectItem = null;
            for (AddressInfo item : mList) {
                if (item.getId().equals(selectedId)) {
                    selectItem = item;
                    break;
                }
            }
            // If nothing is selected, or the id is no longer in mList, no result is set and the
            // caller sees RESULT_CANCELED.
            if (selectItem != null) {
                Intent intent = new Intent();
                intent.putExtra("receiverId", selectItem.getId());
                intent.putExtra("receiverName", selectItem.getRecvPersonName());
                intent.putExtra("receiverTel", selectItem.getRecvPhoneNum());
                intent.putExtra("receiverAddress", selectItem.getRecvAddress());
                setResult(RESULT_OK, intent);
            }
        }
        
        finish();
    }

    /**
     * 获取地址列表
     */
    private void getAddressList() {
        NetHandler handler = new NetHandler() {

            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    String resultCode = jObject.getString("code");
                    if ("GOOD".equals(resultCode)) {
                        // 获取列表
                        Type type = new TypeToken<List<AddressInfo>>() {
                        }.getType();
                        // Gson parses the content field, a JSON array string, into AddressInfo
                        // objects. The TypeToken supplies the generic element type that a plain
                        // class literal would lose.
                        List<AddressInfo> tmpList = new Gson().fromJson(
                                jObject.getString("content"), type);
                        // 判断是否有数据
                        if (tmpList == null || tmpList.isEmpty()) {
                            showToast("您没有地址信息");
                        }
                        // The same list instance is cleared and refilled instead of being
                        // replaced, because the adapter holds a reference to mList.
                        mList.clear();
                        if (tmpList != null) {
                            mList.addAll(tmpList);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netNull() {
                pull_view.onHeaderRefreshFinish();
                showToast(R.string.no_net);
            }

            @Override
            public void netFailure() {
                showToast(R.string.unknown_error);
            }

            @Override
            public void netFinish() {
                // Stops the pull-down indicator once the request is done, whatever its outcome.
                pull_view.onHeaderRefreshFinish();
            }
        };

        try {
            // 发送请求
            JSONObject jObject = new JSONObject();
            // The request body holds only the account phone, which selects whose addresses are
            // listed.
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());

            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/address_manage?methods=list",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 加积分测试
     */
    private void addCoinTest() {
        NetHandler handler = new NetHandler() {

            @Override
            public void netSuccess(Message msg) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    String resultCode = jObject.getString("code");
                    if ("GOOD".equals(resultCode)) {
                        showToast(R.string.submit_success);
                    } else {
                        showToast(jObject.getString("content"));
                    }
                } catch (JSONException e) {
                    showToast(R.string.data_parse_error);
                    e.printStackTrace();
                }
            }

            @Override
            public void netNull() {
                pull_view.onHeaderRefreshFinish();
                showToast(R.string.no_net);
            }

            @Override
            public void netFailure() {
                showToast(R.string.unknown_error);
            }

            @Override
            public void netFinish() {
                pull_view.onHeaderRefreshFinish();
            }
        };

        try {
            // 发送请求
            JSONObject jObject = new JSONObject();
            jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
            jObject.put("score", "500");
            jObject.put("getType", "评论");
            jObject.put("getDescripe", "话题评论");
            jObject.put("sign", "论坛");

            AbHttpTask.getInstance().post2(
                    "http://203.0.113.10:54321/service/teabubble/score?methods=add",
                    jObject.toString(), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
