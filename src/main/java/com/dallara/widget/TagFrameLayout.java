/*
 * Shows tags as draggable views on a square area as wide as the screen, each stored with its
 * position as two-decimal fractions of that width. setTagList and addTag build one holder per tag,
 * and each holder inflates a left or right item view and places it through addTagView. All touches
 * are intercepted: onTouchEvent hit-tests the holders, posts a delayed long click in edit mode,
 * drags the touched view and, on release, fires its click and saves its new position back into its
 * ShareTag. Edit mode makes a click flip the item's side and a long click offer deletion, while a
 * click outside edit mode opens a topic search.
 */
package com.dallara.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.activity.SearchTopicActivity;
import com.dallara.base.BaseActivity;
import com.dallara.entity.ShareTag;
import com.dallara.util.DisplayUtil;
import com.dallara.util.LogUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 添加标签
 * 
 * 
 */
public class TagFrameLayout extends FrameLayout {

	/**
	 * The tags shown, in the same order as mHolderList; both are null after setTagList with a null
	 * or empty list until addTag creates them.
	 */
	private List<ShareTag> mList;
	private ArrayList<TagItemViewHolder> mHolderList;
	private boolean inEditMode = false;
	/**
	 * Width of the screen in pixels, used both as the horizontal and vertical bound and as the
	 * divisor for the stored fractions.
	 */
	private int mWidth;
	/**
	 * Last touch point, used to turn each move into a delta for moveItemLayout.
	 */
	private float mX = -1, mY = -1;
	/**
	 * Point of the last ACTION_DOWN; also where a new tag without a stored position is placed.
	 */
	private float downX = -1, downY = -1;
	/**
	 * shouldCheckTap is cleared once a drag starts, and hasLongClicked is set by the delayed long
	 * click, so ACTION_UP only clicks a tap that was neither dragged nor long-pressed.
	 */
	private boolean shouldCheckTap, hasLongClicked;
	private static final long DELAY_TIME = 500;

	private BaseActivity mActivity;

	public TagFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			mWidth = DisplayUtil.screenWPx();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec makes the layout square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	/**
	 * 设置tag集合
	 * 
	 * @param list
	 */
	public void setTagList(List<ShareTag> list) {
		// Keeps the given list itself, so later adds and removals change the caller's list.
		mList = list;
		mHolderList = null;
		// Old item views are cleared first because each new holder adds its own view while it is
		// built.
		removeAllViews();

		if (list == null || list.isEmpty()) {
			return;
		}

		mHolderList = new ArrayList<TagItemViewHolder>();
		for (ShareTag shareTag : list) {
			TagItemViewHolder holder = new TagItemViewHolder(shareTag);
			mHolderList.add(holder);
		}
	}

	/**
	 * 获取当前taglayout中的tag集合
	 * 
	 * @return
	 */
	public List<ShareTag> getTagList() {
		return mList;
	}

	/**
	 * 是否已存在该tag
	 * 
	 * @param text
	 * @return
	 */
	public boolean hasTag(String text) {
		if (mList == null || mList.isEmpty()) {
			return false;
		}

		for (ShareTag tag : mList) {
			// Exact, case-sensitive match on the tag name.
			if (tag.getTagName().equals(text)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 获取标签总数
	 * 
	 * @return
	 */
	public int getTagCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Posted DELAY_TIME ms after a down on a tag in edit mode and removed on a drag or release; if
	 * it runs, it marks the gesture so ACTION_UP does not also click.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mMoveLayout != null) {
				hasLongClicked = true;
				mMoveLayout.performLongClick();
			}
		}
	};

