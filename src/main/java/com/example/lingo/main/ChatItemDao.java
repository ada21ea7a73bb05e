/*
 * Persistence contract for ChatItem: insert returning a long, update, queries by id or recent
 * length and offset, and deletes by id or id range.
 */
package com.example.lingo.main;

import java.util.List;

public interface ChatItemDao {
    long insert(ChatItem chatItem);

    public void update(ChatItem chatItem);

    List<ChatItem> queryItemsAfterId(int id);

    List<ChatItem> queryLatestItemWithLength(int length);

    List<ChatItem> queryLatestItemWithOffset(Integer offset, int length);

    void deleteById(int currentId);

    void deleteRange(int startId, int endId);
}
