/*
 * Shows a bottom sheet of buttons built entirely in code, added as a fragment without a container.
 * Builder.show stores the titles and the outside-touch flag in the arguments and commits the
 * fragment. onCreateView builds the overlay, and onActivityCreated attaches it to the activity's
 * content view. Every way out (a title button, the cancel button, or a tap on the overlay when
 * allowed) goes through dismiss, which runs once: it detaches the view, removes the fragment and
 * then tells the listener.
 */
package com.lanvotra.huodongji;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A sheet of buttons over a dimmed overlay at the bottom of the activity's content. A click on a
 * button calls the listener, then the sheet dismisses itself.
 */
public class ActionSheet extends Fragment {

    /**
     * onOtherButtonClick always comes before onDismiss with isCancel false; cancel and outside
     * taps give only onDismiss with isCancel true.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private static final String ARG_CANCEL_TITLE = "cancelTitle";
    private static final String ARG_OTHER_TITLES = "otherTitles";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelableOnTouchOutside";

    private ActionSheetListener listener;
    /**
     * Set by the first dismiss so that later taps, such as a quick second tap on the overlay,
     * cannot remove the fragment or call onDismiss again.
     */
    private boolean dismissed;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        FrameLayout overlay = new FrameLayout(context);
        // ARGB: alpha 0x88 over black dims what lies beneath the sheet.
        overlay.setBackgroundColor(0x88000000);
        // Read once and captured as final so the click listener can use it.
        final boolean cancelableOnTouchOutside = args.getBoolean(ARG_CANCELABLE_OUTSIDE);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss(true);
                }
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#F0F0F0"));
        // A clickable panel consumes its own taps, so a tap between buttons never reaches the
        // overlay's dismiss listener.
        panel.setClickable(true);
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                // The anonymous listener needs a final copy of the loop index.
                final int index = i;
                Button button = new Button(context);
                button.setText(titles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, index);
                        }
                        // The listener runs before dismiss, so it still sees the sheet before it
                        // is removed.
                        dismiss(false);
                    }
                });
                panel.addView(button, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        Button cancel = new Button(context);
        cancel.setText(args.getString(ARG_CANCEL_TITLE));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is in raw pixels, not dp.
        cancelParams.topMargin = 16;
        panel.addView(cancel, cancelParams);

        // WRAP_CONTENT height with bottom gravity keeps the panel at the foot of the full-size
        // overlay.
        overlay.addView(panel, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return overlay;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment has no container: its view goes on top of the activity's content.
        ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
        // Without this, the view from onCreateView would never be shown, because show adds the
        // fragment with no container id.
        content.addView(getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * isCancel is true for the cancel button and for outside taps, and false after a title button.
     */
    private void dismiss(boolean isCancel) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        View view = getView();
        // The view was attached by hand in onActivityCreated, so it is detached by hand here.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // commitAllowingStateLoss lets a dismissal go through even after the activity has saved
        // its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // The listener is told only after the view and the fragment are gone.
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        private Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Only the titles and the outside-touch flag go into the arguments; the listener is set
         * directly on the new instance.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelableOnTouchOutside);
            sheet.setArguments(args);
            sheet.listener = listener;
            // The fragment is added by tag with no container, which is why onActivityCreated
            // attaches its view itself.
            fragmentManager.beginTransaction().add(sheet, "ActionSheet").commitAllowingStateLoss();
            return sheet;
        }
    }
}
