/*
 * Stand-in for the table-with-fixed-headers library (not served by any registry): lays out the
 * adapter's header row (row -1), name column (column -1) and every cell at the adapter's sizes;
 * the headers stay in place while the cells are dragged. notifyDataSetChanged rebuilds the cells.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter mAdapter;
    /** row and column of each child, in child order: cells, header row, name column, corner */
    private final List<int[]> mPositions = new ArrayList<int[]>();
    private int mOffsetX;
    private int mOffsetY;
    private float mLastX;
    private float mLastY;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        mPositions.clear();
        int rows = mAdapter.getRowCount();
        int columns = mAdapter.getColumnCount();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                add(row, column);
            }
        }
        for (int column = 0; column < columns; column++) {
            add(-1, column);
        }
        for (int row = 0; row < rows; row++) {
            add(row, -1);
        }
        add(-1, -1);
        scrollCells(0, 0);
    }

    private void add(int row, int column) {
        // In this stub every cell, header and corner view is created at once and convertView is
        // always null; the library instead makes only the visible views and recycles them by
        // getItemViewType, so an adapter here never gets a view back to reuse.
        addView(mAdapter.getView(row, column, null, this));
        mPositions.add(new int[]{row, column});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            int[] p = mPositions.get(i);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mAdapter.getWidth(p[1]), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mAdapter.getHeight(p[0]), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int[] p = mPositions.get(i);
            int left = start(p[1], true) - (p[1] >= 0 ? mOffsetX : 0);
            int top = start(p[0], false) - (p[0] >= 0 ? mOffsetY : 0);
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** Where a column (or row) starts in the whole table: -1 at 0, the others after it. */
    private int start(int index, boolean column) {
        int position = 0;
        for (int i = -1; i < index; i++) {
            position += column ? mAdapter.getWidth(i) : mAdapter.getHeight(i);
        }
        return position;
    }

    private void scrollCells(float dx, float dy) {
        int maxX = Math.max(0, start(mAdapter.getColumnCount(), true) - getWidth());
        int maxY = Math.max(0, start(mAdapter.getRowCount(), false) - getHeight());
        mOffsetX = Math.max(0, Math.min(maxX, mOffsetX + Math.round(dx)));
        mOffsetY = Math.max(0, Math.min(maxY, mOffsetY + Math.round(dy)));
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
            mLastY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (Math.abs(event.getX() - mLastX) > mTouchSlop || Math.abs(event.getY() - mLastY) > mTouchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging moves the cells only while the finger moves. The library also flings with a
            // scroller after release; this stub does not, so nothing keeps moving after ACTION_UP.
            scrollCells(mLastX - event.getX(), mLastY - event.getY());
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
