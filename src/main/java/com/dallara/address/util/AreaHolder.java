/*
 * Fetches the whole province, city and district tree from the server and keeps it in one static
 * list. downloadArea posts an empty JSON object, and AreaHandler answers the network callbacks
 * with a toast or a progress dialog. On success it parses the reply; when the code is "GOOD", Gson
 * fills AREAS from the "content" field and the listener is called. The getters index straight into
 * AREAS, so they expect a successful load first.
 */
package com.dallara.address.util;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.address.entity.City;
import com.dallara.address.entity.District;
import com.dallara.address.entity.Province;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaHolder {
	/**
	 * Null until the first successful download, then replaced whole by each later one.
	 */
	public static List<Province> AREAS;

	public static List<Province> getProvince() {
		return AREAS;
	}

	public static List<City> getCity(int provincePos) {
		return AREAS.get(provincePos).getCities();
	}

	/**
	 * Positions are list indexes, not codes, and an index out of range throws.
	 */
	public static List<District> getCouny(int provincePos, int cityPos) {
		return AREAS.get(provincePos).getCities().get(cityPos).getCounties();
	}

	public interface LoadSuccessListener {
		void onSuccess();
	}

	public static void downloadArea(BaseActivity act, LoadSuccessListener listener) {
		AbHttpTask.getInstance().post2("http://203.0.113.10:54321/service/teabubble/address_manage?methods=getZoneInfo",
				(new JSONObject()).toString(), new AreaHandler(act, listener));
	}

	private static class AreaHandler extends NetHandler {
		/**
		 * A soft reference, so the handler does not keep the activity alive by itself. netSuccess
		 * and netFailure skip all UI work once it is cleared.
		 */
		private SoftReference<BaseActivity> actRef;

		private LoadSuccessListener listener;

		public AreaHandler(BaseActivity act, LoadSuccessListener listener) {
			this.actRef = new SoftReference<BaseActivity>(act);
			this.listener = listener;
		}

		@Override
		public void netNull() {
			this.actRef.get().showToast(R.string.no_net);
		}

		@Override
		public void netStart() {
			this.actRef.get().showProgressDialog(R.string.is_loading);
		}

		@Override
		public void netSuccess(Message msg) {
			BaseActivity act = this.actRef.get();
			if (act != null) {
				act.removeProgressDialog();
				try {
					JSONObject response = new JSONObject((String) msg.obj);
					// On any other code, the server's content string is shown as the error text.
					if (response.getString("code").equals("GOOD")) {
						// The anonymous TypeToken subclass keeps the generic List<Province> type,
						// which Gson needs to build typed elements.
						Type listType = new TypeToken<List<Province>>() {
						}.getType();
						Gson gson = new Gson();
						AreaHolder.AREAS = gson.fromJson(response.getString("content"), listType);
						listener.onSuccess();
					} else {
						act.showToast(response.getString("content"));
					}
				} catch (JSONException e) {
					act.removeProgressDialog();
					act.showToast(R.string.load_failure);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void netFailure() {
			BaseActivity act = this.actRef.get();
			if (act != null) {
				act.removeProgressDialog();
				act.showToast(R.string.load_failure);
			}
		}

	}
}
