/*
 * Builds one horizontal row with a 28 dp icon from the drawable resource and an 18 sp title,
 * padded by 16 dp and centred vertically. The row is clickable, so a click listener set on it
 * receives its taps, and ResideMenu stacks these rows in a column.
 */
package com.velvevel.videostatusmaker.Reside;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One clickable row of the side menu: an icon and a white title.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        // Sizes are given in dp and multiplied by density, for example 16 dp is 48 px at density
        // 3.0.
        float dp = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(pad, pad, pad, pad);
        setClickable(true);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams((int) (28 * dp), (int) (28 * dp)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(pad, 0, 0, 0);
        addView(titleView);
    }
}
