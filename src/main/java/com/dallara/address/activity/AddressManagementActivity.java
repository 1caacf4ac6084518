/*
 * Shows the signed-in account's postal addresses in a pull-to-refresh list and, when opened with a
 * selectType from 1 to 8, lets the user pick one. On start the header refresh is triggered, which
 * fetches the list by posting the account phone number, and a successful reply replaces the shared
 * mList that the adapter renders. Returning OK from the add or edit screen triggers another
 * refresh. If the first fetch yields no addresses, one request to another method checks for
 * earlier address data and only toggles the empty-tip image.
 */
package com.dallara.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.address.adapter.AddressManagementAdapter;
import com.dallara.address.entity.AddressDetail;
import com.dallara.address.util.DefaultAddressHelper;
import com.dallara.base.BaseActivity;
import com.dallara.entity.eventbusEntity.EventMessage;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.OnClickUtil;
import com.dallara.widget.pullrefreshview.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理页
 */
public class AddressManagementActivity extends BaseActivity {
	
	/**
	 * Request code the adapter's edit button uses; onActivityResult refreshes the list when it
	 * comes back with RESULT_OK.
	 */
	public static final int REQUEST_CODE_FOR_EDIT = 2000;
	
	/**
	 * Request code for the add screen, handled the same way as the edit code.
	 */
	public static final int REQUEST_CODE_FOR_ADD = 2001;

	// 地址列表
	private ArrayList<AddressDetail> mList;
	// 适配器
	private AddressManagementAdapter mAdapter;

	private RelativeLayout iv_back;
	private TextView tv_add_address;
	private AbPullToRefreshView pull_view;
	private ListView listview;
	//显示是否有旧地址数据
	private ImageView mIvEmptyTip;
	//是否已经请求了旧的地址数据
	private boolean mAlreadyOldRequest;
	
