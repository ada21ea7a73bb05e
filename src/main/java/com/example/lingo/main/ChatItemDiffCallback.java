/*
 * DiffUtil callback that compares two snapshots of the chat list, so RecyclerView dispatches only
 * the rows that were inserted, removed, moved or changed. Rows are matched by database id, and
 * then their displayed fields are compared. A changed row hands its new ChatItem over as the
 * payload.
 */
package com.example.lingo.main;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

public class ChatItemDiffCallback extends DiffUtil.Callback {

    private final List<ChatItem> oldList;
    private final List<ChatItem> newList;

    public ChatItemDiffCallback(List<ChatItem> oldList, List<ChatItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ChatItem oldItem = oldList.get(oldItemPosition);
        ChatItem newItem = newList.get(newItemPosition);

        // Rows without an id cannot be matched by id, so they count as the same only at the same
        // index; for example, an unsaved row at index 4 in both lists.
        if (oldItem.getId() == null || newItem.getId() == null) {
            return oldItemPosition == newItemPosition;
        }

        return Objects.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ChatItem oldItem = oldList.get(oldItemPosition);
        ChatItem newItem = newList.get(newItemPosition);

        // Only these seven fields decide a content change. Rows that differ only in words,
        // audioFilePath, speakTime, fromCode or toCode count as unchanged.
        return Objects.equals(oldItem.speakerName, newItem.speakerName) &&
                Objects.equals(oldItem.speakContent, newItem.speakContent) &&
                Objects.equals(oldItem.getType(), newItem.getType()) &&
                Objects.equals(oldItem.getColorId(), newItem.getColorId()) &&
                Objects.equals(oldItem.getIsPhotoMessage(), newItem.getIsPhotoMessage()) &&
                Objects.equals(oldItem.originalImagePath, newItem.originalImagePath) &&
                Objects.equals(oldItem.translatedImagePath, newItem.translatedImagePath);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {

        // The payload is the new item itself, handed to the adapter's payload bind.
        return newList.get(newItemPosition);
    }
}
