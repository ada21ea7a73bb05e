/*
 * Shows a draggable overlay window above other apps for its owning MainService and lets that
 * service change its two text lines. The constructor prepares one WindowManager.LayoutParams
 * object. show uses it to add the view, and the drag handler changes it to move the window. A tap
 * on the root toggles a close button, and pressing that button notifies the activity and stops the
 * service, whose onDestroy calls remove. The static isAdded flag guards show and remove against
 * adding or removing twice.
 */
package com.example.lingo.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lingo.R;
import com.example.lingo.utils.LGEvent;

public class FloatViewManager {

    /**
     * Static, so one value is shared by every instance in the process. It is set after addView and
     * cleared after removeView.
     */
    public static boolean isAdded = false;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final MainService service;

    private View floatView;

    public FloatViewManager(MainService service) {
        this.context = service.getApplicationContext();
        this.service = service;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);

        // 配置 WindowManager 参数
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        // The window sizes to its content. FLAG_NOT_FOCUSABLE leaves key input with the app
        // underneath, and TRANSLUCENT allows a transparent background.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With TOP|START gravity, x and y are pixel offsets from the top-left corner, so the
        // window starts 50 px in from the left and 300 px down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 50;
        params.y = 300;
    }

    // 显示悬浮窗
    public void show() {
        if (isAdded) return;
        LGEvent.addAction("add float", null);
        LayoutInflater inflater = LayoutInflater.from(context);
        floatView = inflater.inflate(R.layout.floating_layout, null);
        ImageView closeBtn = floatView.findViewById(R.id.float_close);

        // 移动逻辑
        floatView.findViewById(R.id.floating_root).setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int lastX, lastY;
            private boolean isMoving;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window position and the raw screen touch point at press
                        // time. Each move is applied relative to these values, not to the previous
                        // move event.
                        lastX = params.x;
                        lastY = params.y;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        isMoving = false;
                        // Returning true claims the gesture, so the later MOVE and UP events reach
                        // this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getRawX() - downX;
                        float moveY = event.getRawY() - downY;
                        // A 5 px threshold separates a drag from a tap. A finger that drifts 3 px
                        // and lifts still counts as a tap. At 6 px the window follows the finger,
                        // and the release no longer toggles the close button.
                        if (Math.abs(moveX) > 5 || Math.abs(moveY) > 5) {
                            isMoving = true;
                            params.x = lastX + (int) moveX;
                            params.y = lastY + (int) moveY;
                            windowManager.updateViewLayout(floatView, params);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!isMoving) {
                            // INVISIBLE keeps the button's space in the layout, so toggling it
                            // does not resize the window.
                            closeBtn.setVisibility(closeBtn.getVisibility() == View.INVISIBLE ? View.VISIBLE
                                    : View.INVISIBLE);
                        }
                        return true;
                }
                return false;
            }
        });

        // 关闭按钮点击
        closeBtn.setOnClickListener(v -> {
            // Notifies the activity first and then stops the service. The view itself is removed
            // later, in MainService.onDestroy.
            FloatMessageManager.sendClickToActivity(context, "close");
            // stop service
            context.stopService(new Intent(context, MainService.class));
        });

        // 添加到窗口
        windowManager.addView(floatView, params);
        // Set only after addView returns, so an exception from addView leaves the flag false.
        isAdded = true;
    }

    // 移除悬浮窗
    public void remove() {
        if (!isAdded || floatView == null)
            return;
        windowManager.removeView(floatView);
        isAdded = false;
    }

    // 检查悬浮窗是否正在显示
    public boolean isShowing() {
        // Also checks for a window token, which the view has only while it is attached to a
        // window.
        return isAdded && floatView != null && floatView.getWindowToken() != null;
    }

    /**
     * color is not used here.
     */
    public void updateTextName(String floatName, Integer color) {
        // Both text updates do nothing until show has inflated the view. remove keeps floatView,
        // so text can still be set on the detached view.
        if (floatView != null) {
            TextView floatTextView = floatView.findViewById(R.id.floating_tv_speakername);
            floatTextView.setText(floatName);
        }
    }

    public void updateTextContent(String floatContent) {
        if (floatView != null) {
            TextView floatTextView = floatView.findViewById(R.id.floating_tv_speakcontent);
            floatTextView.setText(floatContent);
        }
    }
}
