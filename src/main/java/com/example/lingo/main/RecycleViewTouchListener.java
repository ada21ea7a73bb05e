/*
 * A GestureDetector, fed from both touch callbacks, watches for scrolls, and any scroll while the
 * first visible position is 1 or less starts loadMoreData as a ThreadManager task. The isLoading
 * flag keeps loads from overlapping. It is cleared at once when no rows are found, or 500 ms after
 * the found rows are prepended on the UI thread. Which rows load depends on the saved
 * cleared-screen id: after a clear, rows newer than that id that are not already shown; otherwise
 * rows ChatRepository picks given the current item count.
 */
package com.example.lingo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.utils.ThreadManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Loads older chat items when the list is scrolled near its top. It also keeps
 * MainActivity.isTouchingList set while the user is touching the list and for 2 s afterwards.
 */
public class RecycleViewTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    /**
     * The constructor casts the given Context to MainActivity, so passing any other Context throws
     * ClassCastException.
     */
    private MainActivity context;
    private RecyclerView recyclerView;

    private boolean isLoading = false;
    private Runnable enableScrollRunnable;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RecycleViewTouchListener(Context context, final RecyclerView recyclerView) {
        this.context = (MainActivity) context;
        this.recyclerView = recyclerView;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                Log.d("RecycleViewTouchListener", "onScroll" + (e1 != null ? e1.getAction() : "") + e2.getAction());
                boolean handled = super.onScroll(e1, e2, distanceX, distanceY);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // An empty list gives NO_POSITION (-1), which also passes the test below, so
                // scrolling an empty list tries a load.
                int currentItemIndex = manager.findFirstVisibleItemPosition();
                Log.d("RecycleViewTouchListener", String.valueOf(currentItemIndex));
                if (currentItemIndex <= 1) {
                    loadMoreData();
                }
                return handled;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The event goes to the detector before the switch so that scroll detection sees every
        // event, including DOWN and UP.
        gestureDetector.onTouchEvent(e);

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending clear from an earlier lift, so a new touch within 2 s keeps
                // isTouchingList true without a gap.
                if (enableScrollRunnable != null) {
                    handler.removeCallbacks(enableScrollRunnable);
                    enableScrollRunnable = null;
                }
                context.isTouchingList = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                enableScrollRunnable = () -> {
                    context.isTouchingList = false;
                    enableScrollRunnable = null;
                };
                // isTouchingList stays true for 2000 ms after the finger lifts or the gesture is
                // cancelled.
                handler.postDelayed(enableScrollRunnable, 2000);
                break;
        }

        // Returning false never takes the gesture away from the RecyclerView, so normal scrolling
        // and child clicks still work.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void loadMoreData() {
        // Stops repeated scroll events from starting overlapping loads while one is in progress or
        // in its 500 ms cool-down.
        if(isLoading){
            return;
        }
        isLoading = true;
        ThreadManager.getInstance().execute(() -> {
            ChatListAdapter adapter = (ChatListAdapter) recyclerView.getAdapter();

            // 读取 screen_cleared_max_id
            SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            // Zero, the default when nothing is stored, selects the count-based branch.
            int screenClearedMaxId = sp.getInt(ChatRepository.SCREEN_CLEARED_KEY, 0);

            List<ChatItem> newRealData;
            if (screenClearedMaxId > 0) {
                // 从数据库查询该 id 之后的数据
                newRealData = ChatItemDatabase.getInstance(context.getApplicationContext())
                        .chatItemDao().queryItemsAfterId(screenClearedMaxId);

                // 从查询结果中剔除当前屏幕已存在的项（基于数据库主键 id 精确匹配）
                Set<Object> existingIds = new HashSet<>();
                for (ChatItem existingItem : adapter.mDatas) {
                    if (existingItem.getId() != null) {
                        existingIds.add(existingItem.getId());
                    }
                }
                // Rows already on screen are removed by primary key, while rows with a null id are
                // always kept. Example: cleared id 40, screen shows ids 50 to 60, the query
                // returns 41 to 60, so only 41 to 49 are prepended.
                newRealData.removeIf(item -> item.getId() != null && existingIds.contains(item.getId()));
            } else {
                // 按当前条数从数据库加载更多数据
                ChatRepository repository = new ChatRepository(context.getApplicationContext());
                newRealData = repository.fetchRecentData(adapter.getItemCount());
            }

            if (!newRealData.isEmpty()) {
                // Both queries give the rows oldest first, the order in which they are prepended.
                List<ChatItem> olderData = new ArrayList<>(newRealData);
                // The adapter list is changed and notified on the UI thread through post, never on
                // this worker.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.mDatas.addAll(0, olderData);
                        adapter.notifyItemRangeInserted(0, olderData.size());
                        // The flag stays set for 500 ms after the insert, so scroll events fired
                        // while the list settles near the top do not start another load right
                        // away.
                        ThreadManager.getInstance().schedule(() -> isLoading = false, 500, TimeUnit.MILLISECONDS);
                    }
                });
            } else {
                // Nothing new was found, so the flag is cleared at once and a later scroll can try
                // again.
                isLoading = false;
            }
        });
    }
}
