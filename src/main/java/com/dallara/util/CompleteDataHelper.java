/*
 * Shows two non-cancelable dialogs about completing the profile and routes their buttons to the
 * onToComplete and onToCancel hooks, which have empty bodies and so do nothing unless a subclass
 * overrides them.
 */
package com.dallara.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dallara.base.BaseActivity;

public class CompleteDataHelper {
	
	/**
	 * 提示完善
	 */
	public void showCompleteDialog(final BaseActivity activity){
		// setCancelable(false) keeps back presses and outside taps from closing the dialog, so the
		// user must pick a button.
		new AlertDialog.Builder(activity).setMessage("个性化头像和昵称代表独特的你，还能赚取500茶币哦")
		.setPositiveButton("现在设置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onToComplete();
			}
		}).setNegativeButton("稍后设置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onToCancel();
			}
		}).setCancelable(false).create().show();
	}
	
	/**
	 * 跳转完善
	 */
	public void onToComplete(){
		
	}
	
	public void showCancelDialog(final BaseActivity activity){
		new AlertDialog.Builder(activity)
				.setMessage("动动手指，500茶币双手奉上，真的不要了吗？")
				.setPositiveButton("继续设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onToComplete();
					}
				})
				.setNegativeButton("去意已决", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish() is requested on the passed activity before the onToCancel hook
						// runs.
						activity.finish();
						onToCancel();
					}
				}).setCancelable(false).create().show();
	}
	

	/**
	 * 跳转取消
	 */
	public void onToCancel(){
		
	}
	

}
