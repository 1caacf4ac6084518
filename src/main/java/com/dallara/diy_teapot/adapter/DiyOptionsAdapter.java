/*
 * Lists the DIY option types for a teapot. Each row shows a return-goods label, a name, a price
 * and a horizontal strip of materials, plus an editable text field for the "potEngrave" type. Each
 * row's Holder owns one nested PackAdapter for the strip and is rebound to another DiyType when
 * the row is recycled. Tapping a material's check icon toggles it in both the Material and its
 * DiyType, redraws the strip and calls the DiyItemSelectedListener. Tapping a material opens
 * TeapotDiyOptionsShowActivity for a result, and typed engraving text is written back into the
 * bound DiyType.
 */
package com.dallara.diy_teapot.adapter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.diy_teapot.activity.TeapotDiyActivity;
import com.dallara.diy_teapot.activity.TeapotDiyOptionsShowActivity;
import com.dallara.diy_teapot.entity.DiyItemSelectedListener;
import com.dallara.diy_teapot.entity.DiyType;
import com.dallara.diy_teapot.entity.Material;
import com.dallara.widget.HorizontialListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 某个具体的类型选择
 */
public class DiyOptionsAdapter extends BaseAdapter {

	private ArrayList<DiyType> mList;
	private LayoutInflater mInflater;
	private BaseActivity mAct;
	/**
	 * May be null; the check-icon handler tests it before calling it.
	 */
	private DiyItemSelectedListener selectedListener;

	public DiyOptionsAdapter(BaseActivity act, ArrayList<DiyType> list, DiyItemSelectedListener selectedListener) {
		mAct = act;
		mInflater = act.getLayoutInflater();
		// Copies the list and removes every null entry, so getView never receives a null DiyType.
		// The DiyType objects are still shared with the caller, so checks and engraving text
		// written here change the caller's objects, but later adds or removes on the caller's list
		// are not seen.
		mList = new ArrayList<DiyType>(list);
		mList.removeAll(Collections.singleton((DiyType) null));
		this.selectedListener = selectedListener;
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
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_teapot_diy_options, parent, false);
			holder = new Holder();
			convertView.setTag(holder);
			holder.tvReturnGoods = (TextView) convertView.findViewById(R.id.tv_return_goods);
			holder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_type_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.listView = (HorizontialListView) convertView.findViewById(R.id.list_view);
			holder.etDrawText = (EditText) convertView.findViewById(R.id.et_draw_text);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DiyType item = mList.get(position);

		// A value of 0 hides the return-goods label. INVISIBLE rather than GONE keeps the label's
		// space, so the row layout does not shift between items.
		if (item.isReturnAble() == 0) {
			holder.tvReturnGoods.setVisibility(View.INVISIBLE);
		} else {
			holder.tvReturnGoods.setVisibility(View.VISIBLE);
		}
		holder.tvTypeName.setText(item.getTypeName());
		holder.tvPrice.setText("￥" + item.getPrice());

		// This must be assigned before setText below. setText fires the row's TextWatcher once it
		// exists, and the watcher writes into holder.info, so the text goes back to this item
		// rather than to the item the recycled row showed before.
		holder.info = item;
		// getType must not be null here. Only "potEngrave" shows the field; every other type hides
		// it with GONE.
		if (item.getType().equals("potEngrave")) {
			holder.etDrawText.setVisibility(View.VISIBLE);
			holder.etDrawText.setHint(item.getDrawHint());
			holder.etDrawText.setText(item.getDrawText());
			holder.etDrawText.requestFocus();
			// Puts the cursor after the existing text; for "abc" the selection is 3. getDrawText
			// must not be null here.
			holder.etDrawText.setSelection(item.getDrawText().length());

		} else {
			holder.etDrawText.setVisibility(View.GONE);
		}

