/*
 * Shows a province list loaded from the server, with a nationwide entry placed first, and returns
 * the chosen area name to the caller as the "Data" extra while also saving it as the default city.
 * findViews must run before setViews, which fills the views it finds and starts queryArea. On
 * success, netSuccess builds listClubArea and calls initListAreaPro, whose ListAdapter fills the
 * shared alphaIndexer and sections. LetterListViewListener reads those two fields to jump the
 * province list and show the overlay letter. The overlay is added to the window in findViews and
 * removed in onDestroy.
 */
package com.dallara.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.adapter.AreaTextListAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ClubArea;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.widget.MyLetterListView;
import com.dallara.widget.MyLetterListView.OnTouchingLetterChangedListener;
import com.dallara.widget.SildingFinishLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAreaActivity extends BaseActivity {
	View back;
	SildingFinishLayout mSildingFinishLayout;
	RelativeLayout sildingFinishLayoutRelative;
	TextView mAllCityTV;
	ImageView mLine;
	// 把已定义好的"mProvinceListView"和"listAdapter"当作全局变量 加以后面方法使用
	ListView mProvinceListView;
	ListView mCityLV;
	BaseAdapter listAdapter;// 省份列表适配器
	AreaTextListAdapter listCityAdapter;// 城市列表适配器
	/**
	 * Province rows: index 0 is the nationwide entry added locally, followed by the server's areas
	 * in server order.
	 */
	List<ClubArea> listClubArea;
	/**
	 * City list of the last clicked province, written by the province click and read by the city
	 * click.
	 */
	List<ClubArea> listClubCity;
	private MyLetterListView letterListView; // a_z 自定义导航栏
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Indexed by province list position, so only positions that start a new letter hold a value.
	 */
	private String[] sections; // 存放存在的汉语拼音首字母
	private Handler handler;
	private OverlayThread overlayThread; // 隐藏首字母视图
	private TextView overlay; // 椭圆形显示字母视图

	@Override
	protected void findViews() { // 控件初始化写到此方法
		back = findViewById(R.id.rl_back);
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		sildingFinishLayoutRelative = (RelativeLayout) findViewById(R.id.sildingFinishLayoutRelative);
		mProvinceListView = (ListView) findViewById(R.id.province_lv);
		mCityLV = (ListView) findViewById(R.id.city_lv);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		// 为右边语言导航条设置监听
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Starts empty so letter touches do nothing until ListAdapter builds the real index for
		// the loaded data.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		initOverlay();
		// A single shared Runnable, so removeCallbacks can cancel the pending hide before a new
		// one is posted.
		overlayThread = new OverlayThread();
		// 设置touch响应控件为城市listview
		mSildingFinishLayout.setTouchView(mCityLV);
		mAllCityTV = (TextView) findViewById(R.id.all_area_tv);
		mLine = (ImageView) findViewById(R.id.line1);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) { // 控件赋值写在此方法
		// Only a "Type" extra of "SelectCity" shows the all-cities row and its divider; any other
		// value, or no extra, hides both.
		if ("SelectCity".equals(getIntent().getStringExtra("Type"))) {
			mAllCityTV.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
		} else {
			mAllCityTV.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}
		// The request is asynchronous, so the province list stays empty until netSuccess runs.
		queryArea();
	}

	@Override
	protected int findContentView() {

		return R.layout.activity_query_area;
	}

	@Override
	protected void registerListeners() { // 控件的点击事件监听写在此方法
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAllCityTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Picking all cities returns that label and stores an empty default city.
				intent.putExtra("Data", "全部城市");
				PrefersConfig.getInstance().setDefaultCity("");
				setResult(RESULT_OK,intent);
				finish();
			}
		});

	}

	@Override
	protected void doOtherEvents() {
		

	}

	void queryArea() {
				
		NetHandler handler = new NetHandler() {
			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
										// Only result "000" builds the list; any other result code
										// leaves the screen unchanged, and malformed JSON shows a
										// parse-error toast.
										if (jObject.getString("result").equals("000")) {
						Type type = new TypeToken<List<ClubArea>>() {
						}.getType();
						List<ClubArea> tmpList = new Gson().fromJson(jObject
								.getString("arealist"), type);
						listClubArea = new ArrayList<ClubArea>();
						// Placed first with letter "#", so position 0 of the province list always
						// means nationwide, and "#" indexes to 0.
						ClubArea firstClubArea=new ClubArea();
						firstClubArea.setFirstLeftter("#");
						firstClubArea.setProvince("全国");
						listClubArea.add(firstClubArea);
						listClubArea.addAll(tmpList);
						// The adapter and click listeners are created only after the data exists,
						// because the adapter indexes listClubArea in its constructor.
						initListAreaPro();
					}
				} catch (JSONException e) {
					showToast("数据解析错误");
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {

			}
		};
		JSONObject jObject = new JSONObject();
		try {
			// The server is asked for areas for the logged-in member.
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			AbHttpTask.getInstance().post(
					"http://www.shop.example:8099/tea/androidClub/getAllClubArea.do",
					jObject.toString(), 
			handler);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	// 初始化省份列表数据
	public void initListAreaPro() {
		listAdapter = new ListAdapter(this, listClubArea);
		mProvinceListView.setAdapter(listAdapter);
		// 设置省份Item的点击监听事件
		mProvinceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the nationwide entry, which has no cities, so it returns that
				// label right away and clears the default city.
				if(position==0){
					Intent intent=new Intent();
					intent.putExtra("Data", "全国");
					PrefersConfig.getInstance().setDefaultCity("");
					setResult(RESULT_OK,intent);
					finish();
				}else{
					// Any other province reveals the city panel and swaps in a new adapter built
					// on that province's city list.
					sildingFinishLayoutRelative.setVisibility(View.VISIBLE);
				listClubCity = null;
				listClubCity = listClubArea.get(position).getListCity();
				listCityAdapter = new AreaTextListAdapter(
						QueryAreaActivity.this, listClubCity);
				mCityLV.setAdapter(listCityAdapter);
				listCityAdapter.notifyDataSetChanged();
				// 设置默认的界面组件偏移位置
				mSildingFinishLayout.scrollOrigin();
				}
				
			}
		});
		mCityLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				// The chosen city is both returned and saved as the default city.
				intent.putExtra("Data", listClubCity.get(position).getCity());
				PrefersConfig.getInstance().setDefaultCity(listClubCity.get(position).getCity());
				setResult(RESULT_OK,intent);
				finish();
			}
		});

	}

	/**
	 * ListView的适配器
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ClubArea> list;

		@SuppressWarnings("unchecked")
		public ListAdapter(Context context, List<ClubArea> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			// Replaces the activity-wide alphaIndexer and sections, so the letter bar always
			// follows the most recently built adapter.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			// A letter is recorded only where it differs from the previous row. For example,
			// letters #, A, A, B give alphaIndexer {#:0, A:1, B:3} and sections [#, A, (unset),
			// B]. The " " used before row 0 makes the first row always count as a start.
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = list.get(i).getFirstLeftter();
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? list.get(i - 1)
						.getFirstLeftter() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getFirstLeftter();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}

			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.area_list_item, parent,
						false);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ClubArea cv = list.get(position);
			holder.name.setText(cv.getProvince());
			// 当前汉语拼音首字母
			String currentStr = cv.getFirstLeftter();
			// 上一个汉语拼音首字母，如果不存在为“ ”
			String previewStr = (position - 1) >= 0 ? list.get(position - 1)
					.getFirstLeftter() : " ";
			// This uses the same run test as the constructor, so the letter header appears only on
			// the first row of each letter group.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
		}

	}

	@SuppressLint("InflateParams")
	private void initOverlay() {
		// The letter overlay is a separate window view that is neither touchable nor focusable, so
		// it never takes touches from the list underneath. It starts invisible.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no province are ignored. A found position always starts a run, so
			// sections[position] holds that letter.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mProvinceListView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling first makes every new touch restart the 1.5-second hide timer.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
		
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onDestroy() {
		// The overlay was added straight to the WindowManager, so it must be removed here. The
		// pending hide is also cancelled before overlay is set to null.
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
		handler.removeCallbacks(overlayThread);
		overlay = null;
		super.onDestroy();
	}
	
}
