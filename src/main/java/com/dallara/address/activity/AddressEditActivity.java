/*
 * Shows an existing recipient passed in the intent and lets the user change name, phone, area and
 * detail address. It posts the whole object as JSON to the address service's edit method and, on
 * success, hands the edited recipient back to the screen that opened it. mAddress arrives as the
 * addressInfo parcelable and is shown in setViews. The area picker and the save click update it,
 * and editAddress serializes it. The picker needs AreaHolder.AREAS, so the first area click may
 * download that data first. The response code chooses between finishing and showing the server's
 * message, and selectType chooses which caller receives the recipient.
 */
package com.dallara.address.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norveren.activity.R;
import com.dallara.activity.CartOrderActivity;
import com.dallara.activity.DirectOrderActivity;
import com.dallara.activity.ExchangeActivity;
import com.dallara.activity.PlaceOrderActivity;
import com.dallara.activity.TeaGiftTakeActivity;
import com.dallara.address.entity.AddressDetail;
import com.dallara.address.util.AreaHolder;
import com.dallara.address.util.DefaultAddressHelper;
import com.dallara.address.widget.AddressPicker;
import com.dallara.base.BaseActivity;
import com.dallara.diy.activity.DiyPlaceOrderActivity;
import com.dallara.diy_teapot.activity.TeapotPlaceOrderActivity;
import com.dallara.entity.eventbusEntity.EventMessage;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.MyActivityManager;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.OnClickUtil;
import com.dallara.util.StrUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends BaseActivity{

	private RelativeLayout iv_back;
	private TextView tv_title;
	private EditText et_name;
	private EditText et_tel;
	private TextView tv_belong_area;
	private EditText et_address;
	private TextView tv_save;
	
	/**
	 * Comes from the intent rather than being created here, so whatever it arrived with, including
	 * the id used for selectType 2, is sent back in the request except the fields this screen
	 * overwrites.
	 */
	private AddressDetail mAddress;
	
	@Override
	protected int findContentView() {
		return R.layout.activity_change_address;
	}

	@Override
	protected void findViews() {
		iv_back = (RelativeLayout)findAndCastView(R.id.myAddress_btn__back);
		tv_title=(TextView)findAndCastView(R.id.myAddress_txt_title);
		et_name = (EditText)findAndCastView(R.id.myAddress_et_name);
		et_tel = (EditText)findAndCastView(R.id.myAddress_et_tel);
		tv_belong_area = (TextView)findAndCastView(R.id.tv_belong_area);
		et_address = (EditText)findAndCastView(R.id.myAddress_et_address);
		tv_save = (TextView)findAndCastView(R.id.myAddress_tv_save);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.txt_addressEdit_title));

		//获取编辑收件人信息并显示到编辑界面
		mAddress = (AddressDetail)getIntent().getParcelableExtra("addressInfo");
		// phoneNum is set to the account phone. It is separate from recvPhoneNum, the recipient's
		// own number shown in et_tel.
		mAddress.setPhoneNum(PrefersConfig.getInstance().getAccountPhone());
		et_name.setText(mAddress.getRecvPersonName());
		et_tel.setText(mAddress.getRecvPhoneNum());
		// The area shows getAddressPre from the incoming record, so it starts filled; choosing a
		// new area through the picker replaces this text.
		tv_belong_area.setText(mAddress.getAddressPre());
		et_address.setText(mAddress.getDetailAddress());
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Returns before any action when OnClickUtil.isTooFast reports true, so taps it
				// rejects cannot start a second edit request.
				if(OnClickUtil.isTooFast()) return;
				switch(v.getId()){
					case R.id.myAddress_btn__back:
						finish();
						break;
					case R.id.tv_belong_area:
						// While AreaHolder.AREAS is null, the popup opens only from the download's
						// onSuccess callback; otherwise it opens at once.
						if(AreaHolder.AREAS == null){
							AreaHolder.downloadArea(AddressEditActivity.this, new AreaHolder.LoadSuccessListener() {
								@Override
								public void onSuccess() {
									showAddressSelectWindow();
								}
							});
						}else{
							showAddressSelectWindow();
						}
						break;
					case R.id.myAddress_tv_save:
						MobclickAgent.onEvent(AddressEditActivity.this, "addrss_edit_save");

						// Name, phone and detail address are checked in that order. The first
						// empty one shows its toast and returns without sending a request.
						String name = et_name.getText().toString().trim();
				    	if(TextUtils.isEmpty(name)){
				    		showToast(R.string.txt_address_emptyName);
				    		return;
				    	}
				    	String tel = et_tel.getText().toString().trim();
				    	if(TextUtils.isEmpty(tel)){
				    		showToast(R.string.txt_address_emptyTel);
				    		return;
				    	}
				    	
				    	
				    	String address = et_address.getText().toString().trim();
				    	if(TextUtils.isEmpty(address)){
				    		showToast(R.string.txt_address_emptyAddr);
				    		return;
				    	}
				    	
				    	// mAddress gets no area value here; area changes reach it only through
				    	// cityPicker.setAddressInfo in the picker's submit handler.
				    	mAddress.setRecvPersonName(name);
				    	mAddress.setRecvPhoneNum(tel);
				    	mAddress.setDetailAddress(address);
				    	editAddress();
				    	
						break;
				}
			}
		};
		
		iv_back.setOnClickListener(listener);
		tv_save.setOnClickListener(listener);
		tv_belong_area.setOnClickListener(listener);
		et_address.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//地址为只能包含中文、英文、数字以及特定的特殊字符，如果存在其他字符，则自动过滤掉
				if(StrUtil.addressHasIllegalChar(s.toString())){
					et_address.setText(StrUtil.formatReceiverAddress(s.toString()));
					et_address.setSelection(et_address.getText().length());
				}
			}
		});
	}
	
	@Override
	protected void doOtherEvents() {
		
	}
	
	/**
	 * 编辑收件人信息
	 */
	private void editAddress(){
		// netStart shows the progress dialog and netFinish removes it. netNull and netFailure only
		// show a toast and keep the screen open.
		NetHandler handler = new NetHandler(){

			@Override
			public void netNull() {
				showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					// On success, content is not read; it is used only as the message to show when
					// code is not GOOD. A body that cannot be parsed, or a missing key, ends in
					// the JSONException handler.
					JSONObject jObject = new JSONObject((String)msg.obj);
					String resultCode = jObject.getString("code");
					if("GOOD".equals(resultCode)){
						showToast(R.string.submit_success);
						//刷新默认地址
						DefaultAddressHelper.refreshDefaultForEdit(mAddress);

						// selectType defaults to 0. Values 1 to 7 call a setter on the matching
						// live screen found through MyActivityManager, 8 posts an EventMessage on
						// the EventBus, and any other value only sets RESULT_OK. For example,
						// selectType 2 sends mAddress.getId() plus name, phone and address to
						// PlaceOrderActivity.setReceiver.
						int selectType = getIntent().getIntExtra("selectType", 0);
						if(selectType == 1){			//积分商城选取收件人信息
							Activity act = MyActivityManager.getInstance().getActivity(ExchangeActivity.class);
							// If the target screen is not found, nothing is handed back, but
							// finish still runs below.
							if(act != null){
								((ExchangeActivity)act).setReceiver(mAddress.getRecvPersonName(),
										mAddress.getRecvPhoneNum(), mAddress.getRecvAddress());
							}
						}else if(selectType == 2){		//立即购买选取收件人信息
							Activity act = MyActivityManager.getInstance().getActivity(PlaceOrderActivity.class);
							if(act != null){
								((PlaceOrderActivity)act).setReceiver(mAddress.getId(), mAddress.getRecvPersonName(),
										mAddress.getRecvPhoneNum(), mAddress.getRecvAddress());
							}
						}else if(selectType == 3){		//领取新茶义送选取收件人信息
							Activity act = MyActivityManager.getInstance().getActivity(TeaGiftTakeActivity.class);
							if(act != null){
								((TeaGiftTakeActivity)act).setAddress(mAddress.getRecvPersonName(), 
										mAddress.getRecvPhoneNum(), mAddress.getRecvAddress());
							}
						}else if(selectType==4){        //DIY下单选择收件人信息
							Activity diyActivity=MyActivityManager.getInstance().getActivity(DiyPlaceOrderActivity.class);
							if(diyActivity!=null){
								((DiyPlaceOrderActivity) diyActivity).setReceiver(mAddress.getRecvPersonName(),
										mAddress.getRecvPhoneNum(),mAddress.getRecvAddress());
							}
						}else if(selectType==5){     //个性化茶壶选择收件人信息
							Activity teapotActivity=MyActivityManager.getInstance().getActivity(TeapotPlaceOrderActivity.class);
							if(teapotActivity!=null){
								((TeapotPlaceOrderActivity) teapotActivity).setReceiver(mAddress.getRecvPersonName(),
										mAddress.getRecvPhoneNum(),mAddress.getRecvAddress());
							}
						}else if(selectType == 6){		//直接购买
							Activity act = MyActivityManager.getInstance().getActivity(DirectOrderActivity.class);
							if(act != null){
								((DirectOrderActivity)act).setReceiver(mAddress.getRecvPersonName(),
										mAddress.getRecvPhoneNum(), mAddress.getRecvAddress());
							}
						}else if(selectType == 7){		//购物车
							Activity act = MyActivityManager.getInstance().getActivity(CartOrderActivity.class);
							if(act != null){
								((CartOrderActivity)act).setReceiver(mAddress.getRecvPersonName(),
										mAddress.getRecvPhoneNum(), mAddress.getRecvAddress());
							}
						}else if(selectType==8){		//收件人选择回传到样品报名
							EventBus.getDefault().post(new EventMessage("样品报名",
									mAddress.getRecvPersonName(),mAddress.getRecvPhoneNum(),mAddress.getRecvAddress()));
						}else{
							setResult(RESULT_OK);
						}
						finish();
					}else{
						showToast(jObject.getString("content"));
					}
				} catch (JSONException e) {
					showToast(R.string.data_parse_error);
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				showToast(R.string.unknown_error);
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

		};

		// The request body is the whole mAddress serialized by Gson as AddressDetail, posted to
		// the addressEdit method of the address service.
		AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/address_manage?methods=addressEdit",
				new Gson().toJson(mAddress, AddressDetail.class), handler);
	}

	/**
	 * 显示地址选择窗口
	 */
	private void showAddressSelectWindow(){
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_address_select, null);
		final AddressPicker cityPicker = (AddressPicker)dialogView.findViewById(R.id.dialogAddress_cityPicker);
		final Button btnSubmit = (Button)dialogView.findViewById(R.id.dialogAddress_btn_submit);

		final PopupWindow popupWindow = new PopupWindow(dialogView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// The background drawable, together with focusable and outside-touchable, lets a touch
		// outside or the back key dismiss the popup on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// tv_save supplies only the window to attach to; Gravity.BOTTOM places the full-width
		// popup at that window's bottom.
		popupWindow.showAtLocation(tv_save, Gravity.BOTTOM, 0, 0);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the prefilled area text with the picker's selection and passes mAddress
				// to the picker before closing. Dismissing without submit keeps the old area.
				tv_belong_area.setText(cityPicker.getSelectedAddress());
				cityPicker.setAddressInfo(mAddress);
				popupWindow.dismiss();
			}
		});
	}
}