	/**
	 * Read from the launching intent; 0, the default, means plain management, while 1 to 8 make
	 * item taps return a choice and make add or edit close this screen.
	 */
	private int selectType;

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
		mIvEmptyTip = (ImageView) findAndCastView(R.id.iv_empty_tip);
	}
	
	@Override
	protected void setViews(Bundle savedInstanceState) {
		pull_view.setLoadMoreEnable(false);
		// Must be read before the adapter is built, because the adapter keeps this value for its
		// edit intents.
		selectType = getIntent().getIntExtra("selectType", 0);
		mList = new ArrayList<AddressDetail>();
		// The adapter holds this same list instance, so later clear and addAll calls only need
		// notifyDataSetChanged to show.
		mAdapter = new AddressManagementAdapter((BaseActivity)AddressManagementActivity.this,mList,selectType);
		listview.setAdapter(mAdapter);
	}
	
	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that OnClickUtil reports as too fast are dropped, so one double tap
				// cannot open the add screen twice.
				if(!OnClickUtil.isTooFast()){
					switch (v.getId()) {
					case R.id.addressList_btn__back:
						// 返回
						finish();
						break;
					case R.id.addressList_btn_add:
						// [友盟统计]
						MobclickAgent.onEvent(AddressManagementActivity.this, "address_add_in");
						Intent intent = new Intent(AddressManagementActivity.this, AddressAddActivity.class);
						intent.putExtra("selectType", selectType);
						startActivityForResult(intent, REQUEST_CODE_FOR_ADD);
						if(selectType == 1 || selectType == 2 
								|| selectType == 3 || selectType == 4
								|| selectType == 5 || selectType == 6
								|| selectType == 7 || selectType == 8){
							finish();
						}						
						break;
					default:
						break;
					}
				}
			}
		};

		iv_back.setOnClickListener(listener);
		tv_add_address.setOnClickListener(listener);
		pull_view.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						getAddressList();
					}
				});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With selectType 0 or any value above 8 a tap does nothing; editing then goes
				// through the row's own buttons.
				AddressDetail info = mList.get(position);
				if(selectType == 1 || selectType == 2 || selectType == 3
						|| selectType == 4 || selectType == 5 || selectType == 6	
						|| selectType == 7 || selectType == 8){
					// Type 8 hands the chosen address to subscribers over EventBus instead of a
					// result intent; other selection types return id, name, phone and address
					// extras with RESULT_OK.
					if(selectType == 8){
						//样品报名
						EventBus.getDefault().post(new EventMessage("样品报名", info.getRecvPersonName(),info.getRecvPhoneNum(),info.getRecvAddress()));						
					}else{
						Intent intent = new Intent();
						intent.putExtra("receiverId", info.getId());
						intent.putExtra("receiverName", info.getRecvPersonName());
						intent.putExtra("receiverTel", info.getRecvPhoneNum());
						intent.putExtra("receiverAddress", info.getRecvAddress());
						setResult(RESULT_OK, intent);
					}					
					finish();
				}
								
			}
		});
	}
	
	@Override
	protected void doOtherEvents() {
		// Starts the header refresh, which in turn calls getAddressList through the header
		// listener set above.
		pull_view.headerRefreshing();
	}
	

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (RESULT_OK == arg1 && (arg0 == REQUEST_CODE_FOR_ADD || arg0 == REQUEST_CODE_FOR_EDIT)) {
			pull_view.headerRefreshing();
		}
	}

	/**
	 * 获取地址列表
	 */
	private void getAddressList() {
		// Every callback ends the header refresh so the pull view does not stay spinning.
		NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				pull_view.onHeaderRefreshFinish();
				showToast(R.string.no_net);
			}

			@Override
			public void netFailure() {
				pull_view.onHeaderRefreshFinish();
				showToast(R.string.unknown_error);
			}

			@Override
			public void netSuccess(Message msg) {
				pull_view.onHeaderRefreshFinish();
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if ("GOOD".equals(jObject.getString("code"))) {
						Type type = new TypeToken<List<AddressDetail>>() {
						}.getType();
						List<AddressDetail> tmpList = new Gson().fromJson(jObject.getString("content"), type);
						// For example, an empty content array on the first refresh fires
						// getOldList and returns here; later empty replies fall through and clear
						// the list.
						if (tmpList == null || tmpList.isEmpty()) {
							showToast("您没有地址信息");
							if (!mAlreadyOldRequest) {
								mAlreadyOldRequest = true;
								getOldList();
								return;
							}
						} else {							
							mIvEmptyTip.setVisibility(View.INVISIBLE);							
						}						
						// Replaces rather than appends, so repeated refreshes never duplicate
						// rows.
						mList.clear();
						if (tmpList != null) {
							mList.addAll(tmpList);
						}
						// Runs after the list is filled and before the redraw, so the adapter's
						// default marks reflect whatever the helper does.
						DefaultAddressHelper.syncDefault(mList);
						mAdapter.notifyDataSetChanged();
					} else {
						showToast(jObject.getString("content"));
					}
				} catch (JSONException e) {
					pull_view.onHeaderRefreshFinish();
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}
		};

		try {
			JSONObject jObject = new JSONObject();
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			// The body is a JSON object holding only the account phone; the reply must carry a
			// code string, GOOD on success, and a content field that is either the address array
			// or an error message.
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/address_manage?methods=addressList", jObject.toString(),handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 获取旧的地址列表
	 */
	private void getOldList() {
		// Only success is handled; with no network or a failure the screen stays as the first
		// handler left it, with its refresh already ended.
		NetHandler handler = new NetHandler() {
			
			@Override
			public void netSuccess(Message msg) {
				pull_view.onHeaderRefreshFinish();
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if ("GOOD".equals(jObject.getString("code"))) {
						Type type = new TypeToken<List<AddressDetail>>() {
						}.getType();
						List<AddressDetail> tmpList = new Gson().fromJson(jObject.getString("content"), type);						
						// Old data is never added to the list; its presence only makes the empty
						// tip visible.
						if (tmpList != null && !tmpList.isEmpty()) {
							mIvEmptyTip.setVisibility(View.VISIBLE);
						}						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/address_manage?methods=list", jObject.toString(),handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
