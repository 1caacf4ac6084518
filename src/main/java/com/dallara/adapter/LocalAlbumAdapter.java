/*
 * Lists local photo albums, fetched once by AlbumHelper.getLocalAlbum2() in the constructor and
 * never reloaded by the adapter. Each row shows the album's first image as its cover through
 * Glide, the album name, and the image count with the suffix "张".
 */
package com.dallara.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.MyBaseAdapter;
import com.dallara.entity.LocalAlbum;
import com.dallara.util.AlbumHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地相册列表：封面（相册第一张图）、相册名、图片数。相册在构造时读取。
 */
public class LocalAlbumAdapter extends MyBaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<LocalAlbum> mList;

	public LocalAlbumAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// An SQLiteDiskIOException from the album query is printed and replaced by an empty list.
		// The adapter then shows zero rows instead of failing construction. Other exceptions
		// propagate.
		try {
			mList = AlbumHelper.getLocalAlbum2();
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			mList = new ArrayList<LocalAlbum>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_local_album, parent, false);
			holder = new Holder();
			holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LocalAlbum album = mList.get(position);
		// The cover comes from index 0 of the album's image list and is loaded as a File, with a
		// placeholder shown while it decodes.
		Glide.with(mContext).load(new File(album.getList().get(0).getImagePath())).centerCrop()
				.placeholder(R.drawable.default_album).into(holder.iv_cover);
		holder.tv_name.setText(album.getName());
		// An album holding 5 images reads "5张".
		holder.tv_count.setText(album.getList().size() + "张");
		return convertView;
	}

	private static class Holder {
		ImageView iv_cover;
		TextView tv_name;
		TextView tv_count;
	}
}
