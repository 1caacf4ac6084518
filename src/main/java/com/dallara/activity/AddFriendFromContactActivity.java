/*
 * Loads the phone's contact numbers, has the server sort them into friends, registered non-friends
 * and unregistered people, and shows them in a list grouped by the first letter of each name's
 * pinyin. setViews starts an asynchronous contacts query. MyAsyncQueryHandler turns the rows into
 * digit-only numbers and passes them to getAllNumStatus, whose response builds mAllContacts and a
 * ContactStatusAdapter. Each adapter constructor sorts the list it is given in place and rewrites
 * the activity's shared alphaIndexer and sections. The letter bar and the search box therefore
 * both work on whichever list the newest adapter was built from.
 */
package com.dallara.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Contact;
import com.dallara.entity.ContactNumInfo;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.ChineseToPinyinHelper;
import com.dallara.widget.MyLetterListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机联系人方式添加好友
 */
public class AddFriendFromContactActivity extends BaseActivity {
	
	private View back_view; //返回
	
	private SearchView search_view; //搜索框
	
	private ListView contact_lv; //联系人列表
	
	private MyLetterListView letter_view;
	
	/**
	 * A Handler created with no Looper binds to the thread that builds the activity, so
	 * mHideRunnable runs on the UI thread.
	 */
	Handler mHandler= new Handler();
	
	/**
	 * A floating letter bubble that initOverlay adds straight to the WindowManager, outside the
	 * activity layout.
	 */
	private TextView overlay;
	
	/**
	 * Stays null until a successful server reply, so search does nothing before then.
	 */
	private List<ContactNumInfo> mAllContacts;
	
	/**
	 * Rebuilt on every non-empty query and holds the same objects as mAllContacts.
	 */
	private List<ContactNumInfo> mSearchContacts;
	
	private ContactStatusAdapter mAdapter;
	
	/**
	 * Maps an upper-case group letter to the position of the first row in that group. Every
	 * ContactStatusAdapter constructor replaces it, so after a search it indexes the filtered
	 * list.
	 */
	private HashMap<String, Integer> alphaIndexer = null;
	/**
	 * Has the same length as the current list: a group-start position holds its letter and every
	 * other position holds null.
	 */
	private String[] sections;
	
	AsyncQueryHandler mContactQuery;

	@Override
	protected int findContentView() {
		return R.layout.activity_add_friend_from_contact;
	}

	@Override
	protected void findViews() {
		back_view = (View) findAndCastView(R.id.back_view);
		search_view = (SearchView) findAndCastView(R.id.search_view);
		contact_lv = (ListView) findAndCastView(R.id.contact_lv);
		letter_view = (MyLetterListView) findAndCastView(R.id.letter_view);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mContactQuery = new MyAsyncQueryHandler(getContentResolver());
		// Queries the phone data rows, so a contact with two numbers gives two rows.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		// onQueryComplete reads these columns by index, with name at 1 and number at 2, so this
		// order must not change.
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER ,"sort_key"};
		
