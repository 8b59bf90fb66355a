/*
 * Stand-in for the SimpleTooltip library: a layout with a text, shown in a PopupWindow beside an
 * anchor view on the side that the gravity names, on a plain background of the arrow colour (no
 * arrow art). Only the members that the app calls.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Show posts the layout step to the anchor's message queue, so measurement and placement run once
 * the anchor has a size and screen position, and the dismissed flag skips that step if dismiss
 * came first; the popup's own dismiss callback calls dismiss again, and the same flag makes the
 * listener fire only once.
 */
public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder builder;
    private PopupWindow popup;
    private boolean dismissed;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    /**
     * Shows the tooltip once the anchor is attached and laid out.
     */
    public void show() {
        builder.anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (!dismissed) {
                    showBesideAnchor();
                }
            }
        });
    }

    /**
     * Closes the tooltip and tells the listener, once.
     */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (popup != null) {
            popup.dismiss();
        }
        if (builder.onDismissListener != null) {
            builder.onDismissListener.onDismiss(this);
        }
    }

    private void showBesideAnchor() {
        Context context = builder.context;
        View content = LayoutInflater.from(context).inflate(builder.contentLayout, null);
        ((TextView) content.findViewById(builder.textViewId)).setText(builder.text);
        int padding = (int) builder.padding;
        content.setPadding(padding, padding, padding, padding);
        content.measure(View.MeasureSpec.makeMeasureSpec((int) builder.maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        View anchor = builder.anchorView;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int margin = (int) builder.margin;
        int x = location[0] + (anchor.getWidth() - width) / 2;
        int y = location[1] + (anchor.getHeight() - height) / 2;
        int side = Gravity.getAbsoluteGravity(builder.gravity, anchor.getLayoutDirection());
        if ((side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            y = location[1] - height - margin;
        } else if ((side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            y = location[1] + anchor.getHeight() + margin;
        } else if ((side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            x = location[0] - width - margin;
        } else {
            x = location[0] + anchor.getWidth() + margin;
        }

        popup = new PopupWindow(content, width, height);
        popup.setBackgroundDrawable(new ColorDrawable(builder.arrowColor));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(builder.animated ? android.R.style.Animation_Dialog : 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private CharSequence text;
        private float margin;
        private float padding;
        private float maxWidth;
        private int contentLayout;
        private int textViewId;
        private int arrowColor;
        private boolean animated;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder text(int textRes) {
            this.text = context.getText(textRes);
            return this;
        }

        public Builder margin(int dimenRes) {
            this.margin = context.getResources().getDimension(dimenRes);
            return this;
        }

        public Builder padding(int dimenRes) {
            this.padding = context.getResources().getDimension(dimenRes);
            return this;
        }

        public Builder maxWidth(int dimenRes) {
            this.maxWidth = context.getResources().getDimension(dimenRes);
            return this;
        }

        public Builder contentView(int contentLayout, int textViewId) {
            this.contentLayout = contentLayout;
            this.textViewId = textViewId;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