	/**
	 * 设置布局可编辑
	 * 
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		inEditMode = editable;
	}

	public void startAnim() {
		if (mHolderList != null) {
			for (TagItemViewHolder holder : mHolderList) {
				holder.startAnim();
			}
		}
	}

	public void stopAnim() {
		if (mHolderList != null) {
			for (TagItemViewHolder holder : mHolderList) {
				holder.stopAnim();
			}
		}
	}

	public void setActivity(BaseActivity activity) {
		mActivity = activity;
	}

	/**
	 * Owns one tag's item view; the view is replaced whenever the tag changes side, while the
	 * holder itself stays in mHolderList.
	 */
	private class TagItemViewHolder {
		private RelativeLayout mLayout;
		private TextView mTvTag;
		private WaveView mWv;

		private ShareTag mTag;

		public TagItemViewHolder(ShareTag tag) {
			mTag = tag;

			// A side of "0" gets the right-hand layout and any other value the left-hand one.
			if (tag.getLeftOrRight().equals("0")) {
				useRightView();
			} else {
				useLeftView();
			}
		}

		public RelativeLayout getView() {
			return mLayout;
		}

		public ShareTag getTag() {
			return mTag;
		}

		public void startAnim() {
			mWv.startAnim();
		}

		public void stopAnim() {
			mWv.stopAnim();
		}

		// isInTouch
		public boolean isInTouch(float x, float y) {
			// Compares against the item's bounds in this layout's coordinates, the same ones
			// onTouchEvent receives.
			return x >= mLayout.getLeft() && x <= mLayout.getRight()
					&& y >= mLayout.getTop() && y <= mLayout.getBottom();
		}

