package com.lanvotra.huodongji.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count badge over the top-right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place (and layout params) in the parent. Hidden until show().
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setBackgroundColor(Color.RED);
        setPadding(8, 0, 8, 0);
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, params);
            container.addView(target);
            container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
