/*
 * Keeps an icon drawn over other apps for as long as the service lives. onCreate adds the window
 * and onDestroy removes the same view through the same WindowManager, so the two calls must stay
 * paired.
 */
package com.obnerio.fmkta;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

//在其他 app 上方顯示一個小圖示, 服務執行期間都在
public class FloatingViewService extends Service {

    private WindowManager windowManager;
    private ImageView floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        floatingView = new ImageView(this);
        floatingView.setImageResource(R.drawable.ic_launcher);
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for windows over other apps,
        // so older versions get TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Anchors the icon at the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the icon would stay on screen after the service ends.
        windowManager.removeView(floatingView);
    }
}
