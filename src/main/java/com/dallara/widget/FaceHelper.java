/*
 * Builds an emoji keyboard inside an activity: five ViewPager pages, each a grid of 20 emoji
 * images plus a delete key. Tapping an emoji appends its name, minus its first and last character,
 * to the edit text, where it is shown as the emoji image. Tapping delete removes either a whole
 * four-character emoji code or a single character before the cursor. The constructor finds the
 * pager and five indicator dots in the activity's layout, so those ids must exist there;
 * initExpressions builds everything once and ignores later calls.
 */
package com.dallara.widget;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.entity.Expressions;
import com.dallara.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情键盘帮助类
 * 
 */
public class FaceHelper {

	private ViewPager view_pager;
	private BaseActivity mActivity;
	/**
	 * Indicator dots, one per page, in page order.
	 */
	private ImageView[] iv_points;
	private EditText mEditText;
	/**
	 * Page whose dot was last changed; starts at the first page.
	 */
	private int mIndex = 0;

	public FaceHelper(BaseActivity activity, EditText editText) {
		mActivity = activity;
		mEditText = editText;
		view_pager = (ViewPager) activity.findViewById(R.id.view_pager);
		ImageView iv0 = (ImageView) activity.findViewById(R.id.point0);
		ImageView iv1 = (ImageView) activity.findViewById(R.id.point1);
		ImageView iv2 = (ImageView) activity.findViewById(R.id.point2);
		ImageView iv3 = (ImageView) activity.findViewById(R.id.point3);
		ImageView iv4 = (ImageView) activity.findViewById(R.id.point4);
		iv_points = new ImageView[] { iv0, iv1, iv2, iv3, iv4 };

	}

	/**
	 * Image ids and names share indexes; the loops below read indexes 0 to 99, so both arrays need
	 * at least 100 entries.
	 */
	private static final int[] expressionImages = Expressions.expressionImgs;
	private static final String[] expressionImageNames = Expressions.expressionImgNames;

	/**
	 * Set before building, so a repeated call does not install a second adapter.
	 */
	private boolean hasInited;

	public void initExpressions() {
		if (hasInited) {
			return;
		}
		hasInited = true;

		LayoutInflater inflater = LayoutInflater.from(mActivity);
		final View[] views = new View[5];

		// 每页20个表情,填充1个删除按钮(20+1)*5

		for (int j = 0; j < 5; j++) {
			View view = inflater.inflate(R.layout.face_grid, view_pager, false);
			GridView gView = (GridView) view.findViewById(R.id.grid_view);

			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			// Page j covers emoji j*20 to j*20+19, and cell 20 is the delete key; e.g. page 2
			// shows emoji 40 to 59.
			for (int i = j * 20; i < j * 20 + 21; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				if (i == j * 20 + 20) {
					listItem.put("image", R.drawable.del_face);
				} else {
					listItem.put("image", expressionImages[i]);
				}
				listItems.add(listItem);
			}

			SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity, listItems, R.layout.singleexpression,
					new String[] { "image" }, new int[] { R.id.images });
			gView.setAdapter(simpleAdapter);
			// Index of the page's first emoji, captured for the click handler.
			final int pre = j * 20;
			gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					if (position == 20) {
						// 如果点击了最后一个回退按钮,则调用删除键事件

						int i = mEditText.getSelectionStart();// 获取光标所在位置
						String etstr = mEditText.getText().toString();
						// Emoji codes are four characters matching f000 to f099 or f100 to f107,
						// case-insensitive, so a code can only be removed whole when four
						// characters precede the cursor.
						if (i >= 4) {

							String zhengze = "f0[0-9]{2}|f10[0-7]";// 正则表达式，用来判断是否为表情
							String substr = etstr.substring((i - 4), i);// 截取光标前四个字符
							Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
							Matcher matcher = sinaPatten.matcher(substr);
							if (matcher.matches()) {// 判断这四个字符是否为一个表情
								mEditText.getText().delete(i - 4, i);
							} else {
								mEditText.getText().delete(i - 1, i);// 不是一个表情，则删除一个字符
							}
						} else if (i >= 1) {
							mEditText.getText().delete(i - 1, i);
						}
					} else {
						// pre + position maps the cell back to the shared index, e.g. page 1, cell
						// 3 is emoji 23.
						Drawable drawable = mActivity.getResources().getDrawable(expressionImages[pre + position]);
						if (drawable != null) {
							// Sized to an 18 sp square to match the text.
							drawable.setBounds(0, 0, DisplayUtil.sp2px(mActivity, 18), DisplayUtil.sp2px(mActivity, 18));
						}
						ImageSpan imageSpan = new ImageSpan(drawable);// 创建图片样式
						// The name loses its first and last character, e.g. a name of length 6
						// gives 4 characters, and the span covers all of them (length - 2).
						SpannableString spannableString = new SpannableString(expressionImageNames[pre + position]
								.substring(1, expressionImageNames[pre + position].length() - 1));
						spannableString.setSpan(imageSpan, 0, expressionImageNames[pre + position].length() - 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 用图片替换表情文字
						mEditText.append(spannableString);
					}
				}
			});
			views[j] = view;
		}

		// The pages live in the views array and are only attached and detached, never recreated.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views[position]);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views[position]);
				return views[position];
			}
		};
		view_pager.setAdapter(mPagerAdapter);
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Changes the dots of the new page and the previous page, then records the new
				// page.
				if (position != mIndex) {
					iv_points[position].setImageResource(R.drawable.point_normal);
					iv_points[mIndex].setImageResource(R.drawable.point_checked);
					mIndex = position;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}
}
