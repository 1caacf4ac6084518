/*
 * Shows one seller's teapot types as a grid in a list header, with that seller's artisans listed
 * below it. The seller id comes in through the intent and is posted as JSON in doOtherEvents.
 * MyHandler parses the reply and hands both lists to setList, which fills the lists shared with
 * the two adapters. findViews must run before setViews, because setViews attaches adapters to the
 * grid and list views found there. Tapping a type opens SelectArtisanActivity and tapping an
 * artisan opens SelectTeapotActivity; the service icon opens a chat once the user is logged in.
 */
package com.dallara.diy_teapot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.adapter.ArtisanAdapter;
import com.dallara.diy_teapot.adapter.TeapotTypeAdapter;
import com.dallara.diy_teapot.entity.Artisan;
import com.dallara.diy_teapot.entity.TeapotType;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.util.LoginChecker;
import com.dallara.util.OnClickUtil;
import com.dallara.yunwang.ChattingOperationCustomSample;
import com.dallara.yunwang.LoginSampleHelper;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壶型坯体列表
 */
public class TeapotArtisanListActivity extends BaseActivity {

    /**
     * The seller id put here is read in setViews and sent in doOtherEvents; org.json drops a key
     * whose value is null, so a null id would leave sellerId out of the request.
     */
    public static void intoActivity(BaseActivity act, String sellerId) {
        Intent intent = new Intent(act, TeapotArtisanListActivity.class);
        intent.putExtra("sellerId", sellerId);
        act.startActivity(intent);
    }

    private ImageView mIvBack;
    private ImageView mIvCustomService;
    private ListView mListView;
    /**
     * The same list instance is given to mArtisanAdapter, so setList only has to add to it and
     * notify the adapter.
     */
    private ArrayList<Artisan> mArtisanList;
    private ArtisanAdapter mArtisanAdapter;
    private GridView mGridView;
    /**
     * The same list instance backs mTeapotAdapter and the header grid, and it is filled by
     * setList.
     */
    private ArrayList<TeapotType> mTeapotList;
    private TeapotTypeAdapter mTeapotAdapter;
    private String mSellerId;

    @Override
    protected int findContentView() {
        return R.layout.activity_teapot_artisan_list;
    }

    @Override
    protected void findViews() {
        mIvBack = findAndCastView(R.id.iv_back);
        mListView = findAndCastView(R.id.list_view);
        mIvCustomService = findAndCastView(R.id.iv_custom_service);

        // The header is inflated against the list view but not attached, so it gets list layout
        // params; adding it shifts every artisan row down by one position.
        View headerView = getLayoutInflater().inflate(R.layout.header_teapot_artisan_list, mListView, false);
        mListView.addHeaderView(headerView);
        mGridView = headerView.findViewById(R.id.grid_view);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        mSellerId = getIntent().getStringExtra("sellerId");
        mTeapotList = new ArrayList<>();
        mTeapotAdapter = new TeapotTypeAdapter(this, mTeapotList);
        mGridView.setAdapter(mTeapotAdapter);

        mArtisanList = new ArrayList<>();
        mArtisanAdapter = new ArtisanAdapter(this, mArtisanList);
        mListView.setAdapter(mArtisanAdapter);
    }

    @Override
    protected void registerListeners() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so the click position indexes mTeapotList directly.
                TeapotType item = mTeapotList.get(position);
                SelectArtisanActivity.intoActivity(TeapotArtisanListActivity.this,
                        mSellerId, item.getPotTypeId(), item.getPotTypeName());
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that OnClickUtil counts as too fast are dropped.
                if (OnClickUtil.isTooFast())
                    return;
                if (v.getId() == R.id.iv_back) {
                    finish();
                } else if (v.getId() == R.id.iv_custom_service) {
                    // The chat only opens after loginCheck returns true; the auto message type is
                    // set before the chat intent is built.
                    if (LoginChecker.loginCheck(TeapotArtisanListActivity.this)) {
                        ChattingOperationCustomSample.setAutoMsg(ChattingOperationCustomSample.TYPE_COMMON, null, null, null);
                        EServiceContact contact = new EServiceContact("原茶app");
                        Intent yWIntent = LoginSampleHelper.getInstance().getIMKit().getChattingActivityIntent(contact);
                        startActivity(yWIntent);
                    }
                }
            }
        };
        mIvBack.setOnClickListener(listener);
        mIvCustomService.setOnClickListener(listener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so artisans start at position 1; a tap on position 3
                // opens mArtisanList.get(2).
                if (position != 0) {
                    Artisan item = mArtisanList.get(position - 1);
                    SelectTeapotActivity.intoActivity(TeapotArtisanListActivity.this, item.getCraftsmanId(), item.getCraftsmanName());
                }
            }
        });
    }

    @Override
    protected void doOtherEvents() {
        JSONObject object = new JSONObject();
        try {
            object.put("sellerId", mSellerId);
            // MyHandler receives the reply; netStart shows the loading dialog and netFinish
            // removes it.
            AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/custom?methods=getRedwareMain",
                    object.toString(), new MyHandler(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and holds the activity only through a SoftReference, so a pending request does not
     * keep a closed screen strongly reachable; each callback does nothing once the reference is
     * cleared.
     */
    private static class MyHandler extends NetHandler {

        private SoftReference<TeapotArtisanListActivity> actRef;

        public MyHandler(TeapotArtisanListActivity act) {
            this.actRef = new SoftReference<>(act);
        }

        @Override
        public void netNull() {
            if (actRef.get() != null) {
                actRef.get().showToast(R.string.no_net);
            }
        }

        @Override
        public void netStart() {
            if (actRef.get() != null) {
                actRef.get().showProgressDialog(R.string.is_loading);
            }
        }

        @Override
        public void netSuccess(Message msg) {
            // The activity is read into a local once, so it cannot be cleared between the null
            // check and its uses below.
            TeapotArtisanListActivity act = actRef.get();
            if (act != null) {
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // Only a "GOOD" code is parsed as data; potList and craftsmanList are read as
                    // JSON text and turned into lists by Gson. Any other code shows the content
                    // field as the message.
                    if (object.getString("code").equals("GOOD")) {
                        object = object.getJSONObject("content");
                        Gson gson = new Gson();
                        Type teaType = new TypeToken<List<TeapotType>>(){} .getType();
                        List<TeapotType> teapotList = gson.fromJson(object.getString("potList"), teaType);
                        Type artisanType = new TypeToken<List<Artisan>>(){} .getType();
                        List<Artisan> artisanList = gson.fromJson(object.getString("craftsmanList"), artisanType);
                        act.setList(teapotList, artisanList);
                    } else {
                        act.showToast(object.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    act.showToast(R.string.data_parse_error);
                }
            }
        }

        @Override
        public void netFailure() {
            if (actRef.get() != null) {
                actRef.get().showToast(R.string.unknown_error);
            }
        }

        @Override
        public void netFinish() {
            if (actRef.get() != null) {
                actRef.get().removeProgressDialog();
            }
        }
    }

    /**
     * Adds to the lists already held by the adapters, then notifies each adapter so the grid and
     * the list redraw.
     */
    private void setList(List<TeapotType> teapots, List<Artisan> artisans) {
        mTeapotList.addAll(teapots);
        mTeapotAdapter.notifyDataSetChanged();
        mArtisanList.addAll(artisans);
        mArtisanAdapter.notifyDataSetChanged();
    }
}
