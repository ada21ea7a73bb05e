/*
 * Loads and stores chat rows, running each database call inside a task handed to ThreadManager and
 * calling ChatLoadCallback from within that task. Which rows are visible depends on a
 * cleared-screen id kept in the "data" preferences. When that id is above zero, rows come from
 * queryItemsAfterId; at zero, they come from fetchRecentData. Either list is sorted by id
 * ascending before it is delivered.
 */
package com.example.lingo.main;

import android.content.Context;

import com.example.lingo.R;
import com.example.lingo.utils.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatRepository {

    private static final String PREFS_DATA = "data";
    public static final String SCREEN_CLEARED_KEY = "screen_cleared_max_id";

    public interface ChatLoadCallback {
        void onLoaded(List<ChatItem> items);
    }

    private final Context appContext;

    public ChatRepository(Context context) {
        this.appContext = context.getApplicationContext();
    }

    // ── 主流程（后台线程）────────────────────────────────────────

    public void loadInitialData(ChatLoadCallback callback) {
        ThreadManager.getInstance().execute(() -> {
            List<ChatItem> list = queryVisibleItems();
            // If nothing is visible, a welcome row is inserted, so the first load never delivers
            // an empty list. The id returned by the insert is written back before the row is
            // added.
            if (list.isEmpty()) {
                ChatItem welcomeItem = new ChatItem(
                        appContext.getString(R.string.welcome_message_cn),
                        appContext.getString(R.string.welcome_message_en));
                welcomeItem.fromCode = "auto";
                welcomeItem.toCode = "en";
                long id = insertSync(welcomeItem);
                welcomeItem.setId((int) id);
                list.add(welcomeItem);
            }
            callback.onLoaded(list);
        });
    }

    public void refreshFromDatabase(ChatLoadCallback callback) {
        ThreadManager.getInstance().execute(
                () -> callback.onLoaded(queryVisibleItems()));
    }

    public void loadMoreBefore(int offset, ChatLoadCallback callback) {
        ThreadManager.getInstance().execute(
                () -> callback.onLoaded(fetchRecentData(offset)));
    }

    public void insertItem(ChatItem chatItem) {
        ThreadManager.getInstance().execute(() -> {
            long id = insertSync(chatItem);
            // The new row id is kept only when the item had none (null or 0); an item that already
            // carries an id keeps it.
            if (chatItem.getId() == null || chatItem.getId() == 0) {
                chatItem.setId((int) id);
            }
        });
    }

    public void updateItem(ChatItem chatItem) {
        ThreadManager.getInstance().execute(() ->
                ChatItemDatabase.getInstance(appContext).chatItemDao().update(chatItem));
    }

    // ── 屏幕清除状态（SharedPreferences）────────────────────────

    public void clearScreen(int maxId) {
        // Stores the id that queryVisibleItems passes to queryItemsAfterId. No rows are deleted
        // from the database.
        appContext.getSharedPreferences(PREFS_DATA, Context.MODE_PRIVATE)
                .edit().putInt(SCREEN_CLEARED_KEY, maxId).apply();
    }

    /**
     * Zero switches queryVisibleItems back to fetchRecentData.
     */
    public void resetScreenClear() {
        appContext.getSharedPreferences(PREFS_DATA, Context.MODE_PRIVATE)
                .edit().putInt(SCREEN_CLEARED_KEY, 0).apply();
    }

    // ── 内部工具（同步 / 后台线程调用）──────────────────────────

    private List<ChatItem> queryVisibleItems() {
        int maxId = appContext.getSharedPreferences(PREFS_DATA, Context.MODE_PRIVATE)
                .getInt(SCREEN_CLEARED_KEY, 0);
        List<ChatItem> list = maxId > 0
                ? ChatItemDatabase.getInstance(appContext).chatItemDao().queryItemsAfterId(maxId)
                : fetchRecentData(0);
        sortByIdAsc(list);
        return list;
    }

    private long insertSync(ChatItem chatItem) {
        return ChatItemDatabase.getInstance(appContext).chatItemDao().insert(chatItem);
    }

    /**
     * Gathers rows in the DAO's order, 50 per request. It stops at the first type 1 row once at
     * least 50 rows are held, or when a request returns nothing, and it reverses the result before
     * returning. Example: from offset 0, if the 50th row is not type 1, a second request at offset
     * 50 runs, and a type 1 row as its third entry ends the call with 53 rows.
     */
    public List<ChatItem> fetchRecentData(int offset) {
        int pageSize = 50;
        final int startOffset = offset;
        List<ChatItem> result = new ArrayList<>();
        while (true) {
            List<ChatItem> page;
            // Only the first request from offset 0 uses the plain latest query. Each later request
            // has a nonzero offset, because every non-empty page adds rows.
            if (offset == 0) {
                page = ChatItemDatabase.getInstance(appContext).chatItemDao()
                        .queryLatestItemWithLength(pageSize);
            } else {
                page = ChatItemDatabase.getInstance(appContext).chatItemDao()
                        .queryLatestItemWithOffset(offset, pageSize);
            }
            if (page.isEmpty()) {
                Collections.reverse(result);
                return result;
            }
            for (ChatItem item : page) {
                result.add(item);
                if (item.getType() == 1 && result.size() >= 50) {
                    Collections.reverse(result);
                    return result;
                }
            }
            // The next request is offset by the count already gathered. For example, startOffset
            // 200 with 50 rows gathered asks with offset 250.
            offset = startOffset + result.size();
        }
    }

    private void sortByIdAsc(List<ChatItem> list) {
        // Rows without an id sort as 0, ahead of rows with positive ids.
        list.sort(Comparator.comparingInt(
                item -> item.getId() != null ? item.getId() : 0));
    }
}
