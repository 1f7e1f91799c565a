/*
 * Feeds a fixed-header table with booking data: a header row of field names, a fixed first column
 * describing each row, and a grid of priced time cells. Row index -1 is the header row and column
 * index -1 is the fixed first column. getItemViewType maps each (row, column) pair to one of three
 * cell kinds, and getView passes it to the matching builder. Body cells read
 * mStadiumFiled.getTable()[row].getTimes()[column], so every row's times array must be at least as
 * long as the header array. Taps on body cells are forwarded through OnFieldClick.
 */
package cn.ralravan.manager.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralravan.lib.utils.UIUtil;
import cn.ralravan.manager.net.model.StadiumFiled;
import cn.ralravan.manager.net.model.StadiumFiledTable;
import cn.ralravan.manager.net.model.StadiumFiledTableTimes;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.ralravan.manager.R;

public class FieldAdapter extends BaseTableAdapter {

    private StadiumFiled mStadiumFiled;
    private OnFieldClick mOnFieldClick;

    /**
     * These defaults are replaced in the constructor by dp-converted sizes: 100dp column width,
     * 60dp body row height and 40dp header height.
     */
    private int mWidth = 100;
    private int mTimeHeight = 100;
    private int mHeaderHeight = 100;

    public FieldAdapter(Context context) {
        mWidth = UIUtil.dp2px(context, 100);
        mTimeHeight = UIUtil.dp2px(context, 60);
        mHeaderHeight = UIUtil.dp2px(context, 40);
    }

    public StadiumFiled getStadiumFiled() {
        return mStadiumFiled;
    }

    public void setStadiumFiled(StadiumFiled mStadiumFiled) {
        this.mStadiumFiled = mStadiumFiled;
    }

    @Override
    public int getRowCount() {
        // With no data set, both counts are 0, so the table shows nothing instead of dereferencing
        // a null model.
        return mStadiumFiled != null ? mStadiumFiled.getTable().length : 0;
    }

    @Override
    public int getColumnCount() {
        return mStadiumFiled != null ? mStadiumFiled.getHeader().length : 0;
    }

    @Override
    public View getView(final int row, final int column, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(row, column)) {
        case 0:
            view = getHeaderView(row, column, convertView, parent);
            break;
        case 1:
            view = getFieldView(row, column, convertView, parent);
            break;
        case 2:
            view = getTimeView(row, column, convertView, parent);
            break;
        default:
            view = null;
        }
        return view;
    }

    /**
     * Builds one body cell. The click listener is replaced on every bind so a recycled view always
     * reports its current row and column. setOnFieldClick must have been called before a cell is
     * tapped, because the listener is invoked without a null check.
     */
    private View getTimeView(final int row, final int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_filed_time, null);
        }
        final StadiumFiledTable table = mStadiumFiled.getTable()[row];
        StadiumFiledTableTimes time = table.getTimes()[column];
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnFieldClick.onClick(table, column);
            }
        });
        // status 1: already booked, status 2: selected
        convertView.setEnabled(time.getStatus() != 1);
        convertView.setSelected(time.getStatus() == 2);
        TextView txtTime = (TextView) convertView;
        // The cell's only text is the slot price; the view itself is the TextView, so no holder is
        // needed.
        txtTime.setText(time.getPrice());
        return convertView;
    }

    /**
     * Builds a fixed first-column cell, showing a row's name, field and people values through a
     * cached holder.
     */
    private View getFieldView(int row, int column, View convertView, ViewGroup parent) {
        FieldHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_field_table, null);
            holder = new FieldHolder();
            holder.txtPeople = (TextView) convertView.findViewById(R.id.img_people);
            holder.txtType = (TextView) convertView.findViewById(R.id.img_type);
            holder.txtStadium = (TextView) convertView.findViewById(R.id.txt_stadium);
            convertView.setTag(holder);
        } else {
            holder = (FieldHolder) convertView.getTag();
        }
        StadiumFiledTable table = mStadiumFiled.getTable()[row];
        holder.txtStadium.setText(table.getName());
        holder.txtType.setText(table.getField());
        holder.txtPeople.setText(table.getPeople());
        return convertView;
    }

    private class FieldHolder {
        TextView txtStadium;
        TextView txtType;
        TextView txtPeople;
    }

    /**
     * Builds header-row cells, including the corner cell (-1, -1), which ends up here because row
     * -1 is checked first in getItemViewType.
     */
    private View getHeaderView(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.field_header, null);
        }
        final TextView txtHeader = (TextView) convertView;
        txtHeader.setText(getColumnHeader(column));
        return convertView;
    }

    @Override
    public int getWidth(int column) {
        // The fixed column is 90% as wide as the others. With the default 100dp, that makes it
        // 90dp while each field column is 100dp.
        return column == -1 ? (int) (mWidth * 0.9) : mWidth;
    }

    @Override
    public int getHeight(int row) {
        return row == -1 ? mHeaderHeight : mTimeHeight;
    }

    @Override
    public int getItemViewType(int row, int column) {
        int itemViewType;
        // Row is checked before column, so the corner (-1, -1) is type 0 (header) and not type 1.
        // The three types match getViewTypeCount's value of 3.
        if (row == -1) {
            itemViewType = 0;
        } else if (column == -1) {
            itemViewType = 1;
        } else {
            itemViewType = 2;
        }
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public String getColumnHeader(int column) {
        String result;
        switch (column) {
        case -1:
            // Column -1 is the corner cell, which gets a fixed "time/field" label. Other columns
            // take their name from the header array.
            result = "时间/场地";
            break;
        default:
            result = mStadiumFiled.getHeader()[column];
        }
        return result;
    }

    public void setOnFieldClick(OnFieldClick onFieldClick) {
        mOnFieldClick = onFieldClick;
    }

    /**
     * Receives the whole row model and the tapped column index, so the listener can look up the
     * slot in row.getTimes()[column].
     */
    public interface OnFieldClick {

        public void onClick(StadiumFiledTable row, int column);
    }

}
