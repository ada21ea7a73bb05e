/*
 * Lists stored chat sessions and pages them in on a background thread as the user scrolls.
 * loadMoreData fetches a batch of raw chat items and folds it into preview rows: one per run of
 * text in a session, and one per photo. On the main thread it appends those rows to historyItems,
 * their keys to sessionKeys, and the raw batch to allChatItems. A tap rebuilds that session from
 * allChatItems and opens DetailActivity, while a long press deletes from the database and
 * refreshData reloads from offset zero. The adapter reads these same list objects, so they change
 * only on the main thread, each time followed by notifyDataSetChanged.
 */
package com.example.lingo.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.main.detail.DetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryActivity extends BaseActivity {

    private ListView historyListView;
    private HistoryAdapter historyAdapter;
    /**
     * Preview rows shown by the list, in display order.
     */
    private ArrayList<ChatItem> historyItems;
    /**
     * Raw items of every loaded batch, headers included; collectSessionContent scans this list to
     * rebuild a session.
     */
    private List<ChatItem> allChatItems;
    
    /**
     * Counts raw items fetched so far, not rows, and is passed to fetchRecentData as the paging
     * offset.
     */
    private int currentOffset = 0;
    /**
     * isLoading blocks overlapping fetches; hasMoreData turns false once a fetch returns nothing
     * and stays so until refreshData.
     */
    private boolean isLoading = false;
    private boolean hasMoreData = true;
    /**
     * One key per row at the same index as historyItems: the header speakTime for text rows, or
     * "photo_" plus the item id for photo rows. Both lists must grow and clear together.
     */
    private ArrayList<String> sessionKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setupToolbarBackButton();

        historyListView = findViewById(R.id.history_list_view);
        historyItems = new ArrayList<>();
        allChatItems = new ArrayList<>();
        sessionKeys = new ArrayList<>();
        historyAdapter = new HistoryAdapter(this, historyItems, allChatItems);
        historyListView.setAdapter(historyAdapter);

        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads once the last visible row is within five of the end, e.g. first 20,
                // visible 6, total 30 gives 26 >= 25. On an empty list the test is 0 >= -5 and
                // passes, so only the two flags stop a repeat fetch.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 5
                        && !isLoading && hasMoreData) {
                    loadMoreData();
                }
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes sessionKeys directly, which relies on it staying aligned with
                // historyItems.
                openSessionDetail(sessionKeys.get(position));
            }
        });

        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position, sessionKeys.get(position));
                return true;
            }
        });

        // isLoading is set before this call returns, so a scroll callback on the still-empty list
        // does not start a second fetch.
        loadMoreData();
    }


    /**
     * 点击历史条目：跳转详情页
     */
    private void openSessionDetail(String sessionKey) {
        // Photo keys and sessions without text messages give empty content, so such a tap does
        // nothing.
        SessionContent content = collectSessionContent(sessionKey);
        if (content.textFromList.isEmpty()) {
            return;
        }
        Intent i = new Intent(this, DetailActivity.class);
        i.putExtra("title", sessionKey == null ? "" : sessionKey);
        i.putExtra("filePath", content.filePath);
        // Start time of the session's first text message, truncated to int; a message without word
        // timings carries 999999 here.
        i.putExtra("startTime", content.timeList.isEmpty() ? 0 : content.timeList.get(0).intValue());
        i.putExtra("colorId", content.colorId);
        i.putExtra("timeList", content.timeList);
        i.putStringArrayListExtra("textFromList", content.textFromList);
        i.putStringArrayListExtra("textToList", content.textToList);
        startActivity(i);
    }

    /**
     * 从内存中已加载的 allChatItems 聚合：从该时间对应的 header 之后开始，
     * 向后收集直到下一个 type==1 或列表结束。
     */
    private SessionContent collectSessionContent(String sessionKey) {
        // colorId defaults to 1 and keeps that value if no text message is collected.
        SessionContent out = new SessionContent();
        if (allChatItems == null || allChatItems.isEmpty()) return out;
        // 图片消息不应该进入详情页
        if (sessionKey != null && sessionKey.startsWith("photo_")) {
            return out;
        }
        if (sessionKey != null && !sessionKey.isEmpty()) {
            // 找到 matching 的 header 索引
            int idx = findHeaderIndex(sessionKey);
            if (idx < 0) return out;
            // Every text row split off by a photo shares its header's key, so each of those rows
            // opens the whole session, not only its own run.
            for (int i = idx + 1; i < allChatItems.size(); i++) {
                ChatItem item = allChatItems.get(i);
                if (item.getType() != null && item.getType() == 1) break; // 下一个 header，停止
                appendMessage(out, item);
            }
        } else {
            // 无 header 的情况：从列表开头收集，直到第一个 type==1
            for (ChatItem item : allChatItems) {
                if (item.getType() != null && item.getType() == 1) break;
                appendMessage(out, item);
            }
        }
        return out;
    }

    /**
     * Scans headers only; -1 means no loaded header carries this time.
     */
    private int findHeaderIndex(String sessionKey) {
        for (int i = 0; i < allChatItems.size(); i++) {
            ChatItem item = allChatItems.get(i);
            if (item.getType() != null && item.getType() == 1) {
                String t = item.getSpeakTime();
                if (t != null && t.equals(sessionKey)) return i;
            }
        }
        return -1;
    }

    private void appendMessage(SessionContent out, ChatItem item) {
        // Only type 0 text messages count. Headers, photos (listed as rows of their own), other
        // types and null types are skipped, yet they do not end the scan.
        if (item.getType() == null || item.getType() != 0 || item.getIsPhotoMessage() == 1) return;
        // colorId is overwritten per message, so the last message wins; filePath keeps the first
        // non-empty audio path.
        out.colorId = item.colorId;
        out.textFromList.add(item.speakerName);
        out.textToList.add(item.speakContent);
        // Sentinel start time for a message with no word timings; otherwise the first word's
        // startTime is used.
        double startTime = 999999;
        if (item.getWords() != null && !item.getWords().isEmpty()) {
            startTime = item.getWords().get(0).startTime;
        }
        out.timeList.add(startTime);
        if (out.filePath == null || out.filePath.isEmpty()) {
            out.filePath = item.getAudioFilePath();
        }
    }

    /**
     * Clears and notifies before reloading so the list never shows positions past the emptied
     * data; currentOffset and hasMoreData are reset so paging restarts at offset zero.
     */
    private void refreshData() {
        historyItems.clear();
        allChatItems.clear();
        sessionKeys.clear();
        currentOffset = 0;
        hasMoreData = true;
        historyAdapter.notifyDataSetChanged();
        loadMoreData();
    }

    private void showDeleteDialog(int position, String time) {
        if (position < 0 || position >= historyItems.size()) return;
        ChatItem item = historyItems.get(position);
        // Photo rows delete just their own item by id; text rows delete the whole group stored
        // under the row's time key.
        boolean isPhotoMsg = item.getIsPhotoMessage() != null && item.getIsPhotoMessage() == 1;
        
        final String[] items = {"删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialog, which) -> {
            if (which == 0) {
                // Database work runs off the main thread, and refreshData is posted back because
                // it changes the adapter's lists.
                new Thread(() -> {
                    if (isPhotoMsg) {
                        ChatItemDatabase.getInstance(getApplicationContext()).chatItemDao().deleteById(item.getId());
                    } else {
                        ChatItemDatabase.getInstance(getApplicationContext()).deleteGroupByTime(time);
                    }
                    new Handler(Looper.getMainLooper()).post(this::refreshData);
                }).start();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // Colors the option red. A row added after show() is colored by the hierarchy listener
        // below instead.
        TextView titleView = (TextView) dialog.getListView().getChildAt(0);
        if (titleView != null) {
            titleView.setTextColor(Color.RED);
        }

        dialog.getListView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(Color.RED);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {}
        });
    }

    private void loadMoreData() {
        if (isLoading || !hasMoreData) return;

        isLoading = true;
        new Thread(() -> {
            ChatRepository repository = new ChatRepository(getApplicationContext());
            List<ChatItem> newItems = repository.fetchRecentData(currentOffset);
            // An empty batch ends paging, and nothing is posted, so the adapter is left untouched.
            if (newItems == null || newItems.isEmpty()) {
                hasMoreData = false;
                isLoading = false;
                return;
            }
            currentOffset += newItems.size();

            // 按 header 切分会话；每段取最后一条文本作为预览，图片消息单独成行。
            ArrayList<ChatItem> parsedItems = new ArrayList<>();
            ArrayList<String> parsedSessionKeys = new ArrayList<>();
            String sessionTime = null;
            ChatItem lastItemInSession = null;
            // For [H t1, T a, T b, P p, T c, H t2, T d] the loop emits (t1,b), (photo_p), (t1,c),
            // then (t2,d) after it; reversal gives d, c, photo, b. Text before the batch's first
            // header has no sessionTime, so that header drops it without a row.
            for (int i = 0; i < newItems.size(); i++) {
                ChatItem item = newItems.get(i);
                if (item.getType() != null && item.getType() == 1) {
                    if (lastItemInSession != null && sessionTime != null) {
                        addTextHistoryRow(parsedItems, parsedSessionKeys, sessionTime, lastItemInSession);
                    }
                    sessionTime = item.getSpeakTime();
                    lastItemInSession = null;
                } else {
                    if (item.getIsPhotoMessage() != null && item.getIsPhotoMessage() == 1) {
                        // A pending text run is flushed before the photo row so both rows keep
                        // batch order.
                        if (lastItemInSession != null
                                && (lastItemInSession.getIsPhotoMessage() == null || lastItemInSession.getIsPhotoMessage() != 1)
                                && sessionTime != null) {
                            addTextHistoryRow(parsedItems, parsedSessionKeys, sessionTime, lastItemInSession);
                        }
                        addPhotoHistoryRow(parsedItems, parsedSessionKeys, sessionTime, item);
                        lastItemInSession = null;
                    } else {
                        lastItemInSession = item;
                    }
                }
            }
            // Text left at the end gets a row; in a batch with no header its key is empty, which
            // collectSessionContent reads from the list start.
            if (lastItemInSession != null) {
                addTextHistoryRow(parsedItems, parsedSessionKeys, sessionTime == null ? "" : sessionTime, lastItemInSession);
            }

            // Both lists are reversed together so row i and key i still match.
            Collections.reverse(parsedItems);
            Collections.reverse(parsedSessionKeys);

            new Handler(Looper.getMainLooper()).post(() -> {
                // Raw items of later batches go in front of earlier ones, while their rows are
                // appended after the earlier rows.
                if (allChatItems.isEmpty()) {
                    allChatItems.addAll(newItems);
                } else {
                    // 新加载的批次插入到扁平列表前面
                    allChatItems.addAll(0, newItems);
                }
                historyItems.addAll(parsedItems);
                sessionKeys.addAll(parsedSessionKeys);
                historyAdapter.notifyDataSetChanged();
                // Cleared only after the rows are shown, so the scroll listener measures the next
                // page against updated counts.
                isLoading = false;
            });
        }).start();
    }

    /**
     * Builds a header-typed row carrying the session time and the last text's speakerName and
     * speakContent, which the adapter shows as the row's two lines.
     */
    private void addTextHistoryRow(ArrayList<ChatItem> parsedItems, ArrayList<String> parsedSessionKeys, String sessionTime, ChatItem item) {
        ChatItem head = new ChatItem();
        head.setType(1);
        head.setSpeakTime(sessionTime);
        head.speakerName = item.getSpeakerName();
        head.speakContent = item.getSpeakContent();
        parsedItems.add(head);
        parsedSessionKeys.add(sessionTime);
    }
    
    /**
     * Keeps the photo's id so a long press deletes only this item, and gives it a photo_ key so a
     * tap opens nothing.
     */
    private void addPhotoHistoryRow(ArrayList<ChatItem> parsedItems, ArrayList<String> parsedSessionKeys, String sessionTime, ChatItem item) {
        ChatItem head = new ChatItem();
        head.setType(1);
        head.setSpeakTime(sessionTime == null ? "" : sessionTime);
        head.isPhotoMessage = 1;
        head.originalImagePath = item.getOriginalImagePath();
        head.translatedImagePath = item.getTranslatedImagePath();
        head.setId(item.getId());
        parsedItems.add(head);
        parsedSessionKeys.add("photo_" + item.getId());
    }

    /**
     * Collects the extras for DetailActivity; the three lists grow in step, one entry per text
     * message.
     */
    private static class SessionContent {
        String filePath = null;
        Integer colorId = 1;
        ArrayList<Double> timeList = new ArrayList<>();
        ArrayList<String> textFromList = new ArrayList<>();
        ArrayList<String> textToList = new ArrayList<>();
    }
}
