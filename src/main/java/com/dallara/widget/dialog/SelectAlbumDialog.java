/*
 * Shows local albums in a grid anchored to the bottom and hands the tapped album's picture list to
 * an ISelectAlbum listener. LocalAlbumAdapter is built from the dialog's context in onCreate. A
 * tap reads the LocalAlbum at that position, passes its getList() to the listener if one is set,
 * and closes the dialog. The cancel text closes it without any callback.
 */
package com.dallara.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.adapter.LocalAlbumAdapter;
import com.dallara.entity.LocalAlbum;
import com.dallara.entity.LocalPic;
import com.dallara.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 相册选择Dialog
 */
public class SelectAlbumDialog extends Dialog {
    private ISelectAlbum selectListener;
    private GridView gridview;
    private TextView tv_cancel;
    private LocalAlbumAdapter mAdapter;

    public SelectAlbumDialog(Context context) {
        super(context, R.style.theme_for_share_dialog);
    }

    /**
     * Read only when a grid item is tapped, so it may be set before or after the dialog is shown.
     */
    public void setSelectListener(ISelectAlbum listener) {
        this.selectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_album);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full screen width with bottom gravity places the grid as a sheet along the bottom edge.
        params.width = DisplayUtil.screenWPx();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        gridview = (GridView) findViewById(R.id.gridview);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        mAdapter = new LocalAlbumAdapter(getContext());
        gridview.setAdapter(mAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap simply closes the dialog.
                if (selectListener != null) {
                    // The cast relies on the adapter's items being LocalAlbum objects.
                    selectListener.onSelect(((LocalAlbum) mAdapter.getItem(position)).getList());
                }
                dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface ISelectAlbum {
        void onSelect(ArrayList<LocalPic> loadList);
    }
}
