/*
 * Draws a dimmed full-screen layer with a centred spinner.
 */
package com.obnerio.fmkta;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

//蓋住整個畫面的轉圈圈,等待伺服器回覆時顯示
public class ProgressView extends FrameLayout {

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 128 out of 255 darkens whatever is below to about half.
        setBackgroundColor(Color.argb(128, 0, 0, 0));
        // Being clickable, it takes the touches, so the controls under it can't be pressed while
        // it shows.
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
