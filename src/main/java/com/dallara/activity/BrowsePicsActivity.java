/*
 * Shows a list of images full-screen in a ViewPager, starting at a given index, with a
 * "current/total" counter. Tapping a photo closes the screen, and a long press on a network image
 * saves it. When the first item's type is "clip", a delete button removes the current image after
 * confirmation. After a deletion, beforeFinish returns the remaining paths as the activity result
 * on every way out: photo tap, back press, or deleting the last image.
 */
package com.dallara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.image.ImgPathHelper;
import com.dallara.util.SavePicHelper;
import com.dallara.widget.photoview.PhotoView;
import com.dallara.widget.photoview.PhotoViewAttacher;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览大图
 */
public class BrowsePicsActivity extends BaseActivity {
	private TextView mTvPicNum;
	private ViewPager mViewPager;
	private List<ImgPathHelper> mList;
	private TextView tv_delete;
	private boolean hasDeleted;// 图片是否被移除标记（只有添加话题图片才能被移除）

	/**
	 * Packs the list under "PathList" and the start index under "CurIndex"; setViews reads both
	 * back.
	 */
	public static void intoActivity(BaseActivity act,
			ArrayList<ImgPathHelper> list, int index) {
		Intent intent = new Intent(act, BrowsePicsActivity.class);
		intent.putExtra("CurIndex", index);
		intent.putParcelableArrayListExtra("PathList", list);
		act.startActivity(intent);
	}

	@Override
	protected int findContentView() {
		return R.layout.activity_browse_pics;
	}

	@Override
	protected void findViews() {
		mViewPager = (ViewPager) findAndCastView(R.id.view_page);
		mTvPicNum = (TextView) findViewById(R.id.tv_pic_num);
		tv_delete = (TextView) findAndCastView(R.id.tv_delete);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		mList = getIntent().getParcelableArrayListExtra("PathList");
		int picIndex = getIntent().getIntExtra("CurIndex", 0);
		MyPagerAdapter adapter = new MyPagerAdapter(this, mList);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(picIndex);
		// The counter is one-based: index 0 of 3 images reads "1/3".
		mTvPicNum.setText((picIndex + 1) + "/" + mList.size());
		// Only the first item's type decides whether deletion is offered.
		if (mList.get(0).getType().equals("clip")) {
			tv_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void registerListeners() {
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BrowsePicsActivity.this, "topic_pic_delete");
				final AlertDialog dialog = new AlertDialog.Builder(BrowsePicsActivity.this)
								.setMessage("确定删除吗？")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Set before removal so beforeFinish returns the shortened
										// list.
										hasDeleted = true;
										int index = mViewPager.getCurrentItem();
										mList.remove(index);
										if (mList.isEmpty()) {
											// Deleting the last image closes the screen with an
											// empty "paths" result.
											beforeFinish();
											finish();
										} else {
											// A fresh adapter is set because PagerAdapter by
											// default does not rebuild pages that already exist
											// when the list changes.
											MyPagerAdapter adapter = new MyPagerAdapter(BrowsePicsActivity.this, mList);
											mViewPager.setAdapter(adapter);
											// ViewPager clamps an index past the end to the last
											// page: deleting index 2 of 3 asks for item 2 of 2 and
											// lands on item 1. That is why the counter reads
											// getCurrentItem, giving "2/2".
											mViewPager.setCurrentItem(Math.min(index, mList.size()));
											mTvPicNum.setText((mViewPager.getCurrentItem() + 1) + "/" + mList.size());
										}
									}
								})
								.setNegativeButton("否", null)
								.create();
				dialog.show();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
	}

	/**
	 * Each page is a newly inflated view returned as its own key, so isViewFromObject compares
	 * identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<ImgPathHelper> picPathList;
		LayoutInflater inflater;

		public MyPagerAdapter(Activity activity, List<ImgPathHelper> list) {
			super();
			this.picPathList = list;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return picPathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImgPathHelper helper = picPathList.get(position);
			View view = inflater.inflate(R.layout.item_browse_pics, container,
					false);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.pic_iv);
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					beforeFinish();
					finish();
				}
			});
			// Type "orginal" marks a network URL loaded with a placeholder; any other type is read
			// as a local file path.
			if (helper.getType().equals("orginal")) {// 网络图片
				Glide.with(BrowsePicsActivity.this).load(helper.getUrl()).fitCenter().placeholder(R.drawable.default_tea_small).into(photoView);
			} else { //摄像头拍摄或手机本地照片
				Glide.with(BrowsePicsActivity.this).load(new File(helper.getUrl())).fitCenter().into(photoView);
			}
			
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Saving applies only to network images with a non-empty URL. The method
					// returns true in all cases, so the long press is always consumed.
					if (!TextUtils.isEmpty(helper.getUrl())) {
						if (helper.getType().equals("orginal")) {
							MobclickAgent.onEvent(BrowsePicsActivity.this, "save_pic_to_file");
							new SavePicHelper(BrowsePicsActivity.this, helper.getUrl()).save();
						}	
					}
					return true;
				}
			});
			container.addView(view, 0);
			return view;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps the counter in step with swipes; setViews and the delete handler set it for
		 * programmatic moves.
		 */
		public void onPageSelected(int index) {
			mTvPicNum.setText((index + 1) + "/" + mList.size());
		}
	}
	
	//关闭页面前回传删除后剩余的图片路径
	private void beforeFinish() {
		if (hasDeleted) {
			ArrayList<String> paths = new ArrayList<String>();
			for (ImgPathHelper path : mList) {
				paths.add(path.getUrl());
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("paths", paths);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Runs before super so the result is set before the activity finishes.
		beforeFinish();
		super.onBackPressed();
	}
}
