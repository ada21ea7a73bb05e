/*
 * Renders the preview rows built by HistoryActivity, reusing each row's views through a ViewHolder
 * stored as the row's tag. A photo row hides both text lines and shows the original and translated
 * images through Glide, each opening a full preview on tap. Any other row shows speakerName and
 * speakContent as its two lines. Each row's speakTime is reformatted relative to the current day.
 * The adapter keeps the caller's own lists, so changes made by the activity show up after
 * notifyDataSetChanged.
 */
package com.example.lingo.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.lingo.R;
import com.example.lingo.utils.ImagePreviewDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ChatItem> historyItems;
    private List<ChatItem> allChatItems; // 需要与HistoryActivity共享数据

    // 构造函数接收Context和数据列表
    public HistoryAdapter(Context context, ArrayList<ChatItem> historyItems, List<ChatItem> allChatItems) {
        this.context = context;
        this.historyItems = historyItems;
        this.allChatItems = allChatItems;
    }

    // 获取列表项的数量
    @Override
    public int getCount() {
        // The count follows the shared list directly, so the activity must notify after every
        // change to it.
        return historyItems != null ? historyItems.size() : 0;
    }

    // 获取指定位置的列表项
    @Override
    public Object getItem(int position) {
        return historyItems != null ? historyItems.get(position) : null;
    }

    // 获取指定位置的列表项的ID
    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across a reload.
        return position;
    }

    // 获取列表项的View
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // 如果是第一次创建该视图，则填充布局
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
            holder = new ViewHolder();

            // 查找视图
            holder.originalTextView = convertView.findViewById(R.id.history_original_text);
            holder.translatedTextView = convertView.findViewById(R.id.history_translated_text);
            holder.timeTextView = convertView.findViewById(R.id.history_time_text);
            holder.photoLayout = convertView.findViewById(R.id.history_photo_layout);
            holder.originalImageView = convertView.findViewById(R.id.history_original_image);
            holder.translatedImageView = convertView.findViewById(R.id.history_translated_image);

            convertView.setTag(holder);
        } else {
            // 如果是复用视图，则直接获取ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取当前项的数据
        ChatItem item = historyItems.get(position);

        if (item != null) {
            // 格式化时间显示
            String formattedTime = formatSmartTime(item.getSpeakTime());
            holder.timeTextView.setText(formattedTime);

            // A null isPhotoMessage is drawn as a text row.
            if (item.getIsPhotoMessage() != null && item.getIsPhotoMessage() == 1) {
                // 图片消息
                holder.originalTextView.setVisibility(View.GONE);
                holder.translatedTextView.setVisibility(View.GONE);
                holder.photoLayout.setVisibility(View.VISIBLE);
                // A recycled row drops the last row's pictures and clicks; a missing file shows none.
                Glide.with(context).clear(holder.originalImageView);
                holder.originalImageView.setOnClickListener(null);
                Glide.with(context).clear(holder.translatedImageView);
                holder.translatedImageView.setOnClickListener(null);

                // Only a file that exists gets a picture and a click; otherwise the view stays
                // cleared from the step above.
                if (item.getOriginalImagePath() != null && !item.getOriginalImagePath().isEmpty()) {
                    File oriFile = new File(item.getOriginalImagePath());
                    if (oriFile.exists()) {
                        Glide.with(context).load(oriFile).centerCrop().into(holder.originalImageView);
                        String originalImagePath = item.getOriginalImagePath();
                        holder.originalImageView.setOnClickListener(v -> showFullImageDialog(originalImagePath));
                    }
                }

                if (item.getTranslatedImagePath() != null && !item.getTranslatedImagePath().isEmpty()) {
                    File tranFile = new File(item.getTranslatedImagePath());
                    if (tranFile.exists()) {
                        Glide.with(context).load(tranFile).centerCrop().into(holder.translatedImageView);
                        String translatedImagePath = item.getTranslatedImagePath();
                        holder.translatedImageView.setOnClickListener(v -> showFullImageDialog(translatedImagePath));
                    }
                }

            } else {
                // 文本消息
                holder.originalTextView.setVisibility(View.VISIBLE);
                holder.translatedTextView.setVisibility(View.VISIBLE);
                holder.photoLayout.setVisibility(View.GONE);

                // 设置原文和译文
                holder.originalTextView.setText(item.speakerName != null ? item.speakerName : "");
                holder.translatedTextView.setText(item.speakContent != null ? item.speakContent : "");
            }
        }

        return convertView;
    }

    private void showFullImageDialog(String imagePath) {
        ImagePreviewDialog.show(context, imagePath);
    }

    /**
     * 智能时间格式化方法
     */
    private String formatSmartTime(String originalTime) {
        if (originalTime == null || originalTime.isEmpty()) {
            return "";
        }

        try {
            // The input must be year-month-day, two spaces, then hour:minute:second; a string that
            // fails to parse is returned unchanged by the catch below.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
            Date date = inputFormat.parse(originalTime);

            if (date == null) return originalTime;

            // Midnight of today and midnight of yesterday are the cut-offs. after() is strict, so
            // a time of exactly 00:00:00 today falls in the yesterday branch.
            Calendar todayStart = Calendar.getInstance();
            todayStart.set(Calendar.HOUR_OF_DAY, 0);
            todayStart.set(Calendar.MINUTE, 0);
            todayStart.set(Calendar.SECOND, 0);
            todayStart.set(Calendar.MILLISECOND, 0);

            Calendar yesterdayStart = Calendar.getInstance();
            yesterdayStart.add(Calendar.DAY_OF_YEAR, -1);
            yesterdayStart.set(Calendar.HOUR_OF_DAY, 0);
            yesterdayStart.set(Calendar.MINUTE, 0);
            yesterdayStart.set(Calendar.SECOND, 0);
            yesterdayStart.set(Calendar.MILLISECOND, 0);

            Calendar messageCal = Calendar.getInstance();
            messageCal.setTime(date);

            // E.g. 09:15:00 today shows as 09:15:00, the same time yesterday as 昨天 09:15:00, and
            // anything earlier as month-day plus time; future times count as today.
            if (messageCal.after(todayStart)) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                return timeFormat.format(date);
            } else if (messageCal.after(yesterdayStart)) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                return "昨天 " + timeFormat.format(date);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
                return dateFormat.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return originalTime;
        }
    }

    // ViewHolder用于缓存列表项中的视图
    static class ViewHolder {
        TextView originalTextView;
        TextView translatedTextView;
        TextView timeTextView;
        LinearLayout photoLayout;
        ImageView originalImageView;
        ImageView translatedImageView;
    }
}
