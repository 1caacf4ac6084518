/*
 * Two-column category picker: the left list holds a leading "-1" entry followed by
 * GlobalValue.FIRST_CATEGORY, and the right list is rebuilt from GlobalValue.SECOND_CATEGORY for
 * the chosen left item. Tapping a left item only previews its subcategories. The stored selection
 * in checkPositionFirst and checkPositionSecond changes only when a right item is tapped or
 * setCheckPositions is called. The getters turn those positions back into TeaType values, and an
 * optional listener hears each tap.
 */
package com.dallara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norveren.activity.R;
import com.dallara.adapter.ScreeningFirstAdapter;
import com.dallara.adapter.ScreeningSecondAdapter;
import com.dallara.constant.GlobalValue;
import com.dallara.entity.TeaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScreeningView extends RelativeLayout {
	private OnItemClickListener mOnItemClickListener;
	private Context mContext;

	private LayoutInflater inflater;
	private View mView;

	private ListView mListViewFirst, mListViewSecond;
	private SildingFinishLayout mSildingFinishLayout;
	private RelativeLayout sildingFinishLayoutRelative;
	private ScreeningFirstAdapter mFirstAdapter;
	private ScreeningSecondAdapter mSecondAdapter;

	/**
	 * These are the committed indices into the two lists. Index 0 in each list is the added "-1"
	 * entry, so the defaults select that entry in both.
	 */
	private int checkPositionFirst = 0, checkPositionSecond = 0;
	private List<TeaType> dataListFirst, dataListSecond;

	public ScreeningView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ScreeningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ScreeningView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		initFirstCategory();
		// The data lists must exist before the adapters below are built. With checkPositionFirst
		// still 0, the right list holds only the "-1" entry.
		initSecondCategory(checkPositionFirst);

		inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.screening_view, this, false);
		// The layout is inflated without attaching, then added by hand after removeAllViews, so it
		// is this view's only child.
		removeAllViews();
		addView(mView);

		findViews();
		setListeners();

		mFirstAdapter = new ScreeningFirstAdapter(mContext, dataListFirst,
				checkPositionFirst);
		mListViewFirst.setAdapter(mFirstAdapter);
		mSecondAdapter = new ScreeningSecondAdapter(mContext, dataListSecond,
				checkPositionSecond, true);
		mListViewSecond.setAdapter(mSecondAdapter);
	}

	private void findViews() {
		mListViewFirst = (ListView) mView.findViewById(R.id.lv_first);
		mListViewSecond = (ListView) mView.findViewById(R.id.lv_second);
		mSildingFinishLayout = (SildingFinishLayout) mView.findViewById(R.id.sfl);
		sildingFinishLayoutRelative = (RelativeLayout) mView.findViewById(R.id.rl_sfl);
	}

	private void setListeners() {
		mListViewFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mFirstAdapter.setCheckPosition(position);
				mFirstAdapter.notifyDataSetChanged();
				sildingFinishLayoutRelative.setVisibility(View.VISIBLE);
				initSecondCategory(position);
				// A fresh adapter is made per tap. The last argument shows the stored right-hand
				// check only when the tapped left item is the committed one, because
				// checkPositionSecond belongs to that category.
				mSecondAdapter = new ScreeningSecondAdapter(mContext,
						dataListSecond, checkPositionSecond,
						position == checkPositionFirst);
				mListViewSecond.setAdapter(mSecondAdapter);
				mSildingFinishLayout.scrollOrigin();

				if (mOnItemClickListener != null)
					mOnItemClickListener.onFirstItemClick(position);
			}
		});

		mListViewSecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The left choice is committed only here, read back from the adapter that the
				// left-list tap updated.
				checkPositionFirst = mFirstAdapter.getCheckPosition();
				checkPositionSecond = position;

				mSecondAdapter.setCheckPosition(position);
				mSecondAdapter.setShowCheck(true);
				mSecondAdapter.notifyDataSetChanged();

				if (mOnItemClickListener != null)
					mOnItemClickListener.onSecondItemClick(checkPositionFirst,
							position);
			}
		});
	}

	private void initFirstCategory() {
		dataListFirst = new ArrayList<TeaType>();
		dataListFirst.add(new TeaType("-1", "全部"));
		Collections.addAll(dataListFirst, GlobalValue.FIRST_CATEGORY);
	}

	private void initSecondCategory(int position) {
		dataListSecond = new ArrayList<TeaType>();
		dataListSecond.add(new TeaType("-1", "全部"));

		// Left entry p uses SECOND_CATEGORY[p - 1], because the left list starts with the added
		// entry. Only entries with p < size - 3 get subcategories. For example, with six left
		// entries, positions 1 and 2 do, while positions 0, 3, 4 and 5 get the "-1" entry alone.
		if (position != 0 && dataListFirst.size() - 3 > position)
			Collections.addAll(dataListSecond,
					GlobalValue.SECOND_CATEGORY[position - 1]);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Call this after construction, because it reuses both adapters built in init. It hands the
	 * rebuilt right list to the existing right adapter instead of creating a new one.
	 */
	public void setCheckPositions(int positionFirst, int positionSecond) {
		checkPositionFirst = positionFirst;
		checkPositionSecond = positionSecond;

		initSecondCategory(positionFirst);
		mFirstAdapter.setCheckPosition(positionFirst);
		mSecondAdapter.setDataList(dataListSecond);
		mSecondAdapter.setShowCheck(true);
		mSecondAdapter.setCheckPosition(positionSecond);
		mFirstAdapter.notifyDataSetChanged();
		mSecondAdapter.notifyDataSetChanged();
	}

	public TeaType getCheckFirst() {
		return dataListFirst.get(checkPositionFirst);
	}

	public TeaType getCheckSecond() {
		// A new "-1" entry is returned when the left choice is index 0 or the last index, or when
		// the right choice is 0. Otherwise both indices drop by one to skip the added entries; for
		// example, positions (2, 3) read SECOND_CATEGORY[1][2].
		if (checkPositionFirst == 0 || dataListFirst.size() - 1 == checkPositionFirst || checkPositionSecond == 0) {
			return new TeaType("-1", "全部");
		}
		return GlobalValue.SECOND_CATEGORY[checkPositionFirst - 1][checkPositionSecond - 1];
	}

	/**
	 * The class is abstract so that only onSecondItemClick must be overridden; onFirstItemClick
	 * does nothing by default.
	 */
	public static abstract class OnItemClickListener {
		public void onFirstItemClick(int position) {
		}

		public abstract void onSecondItemClick(int firstPosition,
				int secondPosition);
	}
}
