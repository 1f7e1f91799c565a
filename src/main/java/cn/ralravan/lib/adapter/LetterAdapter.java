/*
 * Keeps every added item in mItems and derives the shown rows, mRows, from them. rowsOf filters by
 * the current key, sorts by first letter and puts a Character ahead of each letter run. Every
 * change to the items, and every filter result, replaces mRows and calls notifyDataSetChanged. Row
 * type, enabled state and getView all branch on whether a row is a Character. The filter builds
 * rows in performFiltering and swaps them in publishResults, which also keeps the key so later
 * clear and addAll go on filtering by it.
 */
package cn.ralravan.lib.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows grouped by the first letter of each item's text ('#' for anything else), each group led by
 * a key row; getFilter keeps the items that matchSearch accepts.
 */
public abstract class LetterAdapter<T> extends BaseAdapter implements Filterable {

    private final List<T> mItems = new ArrayList<T>();
    /** the rows shown: a Character for a group's key row, else an item */
    private List<Object> mRows = new ArrayList<Object>();
    private String mKey = "";
    private Filter mFilter;

    protected abstract View getKeyView(int groupposition, View convertView, ViewGroup parent);

    protected abstract View getChildView(T item, View convertView, ViewGroup parent);

    protected abstract boolean matchSearch(T item, String key);

    public void clear() {
        mItems.clear();
        mRows = rowsOf(mKey);
        notifyDataSetChanged();
    }

    /** A null array adds nothing. */
    public void addAll(T[] items) {
        if (items != null) {
            Collections.addAll(mItems, items);
            mRows = rowsOf(mKey);
            notifyDataSetChanged();
        }
    }

    /**
     * Upper-cases the first char of String.valueOf(item) and keeps it only if it lies in A to Z;
     * "tom" gives 'T', while "3a" or an empty string gives '#'. Called on a Character row it
     * returns that same letter, which the grouping in rowsOf relies on.
     */
    private static char letterOf(Object item) {
        String text = String.valueOf(item);
        char c = text.isEmpty() ? '#' : Character.toUpperCase(text.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    private List<Object> rowsOf(String key) {
        List<T> matched = new ArrayList<T>();
        for (T item : mItems) {
            // An empty or null key keeps every item; otherwise the subclass's matchSearch decides.
            if (TextUtils.isEmpty(key) || matchSearch(item, key)) {
                matched.add(item);
            }
        }
        // Collections.sort is stable, so items of one letter keep the order they were added in;
        // '#' (35) is below 'A' (65), so the '#' group comes first.
        Collections.sort(matched, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return letterOf(a) - letterOf(b);
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (T item : matched) {
            char letter = letterOf(item);
            // The last row is a key row or an item, and letterOf gives the same letter for both,
            // so a key row is added only when the letter changes; items A1, A2, B1 give rows 'A',
            // A1, A2, 'B', B1.
            if (rows.isEmpty() || letterOf(rows.get(rows.size() - 1)) != letter) {
                rows.add(letter);
            }
            rows.add(item);
        }
        return rows;
    }

    /** The row where that letter's group starts, or -1 when there is none. */
    public int getGroupPosition(char letter) {
        // The char is boxed to a Character, so indexOf matches a key row by equals.
        return mRows.indexOf(letter);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    /** The item of a row, null for a key row. */
    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        Object row = mRows.get(position);
        return row instanceof Character ? null : (T) row;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Key rows are type 1 and items type 0, the two types promised by getViewTypeCount, so a
        // recycled convertView reaches each builder from rows of its own type.
        return mRows.get(position) instanceof Character ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only item rows can be clicked; key rows are disabled, which is why areAllItemsEnabled
        // returns false.
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        if (item != null) {
            return getChildView(item, convertView, parent);
        }
        // For a key row the row position itself is passed as groupposition.
        View key = getKeyView(position, convertView, parent);
        // without a key view the group starts with an empty row
        return key != null ? key : new View(parent.getContext());
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // A null constraint counts as an empty key, which shows every item; the new
                    // list is built apart from mRows, which stays in use until publishResults.
                    results.values = rowsOf(constraint == null ? "" : constraint.toString());
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Keeping the key here makes later clear and addAll filter by the same text.
                    mKey = constraint == null ? "" : constraint.toString();
                    mRows = (List<Object>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
