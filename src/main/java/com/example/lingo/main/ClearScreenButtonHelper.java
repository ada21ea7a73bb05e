/*
 * Makes the clear-screen button draggable inside its RelativeLayout parent and remembers where it
 * was left. attach posts initPosition to run after layout; initPosition swaps the button's
 * alignment rules for plain margins and restores any saved left and top. Touches are ignored until
 * that has happened. A press that moves no more than the touch slop is a tap and runs
 * onClearClick. A larger move drags the button by its margins, kept between the bottom of topBound
 * and the top of bottomBound, and the final margins are saved when the drag ends.
 */
package com.example.lingo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 管理「清屏按钮」的拖动与位置记录。
 */
public class ClearScreenButtonHelper {

    private static final String PREFS     = "data";
    private static final String KEY_LEFT  = "clear_btn_left";
    private static final String KEY_TOP   = "clear_btn_top";

    private final View             button;
    private final View             parent;
    private final View             topBound;
    private final View             bottomBound;
    private final SharedPreferences prefs;
    private final Runnable         onClearClick;
    private final int              touchSlop;

    /** initPosition 是否已完成（控制是否允许触摸）*/
    private boolean positionReady   = false;

    /**
     * Finger and margin values captured on ACTION_DOWN. Every move is measured from these, not
     * from the previous event.
     */
    private int     startRawX;
    private int     startRawY;
    private int     startLeft;
    private int     startTop;
    private boolean dragging = false;

    /**
     * @param button       清屏按钮 View
     * @param parent       按钮的父容器（RelativeLayout）
     * @param topBound     决定最小 top（按钮不得高于此）
     * @param bottomBound  决定最大 top（按钮不得低于此顶部）
     * @param context      Context（用于读 SharedPreferences）
     * @param onClearClick 点击时执行的回调
     */
    public ClearScreenButtonHelper(
            View button,
            View parent,
            View topBound,
            View bottomBound,
            Context context,
            Runnable onClearClick) {

        this.button       = button;
        this.parent       = parent;
        this.topBound     = topBound;
        this.bottomBound  = bottomBound;
        this.prefs        = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.onClearClick = onClearClick;
        this.touchSlop    = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 绑定触摸监听器，并在布局完成后恢复上次位置 */
    public void attach() {
        button.bringToFront();
        button.setClickable(true);
        // Posting delays initPosition until after layout, so screen locations are real. The touch
        // listener installed next ignores events until then.
        button.post(this::initPosition);
        button.setOnTouchListener(this::onTouch);
    }

    // ── 初始化位置 ────────────────────────────────────────────

    private void initPosition() {
        convertToMarginLayout();

        // KEY_TOP is read only when KEY_LEFT exists, and savePosition always writes both keys
        // together.
        if (prefs.contains(KEY_LEFT)) {
            updatePosition(prefs.getInt(KEY_LEFT, 0), prefs.getInt(KEY_TOP, 0));
        }
        positionReady = true;
    }

    /** 将 alignParent 锁定转换为 margin 定位，释放控制权 */
    private void convertToMarginLayout() {
        int[] st = new int[2];
        int[] sb = new int[2];
        button.getLocationOnScreen(st);
        parent.getLocationOnScreen(sb);

        RelativeLayout.LayoutParams lp = getLayoutParams();
        clearAlignRules(lp);
        // Screen coordinates are turned into offsets inside the parent. For example, a button at
        // (900, 300) in a parent at (0, 200) gets margins 900 and 100.
        lp.leftMargin   = st[0] - sb[0];
        lp.topMargin    = st[1] - sb[1];
        button.setLayoutParams(lp);
        // Translation is reset, so the margins alone decide where the button is drawn.
        button.setTranslationX(0);
        button.setTranslationY(0);
    }

    private void savePosition(int left, int top) {
        prefs.edit().putInt(KEY_LEFT, left).putInt(KEY_TOP, top).apply();
    }

    // ── 触摸 ──────────────────────────────────────────────────

    private boolean onTouch(View v, MotionEvent e) {
        if (!positionReady) return false;

        switch (e.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                dragging  = false;
                startRawX = (int) e.getRawX();
                startRawY = (int) e.getRawY();
                RelativeLayout.LayoutParams lp = getLayoutParams();
                startLeft = lp.leftMargin;
                startTop  = lp.topMargin;
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                int dx = (int) e.getRawX() - startRawX;
                int dy = (int) e.getRawY() - startRawY;

                // With a slop of 16, a move of 10 pixels is still a tap. At 20 pixels the drag
                // starts, and the button jumps the full 20, because the slop is not subtracted.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    // Bounds are measured afresh on every move.
                    updatePosition(clampLeft(startLeft + dx), clampTop(startTop + dy));
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The position is saved once, when the drag ends, not on every move. Only a lift
                // is a tap: a cancel clears nothing.
                if (dragging) {
                    RelativeLayout.LayoutParams lp = getLayoutParams();
                    savePosition(lp.leftMargin, lp.topMargin);
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    onClearClick.run();
                }
                dragging = false;
                return true;
        }
        return false;
    }

    private void updatePosition(int left, int top) {
        RelativeLayout.LayoutParams lp = getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin  = top;
        button.setLayoutParams(lp);
    }

    private int clampLeft(int left) {
        // The inner max keeps the upper limit at least 0 when the button is wider than the parent.
        // A 1080-wide parent with a 120-wide button allows 0 to 960.
        return Math.max(0, Math.min(left, Math.max(0, parent.getWidth() - button.getWidth())));
    }

    private int clampTop(int top) {
        int minTop = getMinTop();
        int maxTop = getMaxTop();
        // If the bounds cross, for example min 366 and max 300, the button is pinned at the
        // minimum.
        if (maxTop < minTop) return minTop;
        return Math.max(minTop, Math.min(top, maxTop));
    }

    /** 最小 top = topBound 底边 - parent 顶边 + 间距 */
    private int getMinTop() {
        int[] sp = new int[2]; int[] sh = new int[2];
        topBound.getLocationOnScreen(sh);
        parent.getLocationOnScreen(sp);
        // Example: topBound at screen y 300 with height 150, parent at y 100, and density 2 (so
        // dp(8) is 16) gives 200 + 150 + 16 = 366.
        return (sh[1] - sp[1]) + topBound.getHeight() + dp(8);
    }

    /** 最大 top = bottomBound 顶边 - parent 顶边 - 按钮高 - 间距 */
    private int getMaxTop() {
        int[] sp = new int[2]; int[] sf = new int[2];
        bottomBound.getLocationOnScreen(sf);
        parent.getLocationOnScreen(sp);
        // Example: bottomBound at screen y 1800, parent at y 100, a 120-high button and density 2
        // give 1700 − 120 − 16 = 1564.
        return (sf[1] - sp[1]) - button.getHeight() - dp(8);
    }

    // ── 工具 ──────────────────────────────────────────────────

    private RelativeLayout.LayoutParams getLayoutParams() {
        // The button must sit in a RelativeLayout; any other params type makes this cast throw.
        return (RelativeLayout.LayoutParams) button.getLayoutParams();
    }

    /**
     * Removes edge and vertical sibling rules, so the margins set afterwards decide the position.
     */
    private void clearAlignRules(RelativeLayout.LayoutParams lp) {
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_START);
        lp.removeRule(RelativeLayout.ABOVE);
        lp.removeRule(RelativeLayout.BELOW);
    }

    private int dp(float dp) {
        float d = button.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, dp(8) is
        // 21.5, which becomes 21.
        return (int)(dp * d + 0.5f);
    }
}
