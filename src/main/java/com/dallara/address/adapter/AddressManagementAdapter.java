/*
 * Renders each AddressDetail in the list shared with AddressManagementActivity and handles the
 * per-row set-default, edit and delete buttons. Rows are recycled through a Holder whose single
 * click listener reads the holder's current item, so a reused row acts on the address it now
 * shows. Delete asks for confirmation, posts the id and account phone to the server, and on
 * success removes the item from the shared list and lets DefaultAddressHelper adjust the default
 * before redrawing. The default mark compares each item's id with the receiver id stored in
 * PrefersConfig.
 */
package com.dallara.address.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.address.activity.AddressEditActivity;
import com.dallara.address.activity.AddressManagementActivity;
import com.dallara.address.entity.AddressDetail;
import com.dallara.address.util.DefaultAddressHelper;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.OnClickUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮寄地址管理适配器
 *
 */
public class AddressManagementAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 加载xml
	private ArrayList<AddressDetail> mList;
	private BaseActivity mActivity;
	private int selectType;

	/**
	 * Bounds are set once in the constructor because setCompoundDrawables shows a drawable only at
	 * the bounds already set on it.
	 */
	private Drawable unCheckedDrawable;
	private Drawable checkedDrawable;
	
	/**
	 * The list is kept by reference, so changes the activity makes appear after
	 * notifyDataSetChanged.
	 */
	public AddressManagementAdapter(BaseActivity context,ArrayList<AddressDetail> list,int type) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		this.mActivity = context;
		this.selectType = type;
		// 设定勾选图标位置
		checkedDrawable = context.getResources().getDrawable(R.drawable.xuanzhong2x);
		if (null != checkedDrawable) {
			checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(),checkedDrawable.getMinimumHeight());
		}
		// 设定未勾选图标位置
		unCheckedDrawable = context.getResources().getDrawable(R.drawable.weixuanzhong2x);
		if (null != unCheckedDrawable) {
			unCheckedDrawable.setBounds(0, 0, unCheckedDrawable.getMinimumWidth(),unCheckedDrawable.getMinimumHeight());
		}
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
		// Positions double as ids, so an id shifts when an earlier row is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflates and looks up the six text views only for a new row; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address_management, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_set_default = (TextView) convertView.findViewById(R.id.tv_set_default);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		AddressDetail item = mList.get(position);
		holder.tv_name.setText(item.getRecvPersonName());
		holder.tv_tel.setText(item.getRecvPhoneNum());
		holder.tv_address.setText(item.getRecvAddress());

		// 是否为默认地址
		if (item.getId().equals(PrefersConfig.getInstance().getDefaultReceiverId())) {
			holder.tv_set_default.setCompoundDrawables(checkedDrawable, null, null, null);
		} else {
			holder.tv_set_default.setCompoundDrawables(unCheckedDrawable, null, null, null);
		}
		
		// Must run on every bind, since a recycled row's holder still points at the item it showed
		// before.
		holder.refreshListenerTarget(item);
		return convertView;
	}

	/**
	 * 删除提示
	 */
	private void showDeleteAlert(final AddressDetail info) {
		// Cancel passes a null listener, which only dismisses the dialog.
		new AlertDialog.Builder(mActivity).setMessage("确定删除地址吗？")
		 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	 deleteAddress(info);
		     }
		  }).setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * 删除地址
	 */
	private void deleteAddress(final AddressDetail info) {
		NetHandler handler = new NetHandler(){
			@Override
			public void netNull() {
				mActivity.showToast(R.string.no_net);
			}

			@Override
			public void netStart() {
				mActivity.showProgressDialog(R.string.is_submitting);
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					if ("GOOD".equals(jObject.getString("code"))) {
						mActivity.showToast("删除成功");
						// Removes the instance the row was bound to, then passes the removed id to
						// the helper so it can react if that address was the default.
						mList.remove(info);
						// 刷新
						DefaultAddressHelper.refreshDefaultForDelete(info.getId(), mList);
						notifyDataSetChanged();
					} else {
						mActivity.showToast(jObject.getString("content"));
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
				mActivity.removeProgressDialog();
			}
		};
		
		//参数
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", info.getId());
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/address_manage?methods=addressDelete", jObject.toString(), handler);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}					
	}

	/**
	 * Caches a row's views, the item it currently shows and the one listener shared by its three
	 * buttons.
	 */
	class Holder {
		TextView tv_name, tv_tel, tv_address;
		TextView tv_set_default, tv_delete, tv_edit;

		AddressDetail info;
		View.OnClickListener listener;

		void refreshListenerTarget(final AddressDetail item) {
			info = item;
			// The listener is created and attached once per holder; later binds only swap info,
			// which the listener reads through Holder.this at click time instead of the first
			// captured item.
			if (listener == null) {
				listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!OnClickUtil.isTooFast()){
							switch (v.getId()) {
							case R.id.tv_set_default:
								//[友盟统计]
								MobclickAgent.onEvent(mActivity, "address_default");
								// 改为默认地址
								DefaultAddressHelper.setDefault(Holder.this.info);
								notifyDataSetChanged();
								break;
							case R.id.tv_edit:
								// 编辑
								// [友盟统计]
								MobclickAgent.onEvent(mActivity, "address_edit_in");
								Intent editIntent = new Intent(mActivity, AddressEditActivity.class);
								editIntent.putExtra("selectType", selectType);
								editIntent.putExtra("addressInfo", Holder.this.info);
								mActivity.startActivityForResult(editIntent, AddressManagementActivity.REQUEST_CODE_FOR_EDIT);
								// Selection modes 1 to 8 close the list once the edit screen
								// opens, matching the activity's add button.
								if(selectType == 1 || selectType == 2 
										|| selectType == 3 || selectType == 4
										|| selectType == 5 || selectType == 6
										|| selectType == 7 || selectType == 8){
									mActivity.finish();
								}								
								break;
							case R.id.tv_delete:
								// 删除
								// [友盟统计]
								MobclickAgent.onEvent(mActivity, "address_delete");
								// Deletion happens only after the dialog's confirm button.
								showDeleteAlert(Holder.this.info);
								break;
							default:
								break;
							}
						}
					}
				};

				tv_set_default.setOnClickListener(listener);
				tv_edit.setOnClickListener(listener);
				tv_delete.setOnClickListener(listener);
			}
		}
	}
}