		holder.setData(item);
		return convertView;
	}

	/**
	 * Non-static so its listeners can reach mAct and selectedListener of the outer adapter.
	 */
	private class Holder {

		TextView tvReturnGoods;
		TextView tvTypeName;
		TextView tvPrice;
		HorizontialListView listView;
		EditText etDrawText;
		DiyType info;

		PackAdapter adapter;
		AdapterView.OnItemClickListener listener;
		TextWatcher textWatcher;

		void setData(DiyType item) {
			info = item;
			// The strip adapter is created once per row. On reuse it is pointed at the new DiyType
			// and given that type's material list, and setListAndRefresh redraws the strip.
			if (adapter == null) {
				adapter = new PackAdapter(info);
				listView.setAdapter(adapter);
			} else {
				adapter.mType = info;
				adapter.setListAndRefresh(info.getList());
			}
			// Created once and reads info at tap time, so it always uses the DiyType the row
			// currently shows. The extras "list" and "index" carry that type's materials and the
			// tapped position.
			if (listener == null) {
				listener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(mAct, TeapotDiyOptionsShowActivity.class);
						intent.putParcelableArrayListExtra("list", info.getList());
						intent.putExtra("index", position);
						mAct.startActivityForResult(intent, TeapotDiyActivity.REQUEST_CODE_PIC_SHOW);
					}
				};
				listView.setOnItemClickListener(listener);
			}
			// Added only once because a recycled EditText keeps its watchers. Adding one on every
			// bind would stack several watchers that all write the text.
			if (textWatcher == null) {
				textWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						info.setDrawText(s.toString());
					}
				};
				etDrawText.addTextChangedListener(textWatcher);
			}
		}
	}

	private class PackAdapter extends BaseAdapter {

		/**
		 * The current DiyType's materials; setListAndRefresh replaces it as a whole.
		 */
		private ArrayList<Material> mList2;
		/**
		 * Holder.setData replaces this directly when its row is recycled; the check handler writes
		 * selections into it.
		 */
		private DiyType mType;

		public PackAdapter(DiyType type) {
			mType = type;
			mList2 = type.getList();
		}

		public void setListAndRefresh(ArrayList<Material> list) {
			mList2 = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList2.size();
		}

		@Override
		public Object getItem(int position) {
			return mList2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder2 holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_teapot_diy_options_2, parent, false);
				holder = new Holder2();
				convertView.setTag(holder);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			} else {
				holder = (Holder2) convertView.getTag();
			}
			Material item = mList2.get(position);
			Glide.with(mAct).load(item.getItemImgUrl()).fitCenter().into(holder.ivPic);
			// The icon follows Material.isChecked, so after any toggle the strip must be redrawn
			// for the icons to change.
			if (item.isChecked()) {
				holder.ivCheck.setImageResource(R.drawable.dochoice);
			} else {
				holder.ivCheck.setImageResource(R.drawable.unchoice);
			}
			holder.tvName.setText(item.getItemName());
			holder.tvPrice.setText("￥" + item.getAffectPrice());

			holder.setData(position);
			return convertView;
		}

		private class Holder2 {

			ImageView ivPic;
			ImageView ivCheck;
			TextView tvName;
			TextView tvPrice;

			View.OnClickListener listener;
			int pos;

			/**
			 * pos is updated on every bind, so the single listener acts on the material this view
			 * currently shows.
			 */
			void setData(int position) {
				pos = position;
				if (listener == null) {
					listener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only ivCheck gets this listener, so iv_check is the only case
							// handled.
							switch (v.getId()) {
							case R.id.iv_check:
								// The toggled state returned by clickChecked is passed to the
								// DiyType, so the Material and its type stay in step before the
								// strip redraws and the listener is told.
								boolean isChecked = mList2.get(pos).clickChecked();
								mType.setCheck(pos, isChecked);
								PackAdapter.this.notifyDataSetChanged();
								if (selectedListener != null) {
									selectedListener.onSelected();
								}
								break;
							}
						}
					};
					ivCheck.setOnClickListener(listener);
				}
			}
		}
	}
}
