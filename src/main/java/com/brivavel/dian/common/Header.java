/*
 * Wires a shared header layout on an activity: it sets the title text and, for each nonzero icon
 * resource, sets that icon and a click handler on the matching button. The activity's layout must
 * contain the looked-up view ids.
 */
package com.brivavel.dian.common;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavel.dian.R;
import com.brivavel.dian.listenner.HeaderListenner;
import com.rey.material.widget.Button;

/**
 * Show header
 */
public class Header {
    /**
     * title is a string resource id; a zero leftBtn or rightBtn leaves that button without icon or
     * handler.
     */
    public static void setHeader(final Activity activity, int title, int leftBtn, int rightBtn, final HeaderListenner listenner) {
        TextView tvTitleTop = (TextView) activity.findViewById(R.id.tv_title);
        Button btnLeft = (Button) activity.findViewById(R.id.btn_left);
        Button btnRight = (Button) activity.findViewById(R.id.btn_right);

        if (leftBtn != 0) {
            ImageView imgLeft = (ImageView) activity.findViewById(R.id.img_left);
            imgLeft.setImageResource(leftBtn);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the left button acts as back, finishing the activity with a
                    // slide animation.
                    if (listenner == null) {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
                    } else {
                        listenner.onLeftClick();
                    }
                }
            });
        }

        if (rightBtn != 0) {
            ImageView imgRight = (ImageView) activity.findViewById(R.id.img_right);
            imgRight.setImageResource(rightBtn);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right button does nothing when no listener is given.
                    if (listenner != null) {
                        listenner.onRightClick();
                    }
                }
            });
        }
        tvTitleTop.setText(title);
    }
}
