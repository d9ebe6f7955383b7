package com.lanvotra.huodongji.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvotra.huodongji.Huodongji;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A full-screen photo viewer placed in a layout. It starts hidden; a tap closes it: it hides
 * itself, puts the photo wall's menu back (mode 1: add shown, delete hidden) and sends
 * DETAIL_PHOTO_ADJUST_BROADCAST_MSG so the screen shows its action bar again.
 */
public class PhotoScanView extends FrameLayout {

    public interface DeletePhotoListener {
        void deletePhoto();
    }

    private final ImageView imageView;
    private Menu menu;
    private int mode;
    private DeletePhotoListener deletePhotoListener;

    public PhotoScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void setImage(String url) {
        ImageLoader.getInstance().displayImage(url, imageView, Huodongji.options);
    }

    /** mode 1: the own photo wall's menu (item 0 add, item 1 delete); mode 0: another user's. */
    public void setMenu(Menu menu, int mode) {
        this.menu = menu;
        this.mode = mode;
    }

    public void setDeletePhotoListener(DeletePhotoListener listener) {
        deletePhotoListener = listener;
    }

    private void close() {
        setVisibility(GONE);
        if (menu != null && mode == 1) {
            menu.getItem(0).setVisible(true);
            menu.getItem(0).setEnabled(true);
            menu.getItem(1).setVisible(false);
            menu.getItem(1).setEnabled(false);
        }
        getContext().sendBroadcast(new Intent("app.yueqi.action.DETAIL_PHOTO_ADJUST_BROADCAST_MSG"));
    }
}
