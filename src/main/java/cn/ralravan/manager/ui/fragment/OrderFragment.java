/*
 * Lists a stadium's order dates, shows the orders for the selected date and lets the user cancel
 * one with a written reason. Each resume clears the date list and requests it again. The reply
 * picks a date to select and calls this fragment's own item-click handler, which requests that
 * date's orders. The letter bar beside the order list scrolls to the position the order adapter
 * finds for the touched time. A successful cancel clears both lists and repeats the date request,
 * and the remembered mOrderDate makes the same date selected again.
 */
package cn.ralravan.manager.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.ralravan.lib.utils.UIUtil;
import cn.ralravan.lib.view.MyLetterListView;
import cn.ralravan.manager.net.IRequestCallback;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.Order;
import cn.ralravan.manager.net.model.OrderDate;
import cn.ralravan.manager.ui.adapter.ItemOrderAdapter;
import cn.ralravan.manager.utils.ModelUtils;

import com.ralravan.manager.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OrderFragment extends Fragment implements IRequestCallback, AdapterView.OnItemClickListener, ItemOrderAdapter.OnCancelClick {

    private ListView mLsvTime;
    private ArrayAdapter<OrderDate> mAdapter;

    private String mStadiumId;
    private String mStadium;

    private View mView;

    private ItemOrderAdapter mItemOrderAdapter;
    private ListView mLsvOrder;
    /**
     * The last date selected by the user or by the code. It survives reloads so the ORDER_TIME
     * reply can select it again, and it is null until the first selection.
     */
    private OrderDate mOrderDate;
    private MyLetterListView mLetterListView;
    private View mNullView;

    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStadiumId = getArguments().getString("stadium_id");
            mStadium = getArguments().getString("stadium_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            View view = inflater.inflate(R.layout.fragment_cancel_order, container, false);
            mLsvTime = (ListView) view.findViewById(R.id.lsv_time);
            mLsvOrder = (ListView) view.findViewById(R.id.lsv_orders);
            mLetterListView = (MyLetterListView) view.findViewById(R.id.letter_list);
            mLetterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // Only a non-negative position moves the order list; any other value leaves it
                    // where it is.
                    int position = mItemOrderAdapter.findPositionByTime(s);
                    if (position >= 0) {
                        mLsvOrder.setSelection(position);
                    }
                }
            });
            mNullView = view.findViewById(R.id.txt_null);
            mAdapter = new ArrayAdapter<OrderDate>(getActivity(), R.layout.item_order_time);
            mLsvTime.setAdapter(mAdapter);
            mItemOrderAdapter = new ItemOrderAdapter(getActivity());
            mItemOrderAdapter.setOnCancelClick(this);
            mLsvOrder.setAdapter(mItemOrderAdapter);
            mLsvTime.setOnItemClickListener(this);

            mView = view;
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The date adapter must be empty before the reply is added, because onSuccess uses its
        // count as the index of the item being added.
        mAdapter.clear();
        request();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    private void request() {
        HashMap<String, String> params = new HashMap<>();
        params.put("stadium_id", mStadiumId);
        TaskMethod.ORDER_TIME.newRequest(params, getActivity(), this)
                .execute(1);
    }

    private void requestOrderlist(String date) {
        HashMap<String, String> params = new HashMap<>();
        params.put("stadium_id", mStadiumId);
        params.put("order_date", date);
        TaskMethod.ORDER_LIST.newRequest(params, getActivity(), this)
                .execute(1);
    }

    @Override
    public void onPreExe(TaskMethod method) {

    }

    @Override
    public void onSuccess(TaskMethod method, Object result, String message) {
        switch (method) {
            case ORDER_TIME:
                OrderDate[] dates = ModelUtils.getModelListFromResponse(result, OrderDate.class);
                // Falls back to the first date when neither the remembered date nor today appears
                // in the reply.
                int index = 0;
                String current = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                for (OrderDate date : dates) {
                    // A remembered date takes priority, and today's date counts only when nothing
                    // was selected yet. If the reply has three dates and the second equals
                    // mOrderDate, the count is 1 when that date is reached, so index becomes 1. If
                    // mOrderDate is set but absent from the reply, today is not checked and index
                    // stays 0.
                    if (mOrderDate != null && date.getOrder_date().equals(mOrderDate.getOrder_date())) {
                        index = mAdapter.getCount();
                    } else if (mOrderDate == null && TextUtils.equals(current, date.getOrder_date())) {
                        index = mAdapter.getCount();
                    }
                    mAdapter.add(date);
                }
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() > 0) {
                    // Checking the item highlights it, and the direct listener call loads its
                    // orders, since setItemChecked alone does not fire the click listener.
                    mLsvTime.setItemChecked(index, true);
                    mLsvTime.getOnItemClickListener().onItemClick(mLsvTime, null, index, 0);
                    mNullView.setVisibility(View.GONE);
                } else {
                    mNullView.setVisibility(View.VISIBLE);
                }
                break;
            case ORDER_LIST:
                // Replaces the shown orders with the reply for the selected date.
                mItemOrderAdapter.clear();
                mItemOrderAdapter.addAll(ModelUtils.getModelListFromResponse(result, Order.class));
                break;
            case ORDER_CANCEL:
                // Both lists are emptied before reloading, so stale orders disappear and the
                // indexes computed in ORDER_TIME match list positions again.
                mAdapter.clear();
                mItemOrderAdapter.clear();
                request();
                break;
        }
    }

    @Override
    public boolean onError(TaskMethod method, int errorCode, String errorMessage) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The date list is the only view given this listener, and the check keeps a tap from any
        // other list from being taken as a date change.
        if (parent == mLsvTime) {
            mOrderDate = mAdapter.getItem(position);
            requestOrderlist(mOrderDate.getOrder_date());
        }
    }

    /**
     * Order picked by the cancel button, kept in a field because the dialog's OK handler reads it
     * later.
     */
    private Order mOrder;
    @Override
    public void onClick(int position) {
        mOrder = mItemOrderAdapter.getItem(position);
        showInput();
    }


    private void showInput( ) {
        final EditText e = new EditText(getActivity());
        e.setBackgroundResource(R.drawable.input_bg);
        e.setHint("最多40字");
        // setMaxEms only limits the field's width; the LengthFilter is what caps the reason at 40
        // characters.
        e.setMaxEms(40);
        e.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        // Padding of 10 dp converted to pixels for the screen density.
        int padding = UIUtil.dp2px(getActivity(), 10);
        e.setPadding(padding, padding, padding, padding);
        new AlertDialog.Builder(getActivity())
                .setView(e)
                .setTitle("请输入取消原因")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty reason sends nothing and shows an error dialog instead, whose
                        // OK button leads back to this input dialog.
                        if (TextUtils.isEmpty(e.getText())) {
                            showInputError();
                        } else {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("order_id", mOrder.getId());
                            params.put("reason", e.getText().toString());
                            // The ORDER_CANCEL reply in onSuccess reloads the dates and, through
                            // the reselected date, the orders.
                            TaskMethod.ORDER_CANCEL.newRequest(params, getActivity(), OrderFragment.this)
                                    .execute();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showInputError() {
        new AlertDialog.Builder(getActivity())
                .setMessage("必须输入取消原因")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens a new input dialog so the user can try again; mOrder still holds
                        // the order to cancel.
                        showInput();
                    }
                }).show();
    }
}