		// The query runs off the UI thread and onQueryComplete receives the cursor. The token and
		// the cookie are not read there.
		mContactQuery.startQuery(0, null, uri, projection, null, null,"sort_key"
				+" COLLATE LOCALIZED asc"); 
	}

	@Override
	protected void registerListeners() {
		back_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves the default submit handling to SearchView.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				if(mAllContacts != null){
					mSearchContacts = new ArrayList<ContactNumInfo>();
					// A query of only whitespace trims to empty and restores the full list.
					String key = newText.trim();
					if(!key.equals("")){
						for(int i=0; i<mAllContacts.size(); i++){
							// Case-sensitive substring match on the name: the key "an" matches
							// "Zhang".
							int result = mAllContacts.get(i).getAccountName().indexOf(key);
							if(result >= 0){
								mSearchContacts.add(mAllContacts.get(i));
							}
						}
					
						// A new adapter is needed because its constructor re-sorts the rows and
						// rebuilds alphaIndexer for the filtered rows.
						mAdapter = new ContactStatusAdapter(AddFriendFromContactActivity.this, mSearchContacts);
						contact_lv.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}else{
						// Passes mAllContacts itself, so it is sorted in place again.
						mAdapter = new ContactStatusAdapter(AddFriendFromContactActivity.this, mAllContacts);
						contact_lv.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				}
				return false;
			}
		});
		
		//点击字母栏表响应事件
		letter_view.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// A letter with no matching group is ignored.
				if(alphaIndexer  != null && alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					
					contact_lv.setSelection(position); 
					// sections holds a letter at this index, because alphaIndexer and sections are
					// filled at the same index.
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					// Clearing the pending hide first keeps the bubble visible for 1.5 s after the
					// latest touch, not the first one.
					mHandler.removeCallbacks(mHideRunnable);
					mHandler.postDelayed(mHideRunnable, 1500);
				}
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		// The overlay must exist before a letter is touched. onDestroy removes it.
		initOverlay();
	}

	private void getAllNumStatus(List<ContactNumInfo> accountList){
		// netStart and netFinish show and then remove the progress dialog around the request.
		// netNull reports that there is no network.
		NetHandler handler = new NetHandler(){

			@Override
			public void netNull() {
				AddFriendFromContactActivity.this.showToast("请检查网络");
			}

			@Override
			public void netStart() {
				AddFriendFromContactActivity.this.showProgressDialog("正在加载，请稍后");
			}

			@Override
			public void netFinish() {
				AddFriendFromContactActivity.this.removeProgressDialog();
			}

			@Override
			public void netSuccess(Message msg) {
				JSONObject jObject;
				try {
					jObject = new JSONObject((String)msg.obj);
					// Only result "000" replaces the list. Any other code leaves it as it is and
					// gives no message. A missing key throws and shows the load-failure toast.
					if(jObject.getString("result").equals("000")){
						Gson gson = new Gson();
						Type type = new TypeToken<List<ContactNumInfo>>(){}.getType();
						List<ContactNumInfo> noAddList = gson.fromJson(jObject.getString("noAddList"), type );
						List<ContactNumInfo> noRegList = gson.fromJson(jObject.getString("noRegList"), type );
						List<ContactNumInfo> existList = gson.fromJson(jObject.getString("existList"), type );
						int i;
						// The status codes match the branches in getView: "1" means registered but
						// not a friend, "2" means not registered, and "0" means already a friend.
						for(i=0; i<noAddList.size(); i++){
							noAddList.get(i).setStatus("1");
						}
						for(i=0; i<noRegList.size(); i++){
							noRegList.get(i).setStatus("2");
						}
						for(i=0; i<existList.size(); i++){
							existList.get(i).setStatus("0");
						}
						
						// The order of concatenation does not matter, because the adapter re-sorts
						// by sort key.
						mAllContacts = new ArrayList<ContactNumInfo>();
						mAllContacts.addAll(noAddList);
						mAllContacts.addAll(noRegList);
						mAllContacts.addAll(existList);
						mAdapter = new ContactStatusAdapter(AddFriendFromContactActivity.this, mAllContacts);
						contact_lv.setAdapter(mAdapter);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					AddFriendFromContactActivity.this.showToast("数据加载失败");
				}
			}
			
		};
    	
    	// The request body is {memberId, accountList}.
    	JSONObject jObject = new JSONObject();
    	try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());

			Gson gson = new Gson();
			Type type = new TypeToken<List<ContactNumInfo>>(){}.getType();
			
			// The Gson string is parsed back into a JSONArray so it nests as an array rather than
			// as a quoted string.
			JSONArray jArray = new JSONArray(gson.toJson(accountList, type));
    		jObject.put("accountList", jArray);  		
    		
    		// The handler above receives the reply. If building the body throws, the error is only
    		// logged: no request is sent and no toast appears.
    		AbHttpTask.getInstance().post("http://www.backend.example:8099/tea/androidGoodFriend/memberAccountFilter.do", jObject.toString(), handler);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initOverlay() {
		// Inflated with no parent because it becomes its own window.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the bubble never takes input from the list beneath
		// it. TRANSLUCENT allows a see-through background.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	@Override
	protected void onDestroy() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The view was added to the WindowManager by hand, so it must be removed before the
		// activity is gone.
		windowManager.removeView(overlay);
		super.onDestroy();
	}
	
	private Runnable mHideRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Guards runs that happen before initOverlay has set the field.
			if(overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Its constructor does the grouping work. It gives each row a pinyin sort key, sorts the
	 * caller's list in place, relabels keys that sort before letters as "*", moves those rows to
	 * the end, and then fills alphaIndexer and sections.
	 */
	public class ContactStatusAdapter extends BaseAdapter{

		LayoutInflater inflater;
		AddFriendFromContactActivity mActivity;
		
		List<ContactNumInfo> allContactNumInfo;
		
		public ContactStatusAdapter(AddFriendFromContactActivity activity, List<ContactNumInfo> allContactNumInfo){
			mActivity = activity;
			inflater = LayoutInflater.from(activity);
			
			this.allContactNumInfo = allContactNumInfo;
			
			// This sets static helper state, so it must come before any translation.
			ChineseToPinyinHelper.setLegalCharactSet(getCharSet());
			for(int i=0; i<allContactNumInfo.size(); i++){
				// The sort key is the first pinyin reading of the name, lower-cased with Locale.US
				// so that the device locale cannot change the casing.
				allContactNumInfo.get(i).setSort(ChineseToPinyinHelper.translateMulti(allContactNumInfo.get(i).getAccountName())[0].toLowerCase(Locale.US));
			}
			
			Comparator<ContactNumInfo> mComparator = new Comparator<ContactNumInfo>() {

				@Override
				public int compare(ContactNumInfo s1, ContactNumInfo s2) {
					// This is an ordinal compare of lower-case keys, so keys starting with digits
					// or symbols below 'a' come first.
					return s1.getSort().toLowerCase(Locale.US)
							.compareTo(s2.getSort().toLowerCase(Locale.US));
				}
			};
			Collections.sort(allContactNumInfo, mComparator); // 排序
			
			// The list is sorted, so the keys below 'A' sit at the front. Each one becomes "*"
			// until the first key at or after 'A'. For example, "1ab", "#x", "li" becomes "*",
			// "*", "li".
			for (int i = 0; i < allContactNumInfo.size(); i++) {
				String s = allContactNumInfo.get(i).getSort().substring(0, 1);
				if (s.compareTo("A") >= 0 || s.compareTo("a") >= 0) {
					break;
				}else{
					allContactNumInfo.get(i).setSort("*");
				}
			}
			// 将*号移动到最后的数据集合
			int maxIndex = -1;
			// maxIndex ends as the index of the last leading "*". It stays -1 when the first row
			// is not "*" or when every row is "*", and in both cases nothing is moved.
			for (int i = 0; i < allContactNumInfo.size(); i++) {
				String s = allContactNumInfo.get(i).getSort();
				if (!"*".equals(s)) {
					maxIndex = i - 1;
					break;
				}
			}
			if (maxIndex >= 0) {
				// Appends the leading rows to the end, then removes the same number from the
				// front. For example, [*, *, li] becomes [*, *, li, *, *] and then [li, *, *].
				for (int i = 0; i <= maxIndex; i++) {
					allContactNumInfo.add(allContactNumInfo.get(i));
				}
				for (int i = 0; i <= maxIndex; i++) {
					allContactNumInfo.remove(0);
				}
			}
			
			
			int index = allContactNumInfo.size();
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[index];
			
			// A row starts a group when its letter differs from the previous row's. Row 0 is
			// compared against a space. For example, [li, liu, wang, *] gives {L:0, W:2, *:3} and
			// sections [L, null, W, *].
			for (int i = 0; i < index; i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(allContactNumInfo.get(i)
						.getSort());
				// 上个汉语拼音首字母，如果不存在为“ ”
				String previewStr;
				if(i-1 >= 0){
					previewStr = getAlpha(allContactNumInfo.get(i-1).getSort());
				} else {
					previewStr = " ";
				}
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(allContactNumInfo.get(i).getSort());
					alphaIndexer.put(name, i);
					sections[i] = name;// 储存分组首字母
				}
			}
		}
		
		/**
		 * Upper-cased first character of the key. A one-character key such as "*" is returned
		 * upper-cased as it is.
		 */
		private String getAlpha(String str) {
			// 返回大写的首字母
			if (str.length() == 1)
				return str.toUpperCase(Locale.US);
			return str.substring(0, 1).toUpperCase(Locale.US);
		}
		
		/**
		 * Takes the first character of each entry in the resource array. Duplicates collapse in
		 * the set.
		 */
		private Set getCharSet(){
			Set<Character> set = new HashSet<Character>();
			String[] aftherCharsetArray = getResources().getStringArray(
					R.array.vailable_charset);
			for (String s : aftherCharsetArray) {
				set.add(s.charAt(0));
			}
			return set;
		}
		
		@Override
		public int getCount() {
			return allContactNumInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return allContactNumInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A final copy so the click listeners can read the row when they fire.
			final int pos = position;
			ViewHolder holder = null;
			// Inflates only when there is no recycled row. Otherwise it reuses the views cached in
			// the tag.
			if(view == null){
				view = inflater.inflate(R.layout.add_friend_from_contact_list_item, null);
				holder = new ViewHolder();
				holder.nameTV = (TextView) view.findViewById(R.id.name_tv);
				holder.dealBtn = (Button) view.findViewById(R.id.deal_btn);
				holder.alphaTV = (TextView)view.findViewById(R.id.alpha_tv);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			ContactNumInfo info = allContactNumInfo.get(position);
			
			// Uses the same group-start test as the constructor. The header must be set to GONE
			// explicitly, because a recycled row may still show one.
			String currentStr = getAlpha(allContactNumInfo.get(position).getSort());
			//上个汉语拼音首字母，如果不存在为“ ”
			String previewStr;
			if(position-1 >= 0){
				previewStr = getAlpha(allContactNumInfo.get(position-1).getSort());
			} else {
				previewStr = " ";
			}
			if(!previewStr.equals(currentStr)){
				holder.alphaTV.setVisibility(View.VISIBLE);
				holder.alphaTV.setText(currentStr);
			} else {
				holder.alphaTV.setVisibility(View.GONE);
			}
			
			holder.nameTV.setText(info.getAccountName());
			
			// Each status gets its own label, colour and listener. All three listeners open
			// SearchFriendOneNumActivity with the number, name, member id and the status as
			// "Relation".
			if(info.getStatus().equals("1")){
				//非好友，已注册
				holder.dealBtn.setText("添加");
				holder.dealBtn.setTextColor(Color.parseColor("#FFFFFF"));
				holder.dealBtn.setBackgroundColor(Color.parseColor("#F1C40F"));
				holder.dealBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, SearchFriendOneNumActivity.class);
						// Reads the row from the list at click time, through pos.
						intent.putExtra("PhoneNum", allContactNumInfo.get(pos).getMemberAccount());
						intent.putExtra("Name", allContactNumInfo.get(pos).getAccountName());
						intent.putExtra("Relation", "1");
						intent.putExtra("UserMemberId", allContactNumInfo.get(pos).getMemberId());
						mActivity.startActivity(intent);
					}
				});
			}else if(info.getStatus().equals("2")){
				//非好友，未注册
				holder.dealBtn.setText("邀请");
				holder.dealBtn.setTextColor(Color.parseColor("#FFFFFF"));
				holder.dealBtn.setBackgroundColor(Color.parseColor("#3d9ffa"));
				holder.dealBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, SearchFriendOneNumActivity.class);
						intent.putExtra("PhoneNum", allContactNumInfo.get(pos).getMemberAccount());
						intent.putExtra("Name", allContactNumInfo.get(pos).getAccountName());
						intent.putExtra("Relation", "2");
						intent.putExtra("UserMemberId", allContactNumInfo.get(pos).getMemberId());
						mActivity.startActivity(intent);
					}
				});
			}else if(info.getStatus().equals("0")){
				//已经为好友
				holder.dealBtn.setText("已添加");
				holder.dealBtn.setTextColor(Color.parseColor("#FFFFFF"));
				holder.dealBtn.setBackgroundColor(Color.parseColor("#2ECC71"));
				holder.dealBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, SearchFriendOneNumActivity.class);
						intent.putExtra("PhoneNum", allContactNumInfo.get(pos).getMemberAccount());
						intent.putExtra("Name", allContactNumInfo.get(pos).getAccountName());
						intent.putExtra("Relation", "0");
						intent.putExtra("UserMemberId", allContactNumInfo.get(pos).getMemberId());
						mActivity.startActivity(intent);
					}
				});
			}else{
				holder.dealBtn.setText("未知");
			}
			
			return view;
		}
		
		/**
		 * Caches the row's views so getView avoids repeated findViewById calls.
		 */
		class ViewHolder{
			TextView nameTV;
			Button dealBtn;
			
			TextView alphaTV;
		}
		
	}
	

	/**
	 * Reports query results to the activity, which builds the upload from them.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler{

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {// 当contentResolver.query()动作完成后，会自动调用此方法
			// When there are no rows, nothing is sent to the server and mAllContacts stays null.
			// The cursor is still closed below.
			if(cursor != null && cursor.getCount() > 0){
				List<Contact> allContactList = new ArrayList<Contact>();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					Contact contact = new Contact();
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					// Rows with no name or no number are skipped.
					if(name == null || number == null){
						continue;
					}
					name = name.trim();
					// Removes spaces and then keeps only the digits: "+1 (555) 010-2000" becomes
					// "15550102000".
					number = number.trim().replace(" ", "");
					
					String newNum = "";
					for(int j=0; j<number.length(); j++){
						if(Character.isDigit(number.substring(j, j+1).charAt(0))){
							newNum += number.substring(j, j+1);
						}
					}
					
					contact.setPhoneNum(newNum);
					contact.setName(name);
					allContactList.add(contact);
				}
				
				
				//通知服务器筛选出，好友，非好友注册用户，非好友非注册用户
				List<ContactNumInfo> accountList = new ArrayList<ContactNumInfo>();
				for(int i=0; i<allContactList.size(); i++){
					// Leaves out the user's own number. The comparison is an exact string match on
					// the digit-only form.
					if(!allContactList.get(i).getPhoneNum().equals(PrefersConfig.getInstance().getAccountPhone())){
						ContactNumInfo info = new ContactNumInfo();
						info.setAccountName(allContactList.get(i).getName());
						info.setMemberAccount(allContactList.get(i).getPhoneNum());
						// Each row is sent with an empty member id and status "-1". netSuccess
						// sets the status on the lists it gets back.
						info.setMemberId("");
						info.setStatus("-1");
						accountList.add(info);
					}
				}
				getAllNumStatus(accountList);
				
			}
			// Closed whether or not the cursor had rows.
			if(cursor != null){
				cursor.close();
			}
		}
	}
}
