/*
 * Shows a list of delivery addresses, each row with a select marker, a default marker, and edit
 * and delete buttons, and keeps the default receiver stored in PrefersConfig in step with the
 * list. A non-null selectId at construction turns on select mode for the adapter's whole life.
 * Each row's Holder owns one click listener that reads the Holder's current item, so taps act on
 * whatever address the recycled row now shows. Deleting goes through a confirm dialog and then an
 * HTTP post. Its success handler updates mList, selectId, the stored default and defaultId before
 * redrawing.
 */
package com.dallara.adapter;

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
import com.dallara.activity.AddressEditActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.AddressInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.OnClickUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagementAdapter extends BaseAdapter {

	private ArrayList<AddressInfo> mList;
	private LayoutInflater mInflater;
	private BaseActivity mActivity;
	/**
	 * Fixed in the constructor; setSelectId changes which id is chosen but never switches the
	 * mode.
	 */
	private boolean isSelectMode;
	private String selectId;
	/**
	 * Cached copy of the stored default receiver id. getView compares rows against this field, not
	 * against PrefersConfig, so after the stored default changes elsewhere it must be refreshed
	 * through setDefaultId.
	 */
	private String defaultId;
	private Drawable checkedDrawable, unCheckedDrawable;
	/**
	 * Last address whose edit button was tapped, kept so getEditOne can return it after the edit
	 * screen closes.
	 */
	private AddressInfo editOne;

	public AddressManagementAdapter(BaseActivity activity, ArrayList<AddressInfo> list, String selectId) {
		mList = list;
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
		this.selectId = selectId;
		isSelectMode = selectId != null;
		this.defaultId = PrefersConfig.getInstance().getDefaultReceiverId();
		// setCompoundDrawables draws with each drawable's own bounds, so both icons get their
		// bounds once here; the same two instances are then shared by every row.
		checkedDrawable = activity.getResources().getDrawable(R.drawable.xuanzhong2x);
		checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
		unCheckedDrawable = activity.getResources().getDrawable(R.drawable.weixuanzhong2x);
		unCheckedDrawable.setBounds(0, 0, unCheckedDrawable.getMinimumWidth(), unCheckedDrawable.getMinimumHeight());
	}
	
	/**
	 * Re-reads the stored default id; rows show it only after a later notifyDataSetChanged.
	 */
	public void setDefaultId() {
		defaultId = PrefersConfig.getInstance().getDefaultReceiverId();
	}
	
	public String getSelectId() {
		return selectId;
	}

	public void setSelectId(String selectId) {
		this.selectId = selectId;
	}
	
	public AddressInfo getEditOne() {
		return editOne;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address_management, parent, false);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_select = (TextView) convertView.findViewById(R.id.tv_select);
			holder.tv_set_default = (TextView) convertView.findViewById(R.id.tv_set_default);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			// Visibility is set only when a row is first inflated, which is enough because select
			// mode never changes after construction.
			if (isSelectMode)
				holder.tv_select.setVisibility(View.VISIBLE);
			else
				holder.tv_select.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AddressInfo item = mList.get(position);
		holder.tv_name.setText(item.getRecvPersonName());
		holder.tv_tel.setText(item.getRecvPhoneNum());
		holder.tv_address.setText(item.getRecvAddress());
		if (isSelectMode) {
			// A null selectId matches no row, so once the selected address is deleted every select
			// marker shows unchecked.
			if (item.getId().equals(selectId))
				holder.tv_select.setCompoundDrawables(checkedDrawable, null, null, null);
			else
				holder.tv_select.setCompoundDrawables(unCheckedDrawable, null, null, null);
		}
		if (item.getId().equals(defaultId))
			holder.tv_set_default.setCompoundDrawables(checkedDrawable, null, null, null);
		else
			holder.tv_set_default.setCompoundDrawables(unCheckedDrawable, null, null, null);
		// Points the row's shared listener at this item; without this a recycled row would act on
		// the address it showed before.
		holder.refreshListenerTarget(item);
		return convertView;
	}

	private void showDeleteAlert(final AddressInfo info) {
		new AlertDialog.Builder(mActivity).setMessage("确定删除地址吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAddress(info);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Posts the address id and the account phone as JSON. Only a response whose code is GOOD
	 * changes local state; any other code shows the server's content text as a toast.
	 */
	private void deleteAddress(final AddressInfo info) {
		NetHandler handler = new NetHandler() {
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
						mList.remove(info);
						// Clearing the selection keeps selectId from naming an address that is no
						// longer in the list.
						if (info.getId().equals(selectId))
							selectId = null;
						PrefersConfig pConfig = PrefersConfig.getInstance();
						// When the deleted address was the default, the first remaining address
						// becomes the new default. For example, deleting default A from [A, B, C]
						// leaves [B, C] and stores B's id, name, phone and address. If nothing is
						// left, the four stored fields are set to empty strings.
						if (info.getId().equals(pConfig.getDefaultReceiverId())) {
							if (mList.isEmpty()) {
								pConfig.setDefaultReceiverId("");
								pConfig.setDefaultReceiverName("");
								pConfig.setDefaultReceiverTel("");
								pConfig.setDefaultReceiverAddress("");
							} else {
								AddressInfo tmp = mList.get(0);
								pConfig.setDefaultReceiverId(tmp.getId());
								pConfig.setDefaultReceiverName(tmp.getRecvPersonName());
								pConfig.setDefaultReceiverTel(tmp.getRecvPhoneNum());
								pConfig.setDefaultReceiverAddress(tmp.getRecvAddress());
								defaultId = tmp.getId();
							}
						}
						notifyDataSetChanged();
					} else
						mActivity.showToast(jObject.getString("content"));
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
				// Dismisses the progress dialog opened in netStart.
				mActivity.removeProgressDialog();
			}

			@Override
			public void netNull() {
				mActivity.showToast(R.string.no_net);
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", info.getId());
			jObject.put("phoneNum", PrefersConfig.getInstance().getAccountPhone());
			AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/address_manage?methods=delete", jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's views together with the address currently bound to that row.
	 */
	class Holder {
		TextView tv_name, tv_tel, tv_address, tv_select, tv_set_default, tv_delete, tv_edit;
		AddressInfo info;
		View.OnClickListener listener;

		void refreshListenerTarget(AddressInfo item) {
			info = item;
			// The listener is built and attached only once per Holder. Later binds only swap info,
			// which the listener reads at click time.
			if (listener == null) {
				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (OnClickUtil.isTooFast())
							return;
						switch (v.getId()) {
						case R.id.tv_select:
							// Only moves the highlight. tv_select is invisible outside select
							// mode, so this case only fires in select mode.
							selectId = info.getId();
							notifyDataSetChanged();
							break;
						// Updates both the cached defaultId used for drawing and the four stored
						// default receiver fields.
						case R.id.tv_set_default:
							defaultId = info.getId();
							notifyDataSetChanged();
							PrefersConfig pConfig = PrefersConfig.getInstance();
							pConfig.setDefaultReceiverId(defaultId);
							pConfig.setDefaultReceiverName(info.getRecvPersonName());
							pConfig.setDefaultReceiverTel(info.getRecvPhoneNum());
							pConfig.setDefaultReceiverAddress(info.getRecvAddress());
							break;
						// In select mode, editing an address also selects it. Request code 2000
						// identifies the result that comes back from the edit screen.
						case R.id.tv_edit:
							editOne = info;
							if (isSelectMode) {
								selectId = info.getId();
								notifyDataSetChanged();
							}
							Intent editIntent = new Intent(mActivity, AddressEditActivity.class);
							editIntent.putExtra("receiverId", info.getId());
							editIntent.putExtra("receiverName", info.getRecvPersonName());
							editIntent.putExtra("receiverTel", info.getRecvPhoneNum());
							editIntent.putExtra("receiverAddress", info.getRecvAddress());
							mActivity.startActivityForResult(editIntent, 2000);
							break;
						// Deletion waits for the dialog's positive button; the negative button
						// only closes the dialog.
						case R.id.tv_delete:
							showDeleteAlert(info);
							break;
						}
					}
				};
				tv_select.setOnClickListener(listener);
				tv_set_default.setOnClickListener(listener);
				tv_edit.setOnClickListener(listener);
				tv_delete.setOnClickListener(listener);
			}
		}
	}
}
