/*
 * Lets the user pick a photo from a grid of local images or take a new one with the camera, then
 * either returns it at once or sends it to a crop screen first. The chosen file is handed back
 * through the path stored in PrefersConfig, not through the result intent. getData reads the
 * caller's flags, and these decide every branch in the click listener and in onActivityResult.
 * doOtherEvents loads the image list through a queued task and attaches the adapter through a
 * Handler. Index 0 of mList is always a placeholder item that opens the camera.
 */
package com.dallara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.norveren.activity.R;
import com.dallara.adapter.GetPhotoAdapter;
import com.dallara.base.BaseActivity;
import com.dallara.constant.IntentCode;
import com.dallara.entity.LocalPic;
import com.dallara.http.AbHttpTask;
import com.dallara.manager.FileHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.AlbumHelper;
import com.dallara.util.ClipPhotoUtil;
import com.dallara.widget.dialog.SelectAlbumDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class GetPhotoActivity extends BaseActivity {
	
	private ImageView iv_select_album;
	private View view_back;
	private GridView gridview;
	//布局
	@Override
	protected int findContentView() {
		return R.layout.activity_get_photo;
	}

	@Override
	protected void findViews() {
		view_back=findAndCastView(R.id.rl_back);
		iv_select_album=(ImageView) findAndCastView(R.id.iv_select_album);
		gridview=(GridView) findAndCastView(R.id.gridview);
		
	}

	//读取传入参数
	@Override
	protected void setViews(Bundle savedInstanceState) {
		getData();
	}
	//系统启动的拍照回调
	private static final int REQUEST_FOR_CAMERA=3001;
	private boolean isFromHome;//是否从首页而来
	private boolean isNeedTag;//是否需要打上标签
	private boolean isGetHead;//是否获取头像
	private boolean isCliped;//是否需要裁剪
	private int outputX;//裁剪后图片的X大小
	private int outputY;//裁剪后图片的Y大小
	/**
	 * isCliped defaults to true, so cropping happens unless the caller turns it off. An outputX of
	 * 0 means no fixed crop size was asked for.
	 */
	private void getData() {
		isFromHome=getIntent().getBooleanExtra("isFromHome", false);
		isNeedTag=getIntent().getBooleanExtra("isNeedTag", false);
		isGetHead=getIntent().getBooleanExtra("isGetHead", false);
		isCliped=getIntent().getBooleanExtra("isCliped", true);
		outputX=getIntent().getIntExtra("outputX", 0);
		outputY=getIntent().getIntExtra("outputY", 0);
	}

	@Override
	protected void registerListeners() {
		view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_select_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GetPhotoActivity.this, "select_album");
				SelectAlbumDialog dialog=new SelectAlbumDialog(GetPhotoActivity.this);
				dialog.setSelectListener(new SelectAlbumDialog.ISelectAlbum() {
					@Override
					public void onSelect(ArrayList<LocalPic> llist) {
						// The list is rebuilt with the placeholder back at index 0, so grid
						// positions keep mapping straight onto mList indexes.
						mList.clear();
						mList.add(0, new LocalPic());//第一个item是拍照的占位符
						mList.addAll(llist);
						mAdapter.notifyDataSetChanged();
						
					}
				});
				dialog.show();
			}
		});
		//item点击监听
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				// Positions other than 0 index mList directly, because the adapter was built on
				// this same list.
				if(position==0){
					//拍照
					String path=FileHelper.getInstance().getCurrentPhotoPath();
					// The camera result carries no path, so the target path is stored here and
					// read back in onActivityResult.
					PrefersConfig.getInstance().setPhotoPath(path);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(path)));
					try {
						startActivityForResult(intent, REQUEST_FOR_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.system_crop_error);
					}
					
				}else{
					//选好照片
					if(isCliped){
						//需要裁剪
						if(isGetHead){
							//裁剪成头像
							//裁剪
							String resultPath=FileHelper.getInstance().getClipPhotoPath();
							PrefersConfig.getInstance().setPhotoPath(resultPath);
							//启动裁剪，需要先将原图路径和结果图片路径设置好，在intent中设置即可
							ClipPhotoUtil.startHeadPhotoZoom(GetPhotoActivity.this,
									Uri.fromFile(new File(mList.get(position).getImagePath())),
									Uri.fromFile(new File(resultPath)));
						}else{
							// Only outputX is checked to choose the fixed-size crop; outputY is
							// passed along as given.
							if(outputX!=0){
								//裁剪成指定尺寸
								ClipPhotoUtil.startPhotoZoom(GetPhotoActivity.this, mList.get(position).getImagePath(),outputX,outputY);
							}else{
								//裁剪成其他尺寸
								ClipPhotoUtil.startPhotoZoom(GetPhotoActivity.this, mList.get(position).getImagePath());
							}
							}
					}else{
						// With no crop, the picked file's path is stored and RESULT_OK is returned
						// without data.
						PrefersConfig.getInstance().setPhotoPath(mList.get(position).getImagePath());
						setResult(RESULT_OK);
						finish();
					}
					
				}
				
			}
		});
		//GridView滚动监听
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The adapter is told scrolling is on for any state other than idle, and off once
				// the grid stops.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					mAdapter.setScorllState(false);
				}else{
					mAdapter.setScorllState(true);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}

	@Override
	protected void doOtherEvents() {
		
		// The Handler is built here on the UI thread, so its messages run there. The queued task
		// sends 100 before getList to show the progress dialog and 200 after it to attach the
		// adapter and hide the dialog.
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					showProgressDialog(R.string.is_loading);
					break;
				case 200:
					gridview.setAdapter(mAdapter);
					removeProgressDialog();
					break;
				}
			}
			
		};
		AbHttpTask.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(100);
				getList();
				handler.sendEmptyMessage(200);
			}
		});
		
	}

	private GetPhotoAdapter mAdapter;
	private ArrayList<LocalPic> mList;
	private void getList(){
		/**得到数据**/
		try {
			// If reading fails, a toast is posted to the UI thread and mList may stay null. It is
			// then replaced by an empty list, so the grid still shows the camera placeholder.
			mList=AlbumHelper.getLocalPicList2();
		} catch (Exception e1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.read_write_error);
				}
			});
		}
		if(mList==null){
			mList=new ArrayList<LocalPic>();
		}
		mList.add(0, new LocalPic());//第一个item是拍照的占位符
		/**设置适配**/
		mAdapter=new GetPhotoAdapter(this, mList);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A crop result with null data returns early and leaves the screen open.
		if(requestCode==IntentCode.REQUEST_FOR_CLIP&&resultCode==RESULT_OK){
			if(data==null){
				return;
			}
			// Every branch of a crop result ends in finish. From home it opens AddTagActivity with
			// isFromHome, otherwise it opens AddTagActivity only if isNeedTag, and failing both it
			// sets RESULT_OK.
			if(isFromHome){
				//从首页来的
				Intent intent=new Intent(this,AddTagActivity.class);
				intent.putExtra("isFromHome", true);
				startActivity(intent);
			}else{
				if(isNeedTag){
					//需要打上标签
					Intent intent=new Intent(this,AddTagActivity.class);
					startActivity(intent);
				}else{
					setResult(RESULT_OK);
				}
			}
			finish();
		}else if(requestCode==REQUEST_FOR_CAMERA&&resultCode==RESULT_OK){
			// The stored camera path is read first, then overwritten with the crop output path
			// before cropping starts. Later readers of the stored path therefore get the cropped
			// file.
			if(isCliped){
				//裁剪
				String photoPath=PrefersConfig.getInstance().getPhotoPath();
				//裁剪
				String resultPath=FileHelper.getInstance().getClipPhotoPath();
				PrefersConfig.getInstance().setPhotoPath(resultPath);
				//启动裁剪，需要先将原图路径和结果图片路径设置好，在intent中设置即可
				if(isGetHead){
					//裁剪成头像
					ClipPhotoUtil.startHeadPhotoZoom(GetPhotoActivity.this, Uri.fromFile(new File(photoPath)),
							Uri.fromFile(new File(resultPath)));
				}else{
					if(outputX!=0){
						//裁剪成指定尺寸
						ClipPhotoUtil.startPhotoZoom(GetPhotoActivity.this, photoPath,outputX,outputY);
					}else{
						//裁剪成其他尺寸
						ClipPhotoUtil.startPhotoZoom(GetPhotoActivity.this, photoPath);
					}
				}
			}else{
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low-memory mode is set on the adapter only while the screen is not in the foreground.
		// hasReleased records this, so onRestart can turn it off again.
		if(!isForeground){
			mAdapter.setLowMemory(true);
			hasReleased=true;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(hasReleased){
			mAdapter.setLowMemory(false);
			hasReleased=false;
		}
	}
}