		private void registerListeners() {
			mLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (inEditMode) {
						LogUtil.d("tag", "onclick_edit");
						// Flipping side replaces the view: the old one is removed and the other
						// layout is inflated and re-added at the position already stored in the
						// tag.
						if (mTag.getLeftOrRight().equals("0")) {
							mTag.setLeftOrRight("1");
							removeTagView(mLayout);
							useLeftView();
						} else {
							mTag.setLeftOrRight("0");
							removeTagView(mLayout);
							useRightView();
						}
					} else {
						LogUtil.d("tag", "onclick_nonedit");
						if (mActivity != null) {
							Intent intent = new Intent(mActivity,
									SearchTopicActivity.class);
							intent.putExtra("tagText", mTag.getTagName());
							mActivity.startActivity(intent);
						}
					}
				}
			});

			mLayout.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (inEditMode) {
						LogUtil.d("tag", "onlongclick");
						new AlertDialog.Builder(getContext())
								.setPositiveButton("删除该标签",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Removes the tag from the list, the holder and the
												// view together.
												removeTag(TagItemViewHolder.this);
											}
										}).create().show();
						return true;
					} else {
						return false;
					}
				}
			});
		}

		/**
		 * 切换为左边的布局
		 * 
		 */
		private void useLeftView() {
			// Inflated without attaching, so addTagView can attach it with its own layout params.
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_tag_left_view, TagFrameLayout.this, false);

			mLayout = (RelativeLayout) view.findViewById(R.id.rl);
			mWv = (WaveView) view.findViewById(R.id.wave_view);
			mTvTag = (TextView) view.findViewById(R.id.tv_tag);
			mTvTag.setText(mTag.getTagName());

			// 把tag添加至布局
			addTagView(mLayout, mTag);

			registerListeners();
			// The ShareTag is stored on the view so ACTION_UP can write the dragged position back
			// into it.
			mLayout.setTag(mTag);

			startAnim();
		}

		/**
		 * 切换为右边的布局
		 * 
		 */
		private void useRightView() {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_tag_right_view, TagFrameLayout.this, false);

			mLayout = (RelativeLayout) view.findViewById(R.id.rl);
			mWv = (WaveView) view.findViewById(R.id.wave_view);
			mTvTag = (TextView) view.findViewById(R.id.tv_tag);
			mTvTag.setText(mTag.getTagName());

			// 把tag添加至布局
			addTagView(mLayout, mTag);

			registerListeners();
			mLayout.setTag(mTag);

			startAnim();
		}
	}

	private RelativeLayout mMoveLayout;
	private TagItemViewHolder mMoveHolder;

	/**
	 * 获取触摸的itemlayout
	 * 
	 * @param x
	 * @param y
	 */
	public void getMoveLayout(float x, float y) {
		// Takes the first holder in list order whose bounds contain the point; with no hit, the
		// previous fields are left as they are.
		for (TagItemViewHolder holder : mHolderList) {
			if (holder.isInTouch(x, y)) {
				mMoveHolder = holder;
				mMoveLayout = holder.getView();
				return;
			}
		}
	}

	/**
	 * 移动itemlayout
	 * 
	 * @param x
	 * @param y
	 */
	public void moveItemLayout(float x, float y) {
		if (mMoveLayout != null) {
			LayoutParams vlp = (LayoutParams) mMoveLayout.getLayoutParams();
			vlp.leftMargin += x;
			vlp.topMargin += y;
			// Clamps the view inside the square: 0 to mWidth minus the view's size on each axis.
			if (vlp.leftMargin <= 0) {
				vlp.leftMargin = 0;
			} else if (vlp.leftMargin >= mWidth - mMoveLayout.getMeasuredWidth()) {
				vlp.leftMargin = mWidth - mMoveLayout.getMeasuredWidth();
			}

			if (vlp.topMargin <= 0) {
				vlp.topMargin = 0;
			} else if (vlp.topMargin >= mWidth
					- mMoveLayout.getMeasuredHeight()) {
				vlp.topMargin = mWidth - mMoveLayout.getMeasuredHeight();
			}
			mMoveLayout.setLayoutParams(vlp);
		}
	}

	/**
	 * 添加一个标签
	 * 
	 * @param text
	 */
	public void addTag(String text) {
		// A new tag gets side "1", so it uses the left layout, and no stored X, so addTagView
		// places it at the last down point.
		if (mList == null) {
			mList = new ArrayList<ShareTag>();
		}
		if (mHolderList == null) {
			mHolderList = new ArrayList<TagFrameLayout.TagItemViewHolder>();
		}

		ShareTag tag = new ShareTag();
		tag.setLeftOrRight("1");
		tag.setTagName(text);
		tag.setTagType("1");
		mList.add(tag);

		TagItemViewHolder holder = new TagItemViewHolder(tag);
		mHolderList.add(holder);
	}

	/**
	 * 添加标签view
	 * 
	 * @param layout
	 * @param tag
	 */
	public void addTagView(final RelativeLayout layout, final ShareTag tag) {
		// A tag already placed is attached directly at its stored fractions, e.g. "0.50" with
		// mWidth 1080 gives a margin of 540.
		if (tag.isReLayout()) {
			// 添加重布局的view
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (int) (mWidth * Float.parseFloat(tag.getTagX()));
			lp.topMargin = (int) (mWidth * Float.parseFloat(tag.getTagY()));
			addView(layout, lp);

		} else {
			// An unplaced tag is attached invisible and positioned in a posted runnable, after it
			// has been measured and its size is known.
			layout.setVisibility(View.INVISIBLE);
			// 添加已该表但是需要重布局的tag
			final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			addView(layout, lp);

			post(new Runnable() {

				@Override
				public void run() {

					int width = layout.getMeasuredWidth();
					int height = layout.getMeasuredHeight();
					if (tag.getTagX() == null) {
						lp.leftMargin = (int) downX;
						lp.topMargin = (int) downY;
					} else {
						lp.leftMargin = (int) (mWidth * Float.parseFloat(tag
								.getTagX()));
						lp.topMargin = (int) (mWidth * Float.parseFloat(tag
								.getTagY()));
					}

					// Pulls the view back inside the square with a 5 px gap, e.g. mWidth 1080,
					// left 1000 and width 150 give 1080-150-5 = 925.
					if (lp.leftMargin + width > mWidth) {
						lp.leftMargin = mWidth - width - 5;
					}

					if (lp.topMargin + height > mWidth) {
						lp.topMargin = mWidth - height - 5;
					}
					// Locale.US keeps a '.' decimal point so Float.parseFloat can read the string
					// back; e.g. 925/1080 = 0.856 is stored as "0.86".
					DecimalFormat df = new DecimalFormat("0.00",
							new DecimalFormatSymbols(Locale.US));
					tag.setTagX(df.format(1.0f * lp.leftMargin / mWidth));
					tag.setTagY(df.format(1.0f * lp.topMargin / mWidth));
					// Marks the tag as placed, so later re-adds, such as a side flip, take the
					// direct branch.
					tag.setReLayout(true);
					// Margins are recomputed from the rounded strings so the view sits exactly
					// where the stored values say: 0.86 * 1080 = 928.8 becomes 928.
					lp.leftMargin = (int) (mWidth * Float.parseFloat(tag
							.getTagX()));
					lp.topMargin = (int) (mWidth * Float.parseFloat(tag
							.getTagY()));
					layout.setLayoutParams(lp);
					layout.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	/**
	 * 删除标签
	 * 
	 * @param holder
	 */
	public void removeTag(TagItemViewHolder holder) {
		mList.remove(holder.getTag());
		mHolderList.remove(holder);
		removeView(holder.getView());
	}

	/**
	 * 删除标签view
	 * 
	 * @param layout
	 */
	public void removeTagView(RelativeLayout layout) {
		removeView(layout);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event keeps child views from handling touches themselves; clicks and
		// long clicks on them are triggered from onTouchEvent instead.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		// Recorded before the empty check so the down point is available to addTag even when no
		// tags exist.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
			mX = x;
			mY = y;
		}

		if (mHolderList == null || mHolderList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		// 按下的时候，判断是否点击在某个tag上
		case MotionEvent.ACTION_DOWN:
			getMoveLayout(x, y);
			if (mMoveLayout != null) {
				shouldCheckTap = true;
				hasLongClicked = false;
				if (inEditMode) {
					getHandler().postDelayed(runnable, DELAY_TIME);
				}
				// Consuming the down keeps the rest of the gesture coming to this view.
				return true;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// 非编辑模式直接返回
			if (!inEditMode) {
				return super.onTouchEvent(event);
			}
			// 移动的时候，获取移动的控件，然后进行移动
			if (mMoveLayout != null) {
				// Moves under 5 px in both axes from the down point count as a still tap and leave
				// the view in place.
				if (Math.abs(downX - x) < 5 && Math.abs(downY - y) < 5) {
					mX = x;
					mY = y;
					break;
				} else {
					// A real drag stops the ripple, cancels the pending tap and long click, then
					// moves by the delta since the last event.
					mMoveHolder.stopAnim();
					shouldCheckTap = false;
					getHandler().removeCallbacks(runnable);
					moveItemLayout(x - mX, y - mY);
					mX = x;
					mY = y;
				}
				return true;

			}
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			// 松手的时候，把所有状态重置
			if (mMoveLayout != null) {
				// Only a release, not a cancel or outside event, can click, and only if no drag or
				// long click happened.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& !hasLongClicked && shouldCheckTap) {
					mMoveLayout.performClick();
				}
				if (inEditMode) {
					getHandler().removeCallbacks(runnable);
				}
				mMoveHolder.startAnim();
				ShareTag tag = (ShareTag) mMoveLayout.getTag();
				DecimalFormat df = new DecimalFormat("0.00",
						new DecimalFormatSymbols(Locale.US));
				// The final position is saved as fractions of mWidth with two decimals, the same
				// format addTagView reads.
				tag.setTagX(df.format(1.0f * mMoveLayout.getLeft() / mWidth));
				tag.setTagY(df.format(1.0f * mMoveLayout.getTop() / mWidth));
				mMoveLayout = null;
				mMoveHolder = null;
				return true;
			}
			break;
		}

		return super.onTouchEvent(event);
	}
}
