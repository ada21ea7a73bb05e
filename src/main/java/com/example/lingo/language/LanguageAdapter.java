/*
 * Supplies a ListView with Language rows that are already sorted into groups. getView shows a
 * group header only on the first row of each group. It finds that row by mapping the row to a
 * section number with getSectionForPosition, then back to a row with getPositionForSection. It
 * also highlights the row whose name equals selectedName. The list is held by reference, so after
 * the caller changes the list or selectedName, updateListView redraws the rows.
 */
package com.example.lingo.language;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.lingo.R;

import java.util.List;
import java.util.Objects;

public class LanguageAdapter extends BaseAdapter implements SectionIndexer {
    private List<Language> list = null;
    private Context mContext;
    /**
     * When true, the title and header are right-aligned, for the target column.
     */
    private Boolean isRight = false;
    /**
     * Compared with Language.getName, so it must hold the same locale-dependent name.
     */
    public String selectedName;

    public LanguageAdapter(Context mContext, List<Language> list, Boolean isRight) {
        this.mContext = mContext;
        this.list = list;
        this.isRight = isRight;
    }

    public void updateListView() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final Language language = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            // Each row is inflated once, and its two text views are cached in a ViewHolder on the
            // view's tag, so recycled rows skip those lookups.
            view = LayoutInflater.from(mContext).inflate(R.layout.language_list_item, null);
            viewHolder.tvTitle = view.findViewById(R.id.title);
            viewHolder.tvLetter = view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 根据position获取首字母的ascii码
        int sectionForPosition = getSectionForPosition(position);
        int positionForSection = getPositionForSection(sectionForPosition);
        // The header shows only on the first row of its section. For example, rows at positions 4
        // and 5 both labeled "F" map to section 70 ('F'), whose first row is 4, so row 5 hides its
        // header.
        if (position == positionForSection) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(language.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        if (isRight) {
            viewHolder.tvTitle.setGravity(Gravity.END);
            viewHolder.tvLetter.setGravity(Gravity.END);
        } else {
            viewHolder.tvTitle.setGravity(Gravity.START);
            viewHolder.tvLetter.setGravity(Gravity.START);
        }

        // The background is set in both branches because a recycled row may still carry its
        // previous item's highlight.
        if (Objects.equals(language.getName(), selectedName)) {
            LinearLayout selectedBackground = view.findViewById(R.id.language_item_title_bg);
            int backColor = ContextCompat.getColor(mContext, R.color.languageSelectedColor);
            selectedBackground.setBackgroundColor(backColor);
        } else {
            LinearLayout selectedBackground = view.findViewById(R.id.language_item_title_bg);
            selectedBackground.setBackgroundColor(Color.TRANSPARENT);
        }
        viewHolder.tvTitle.setText(this.list.get(position).getName());
        return view;

    }

    static final class ViewHolder {
        TextView tvTitle;
        TextView tvLetter;
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            // Prints the row and its group label to standard output. Any exception from this is
            // caught and printed, so the lookup below still runs.
            System.out.println(
                    list.get(position) + list.get(position).getSortLetters() + list.get(position).getSortLetters()
                            .charAt(0));
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        String letters = list.get(position).getSortLetters();
        // The in_common_use group maps to 999, which keeps it apart from letter sections such as
        // 'A' (65).
        if (letters.equals(mContext.getString(R.string.in_common_use))) return 999;
        return letters.charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Scans rows from the top and returns the first row whose group maps to sectionIndex,
            // or -1 if none does. The cost grows with the number of rows, and getView calls this
            // for every row it shows.
            char firstChar = sortStr.toUpperCase().charAt(0);

            if (sortStr.equals(mContext.getString(R.string.in_common_use))) {
                firstChar = 999;
            }
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Returns no section labels; getView uses only the two mapping methods.
        return null;
    }
}
