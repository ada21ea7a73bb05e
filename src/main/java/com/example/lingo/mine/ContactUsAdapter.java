/*
 * List adapter for the feedback history. Each row shows an entry's formatted time and text, a
 * strip of its image URLs loaded through Glide, and a reply section shown only when a reply
 * exists. Rows are recycled through the view-holder tag, so each bind resets the image strip and
 * the visibility states.
 */
package com.example.lingo.mine;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactUsAdapter extends BaseAdapter {
    private Context context;
    private List<ContactUs> list;
    /**
     * One formatter serves every row, with minute precision in the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public ContactUsAdapter(Context context, List<ContactUs> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContactUs getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't stay stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views cached in the tag only when no recycled view is offered;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_us_item, parent, false);
            holder = new ViewHolder();
            holder.tvTime = convertView.findViewById(R.id.contact_us_time);
            holder.tvContent = convertView.findViewById(R.id.contact_us_content);
            holder.imageContainer = convertView.findViewById(R.id.contact_us_images);
            holder.replyContainer = convertView.findViewById(R.id.contact_us_reply_container);
            holder.tvReplyContent = convertView.findViewById(R.id.contact_us_reply_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactUs item = list.get(position);
        if (item.createdAt != null) {
            holder.tvTime.setText(dateFormat.format(new Date(item.createdAt)));
        }
        holder.tvContent.setText(item.content);

        // Clearing first is needed because a recycled row still holds the previous entry's
        // thumbnails.
        holder.imageContainer.removeAllViews();
        if (item.images != null && !item.images.isEmpty()) {
            for (String imgUrl : item.images) {
                ImageView iv = new ImageView(context);
                // Sizes are raw pixels (240×180 with an 8 px right gap), not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 180);
                params.setMargins(0, 0, 8, 0);
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The launcher icon is shown while an image loads and when loading fails.
                Glide.with(context).load(imgUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(iv);
                holder.imageContainer.addView(iv);
            }
            holder.imageContainer.setVisibility(View.VISIBLE);
        } else {
            holder.imageContainer.setVisibility(View.GONE);
        }

        // A null reply and an empty reply both hide the reply section.
        if (item.replyContent != null && !item.replyContent.isEmpty()) {
            holder.replyContainer.setVisibility(View.VISIBLE);
            holder.tvReplyContent.setText(item.replyContent);
        } else {
            holder.replyContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvTime;
        TextView tvContent;
        LinearLayout imageContainer;
        LinearLayout replyContainer;
        TextView tvReplyContent;
    }
}
