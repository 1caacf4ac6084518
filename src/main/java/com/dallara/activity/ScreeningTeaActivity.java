/*
 * Lets the user pick a two-level filter in a ScreeningView and returns the pick to the caller. The
 * view opens on the positions given by the "firstIndex" and "secondIndex" extras, which default to
 * 0. A second-level click returns the chosen codes, names and positions with RESULT_OK and closes
 * the screen.
 */
package com.dallara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.widget.ScreeningView;

/***
 *
 * 筛选茶社活动
 */
public class ScreeningTeaActivity extends BaseActivity {

	View mBackIV;
	ScreeningView mScreeningView;

	@Override
	protected int findContentView() {
		return R.layout.activity_screening_tea;
	}

	@Override
	protected void findViews() {
		mBackIV = findViewById(R.id.rl_back);
		mScreeningView = (ScreeningView) findViewById(R.id.sv);
		
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
		int firstIndex = getIntent().getIntExtra("firstIndex", 0);
		int secondIndex = getIntent().getIntExtra("secondIndex", 0);
		mScreeningView.setCheckPositions(firstIndex, secondIndex);
	}

	@Override
	protected void registerListeners() {
		mBackIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mScreeningView.setOnItemClickListener(new ScreeningView.OnItemClickListener() {
			
			@Override
			public void onSecondItemClick(int firstPosition, int secondPosition) {
				// The clicked positions are applied first, then the checked items are read back to
				// fill the result.
				mScreeningView.setCheckPositions(firstPosition,secondPosition);
				Intent intent=new Intent();
				intent.putExtra("firstCode", mScreeningView.getCheckFirst().getId());
				intent.putExtra("secondCode", mScreeningView.getCheckSecond().getId());
				// These use the same keys the screen reads on start, so a caller can reopen it
				// with the last selection.
				intent.putExtra("firstIndex", firstPosition);
				intent.putExtra("secondIndex", secondPosition);
				intent.putExtra("firstName", mScreeningView.getCheckFirst().getName());
				intent.putExtra("secondName", mScreeningView.getCheckSecond().getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void doOtherEvents() {
		
	}
}
