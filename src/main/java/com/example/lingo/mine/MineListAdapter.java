/*
 * Renders the MineActivity rows from a fixed MineListItem array and uses each item's type as the
 * Android view type. As a result, headers, plain rows and switch rows are inflated from different
 * layouts and only recycled into rows of their own kind. Toggling a switch updates the item's
 * switchState, saves the value through StorageHelper under the matching MineListItem key and posts
 * a SwitchEvent on EventBus. The floating-translation switch first asks FloatPermissionHelper for
 * overlay permission and turns itself back off if permission is refused.
 */
package com.example.lingo.mine;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.lingo.R;
import com.example.lingo.floating.FloatPermissionHelper;
import com.example.lingo.utils.StorageHelper;

import org.greenrobot.eventbus.EventBus;

public class MineListAdapter extends BaseAdapter {

    // 成员变量
    private MineListItem[] data;  // 数据源
    private LayoutInflater mInflater;  // 视图加载器

    // 上下文对象
    private Context context;

    // 构造函数
    public MineListAdapter(Context context, MineListItem[] data) {
        this.data = data;
        this.mInflater = LayoutInflater.from(context);  // 初始化LayoutInflater
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.length;  // 返回数据项的数量
    }

    @Override
    public Object getItem(int position) {
        return data[position];  // 返回指定位置的数据项
    }

    @Override
    public long getItemId(int position) {
        return position;  // 返回指定位置的项ID
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns; MineListItem's types 0 to 2 fit exactly,
        // and a larger type would break ListView recycling.
        return 3;  // 返回视图类型的数量
    }

    @Override
    public int getItemViewType(int position) {
        // 以数据项的类型作为视图类型
        return data[position].type;
    }

    // 视图持有者
    static class ViewHolder {
        /**
         * Only the fields for the row's layout are set: badgeTextView for text rows and
         * switchButton for switch rows.
         */
        TextView textView;  // 文本视图
        SwitchCompat switchButton;  // 开关按钮
        TextView badgeTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = this.getItemViewType(position);

        // A new view is inflated only when ListView has none to recycle; a recycled view comes
        // from the same view type, so its tagged holder already has the right fields.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (type) {
                case MineListItem.TYPE_TEXT:
                    convertView = mInflater.inflate(R.layout.mine_list_item, parent, false);
                    holder.textView = convertView.findViewById(R.id.mine_listView_item_title);
                    holder.badgeTextView = convertView.findViewById(R.id.mine_item_badge);
                    break;
                case MineListItem.TYPE_SWITCH:
                    convertView = mInflater.inflate(R.layout.mine_list_switch_item, parent, false);
                    holder.textView = convertView.findViewById(R.id.mine_list_textView);
                    holder.switchButton = convertView.findViewById(R.id.mine_list_switchButton);
                    break;
                case MineListItem.TYPE_BLANK:
                    convertView = mInflater.inflate(R.layout.mine_list_blank_item, parent, false);
                    holder.textView = convertView.findViewById(R.id.mine_listView_blank_title);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MineListItem item = data[position];
        holder.textView.setText(item.text);
        // 处理右侧徽章显示
        if (type == MineListItem.TYPE_TEXT && holder.badgeTextView != null) {
            if (item.badge != null && !item.badge.isEmpty()) {
                holder.badgeTextView.setText(item.badge);
                holder.badgeTextView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeTextView.setVisibility(View.GONE);
            }
        }

        if (type == MineListItem.TYPE_SWITCH) {
            // Clearing the listener before setChecked stops a recycled switch from running the
            // previous item's handler while it is set to this item's state.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.switchButton.setChecked(item.switchState);
            holder.switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.switchState = isChecked;
                if(item.text == context.getString(R.string.conversation_mode)){
                    // 存储智能对话开关值
                    StorageHelper.saveStorageTrendsTypeBool(MineListItem.CONVERSATION_MODE_KEY, isChecked);
                    // 发送智能对话开关状态值更新事件
                    EventBus.getDefault().post(new SwitchEvent(isChecked, SwitchEvent.Type.CONVERSATION_MODE));
                } else if(item.text == context.getString(R.string.floating_screen_translation)){
                    if (isChecked) {
                        // 开启悬浮窗前检查权限
                        FloatPermissionHelper.checkPermissionWithDialog((Activity) context, granted -> {
                            if (granted) {
                                // 权限已授予，真正启用悬浮窗
                                StorageHelper.saveStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, true);
                                EventBus.getDefault().post(new SwitchEvent(true, SwitchEvent.Type.FLOATING_ENABLED));
                            } else {
                                // 权限被拒绝，取消开关
                                item.switchState = false;
                                buttonView.setChecked(false);
                            }
                        });
                    } else {
                        // 关闭悬浮窗直接处理
                        StorageHelper.saveStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, false);
                        EventBus.getDefault().post(new SwitchEvent(false, SwitchEvent.Type.FLOATING_ENABLED));
                    }
                } else if(item.text == context.getString(R.string.text_translate)){
                    // 存储文字翻译开关值
                    StorageHelper.saveStorageTrendsTypeBool(MineListItem.TEXT_TRANSLATE_KEY, isChecked);
                    EventBus.getDefault().post(new SwitchEvent(isChecked, SwitchEvent.Type.TEXT_TRANSLATE));
                } else if(item.text == context.getString(R.string.photo_translate)){
                    // 存储图片翻译开关值
                    StorageHelper.saveStorageTrendsTypeBool(MineListItem.PHOTO_TRANSLATE_KEY, isChecked);
                    EventBus.getDefault().post(new SwitchEvent(isChecked, SwitchEvent.Type.PHOTO_TRANSLATE));
                }
            });
        }

        return convertView;  // 返回加载的视图
    }
}
