/*
 * Lists tea parties in pages of 20 fetched by POST, under a header block that shows a description
 * passed in as the "desc" extra. A pull-down refresh sets the offset beginId to 0 and a pull-up
 * load sets it to the current list size; getMeetList sends that offset with the page size, and the
 * shared NetHandler then replaces or extends mList, which TeaMeetAdapter displays. Tapping a row
 * opens TeaWebDetailActivity with a page address built from that row's seller and activity ids,
 * and the right title button opens MyEventActivity after a login check.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.TeaMeetAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.TeaMeetListInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.IntentUtils;
import com.dallara.util.LoginChecker;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaMeetListActivity extends BaseActivity{

    private TextView back;
    private TextView title;
    private TextView tvRight;
    private ListView lv;
    private AbPullToRefreshView pullView;
    /**
     * Handed to TeaMeetAdapter in doOtherEvents and later changed in place by the handler, which
     * then calls notifyDataSetChanged.
     */
    private List<TeaMeetListInfo> mList = new ArrayList<>();
    private TeaMeetAdapter adapter;
    /**
     * Offset of the next page to request; 0 means the first page and also tells netSuccess to
     * clear mList before adding the reply.
     */
    private int beginId;
    private String desc;
    private View headView;
    private TextView headTitle;
    private TextView headDesc;

    @Override
    protected int findContentView() {
        return R.layout.activity_teameetlist;
    }

    @Override
    protected void findViews() {
        back = (TextView) findAndCastView(R.id.back);
        tvRight = (TextView) findAndCastView(R.id.tv_right);
        title = (TextView) findAndCastView(R.id.title);
        lv = (ListView) findAndCastView(R.id.list_view);
        pullView = (AbPullToRefreshView) findAndCastView(R.id.pull_view);
    }

    @Override
    protected void setViews(Bundle savedInstanceState) {
        tvRight.setText("我的活动");
        title.setText("茶话会");
    }

    @Override
    protected void registerListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is opened here when loginCheck returns false.
                if (LoginChecker.loginCheck(TeaMeetListActivity.this))
                    IntentUtils.to(TeaMeetListActivity.this, MyEventActivity.class);
            }
        });
        pullView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                beginId = 0;
                getMeetList();
            }
        });
        pullView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // The offset equals the number of rows already loaded: with 20 rows shown, the
                // next request sends beginId 20 with count 20, and an empty list sends 0.
                if (mList.isEmpty()){
                    beginId = 0;
                }else {
                    beginId = mList.size();
                }
                getMeetList();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position>0){
                    // The header added in doOtherEvents takes position 0, so one is subtracted to
                    // index mList: tapping position 3 reads mList.get(2).
                    Bundle bundle = new Bundle();
                    bundle.putString("url","http://picture.teahouse.example/chashangtong/tea_party/index.html?sellerId="
                            +mList.get(position-1).getSellerId()
                            +"&activityId="+mList.get(position-1).getActivityId()
                            +"&type=100&phoneNum="+ PrefersConfig.getInstance().getAccountPhone());
                    bundle.putString("inType", "meet");
                    IntentUtils.to(TeaMeetListActivity.this,TeaWebDetailActivity.class,bundle);
                }
            }
        });
    }

    @Override
    protected void doOtherEvents() {

        // desc may be missing; TextUtils.isEmpty treats null and "" alike, and either case hides
        // both header texts.
        desc = getIntent().getStringExtra("desc");
        headView = LayoutInflater.from(this).inflate(R.layout.item_meet_head,lv,false);
        headTitle = (TextView) headView.findViewById(R.id.tv_head);
        headDesc = (TextView) headView.findViewById(R.id.tv_head_desc);
        headTitle.setText("【茶话会说明】");
        if (TextUtils.isEmpty(desc)){
            headTitle.setVisibility(View.GONE);
            headDesc.setVisibility(View.GONE);
        }else {
            headTitle.setVisibility(View.VISIBLE);
            headDesc.setVisibility(View.VISIBLE);
            headDesc.setText(desc);
        }
        // Added before setAdapter, which older Android versions require for header views to
        // appear.
        lv.addHeaderView(headView);
        adapter = new TeaMeetAdapter(mList,this);
        lv.setAdapter(adapter);
        // On first entry with no rows, asks the pull view to begin a header refresh.
        if (mList.isEmpty())
            pullView.headerRefreshing();
    }

    /**
     * Callbacks for getMeetList; isRefreshing tells a header refresh from a footer load so that
     * the matching indicator is closed.
     */
    private NetHandler handler = new NetHandler() {
        @Override
        public void netNull() {
            if (pullView.isRefreshing())
                pullView.onHeaderRefreshFinish();
            else
                pullView.onFooterLoadFinish();
            showToast(R.string.no_net);
        }

        @Override
        public void netSuccess(Message msg) {
            try {
                JSONObject jObject = new JSONObject((String)msg.obj);
                // Only a "GOOD" code is parsed as a list; any other code shows the content field
                // as a toast, and a JSON error is only logged, leaving mList unchanged.
                if (jObject.getString("code").equals("GOOD")){
                    Type type = new TypeToken<List<TeaMeetListInfo>>(){}.getType();
                    List<TeaMeetListInfo> list = new Gson().fromJson(jObject.getString("content"),type);
                    // A reply to a first-page request replaces the rows even when the page comes
                    // back empty or null, while replies for later offsets only append.
                    if (beginId==0){
                        mList.clear();
                    }
                    if (list!=null&&list.size()>0)
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    showToast(jObject.getString("content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void netFailure() {
            showToast(R.string.unknown_error);
        }

        @Override
        public void netFinish() {
            if (pullView.isRefreshing())
                pullView.onHeaderRefreshFinish();
            else
                pullView.onFooterLoadFinish();
        }
    };

    /**
     * Builds the body {"beginId": offset, "count": 20} and posts it; the reply reaches the handler
     * above, whose netSuccess updates mList.
     */
    private void getMeetList(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("beginId",beginId);
            jsonObject.put("count",20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AbHttpTask.getInstance().post2(
                "http://203.0.113.10:54321/service/teabubble/shop_pass_inter?methods=getTeaPartyList",
                jsonObject.toString(),
                handler);
    }

}
