/*
 * Shows a stadium's field slots for one date at a time and opens a booking screen for a free slot.
 * Creation reads the stadium id and name from the arguments, builds the view once, and requests
 * the date list. When the dates arrive, the first one is selected through this fragment's own
 * item-click handler, which requests the field table for that date. The same handler runs again on
 * resume and after a successful booking, reloading the table for the checked date, so every field
 * request goes through onItemClick and request.
 */
package cn.ralravan.manager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import cn.ralravan.lib.view.HorizontalListView;
import cn.ralravan.manager.net.IRequestCallback;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.StadiumDate;
import cn.ralravan.manager.net.model.StadiumFiled;
import cn.ralravan.manager.net.model.StadiumFiledTable;
import cn.ralravan.manager.net.model.StadiumFiledTableTimes;
import cn.ralravan.manager.ui.ActivityTrans;
import cn.ralravan.manager.ui.activity.PreOrderActivity;
import cn.ralravan.manager.ui.adapter.FieldAdapter;
import cn.ralravan.manager.utils.ModelUtils;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.ralravan.manager.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class FiledFragment extends Fragment
        implements IRequestCallback, RadioGroup.OnCheckedChangeListener, FieldAdapter.OnFieldClick, AdapterView.OnItemClickListener {

    /**
     * Request code for the booking screen started in onClick.
     */
    private static final int BOOKING_SUC = 11;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日\nE");
    private SimpleDateFormat dateForRequest = new SimpleDateFormat("yyyy-MM-dd");

    private TableFixHeaders mTableFixHeaders;

    private HorizontalListView mDateListview;
    private DateAdapter mDateAdapter;

    private String mStadiumId;
    private String mStadium;

    /**
     * Root view built once and kept when the view is recreated; onCreateView returns it instead of
     * inflating again.
     */
    private View mView;

    private FieldAdapter mAdapter;
    private View mNullView;

    public FiledFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id and name stay null, and the id goes into every request map as
        // null.
        if (getArguments() != null) {
            mStadiumId = getArguments().getString("stadium_id");
            mStadium = getArguments().getString("stadium_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call keeps the table and the date list contents when the
        // view is recreated, for example on return from the back stack.
        if (mView == null) {
            View view = inflater.inflate(R.layout.fragment_filed, container, false);
            mTableFixHeaders = (TableFixHeaders) view.findViewById(R.id.table);
            mDateListview = (HorizontalListView) view.findViewById(R.id.hsc);
            mNullView = view.findViewById(R.id.txt_null);
            mDateListview.setOnItemClickListener(this);
            mDateAdapter = new DateAdapter(getActivity(), R.layout.item_date);
            mDateListview.setAdapter(mDateAdapter);
            mAdapter = new FieldAdapter(getActivity());
            mAdapter.setOnFieldClick(this);
            mTableFixHeaders.setAdapter(mAdapter);
            mView = view;
            // Dates are loaded only once per fragment instance; later field reloads come from
            // onResume and onActivityResult.
            requestDate();
        }
        return mView;
    }

    /**
     * Asks the server for the stadium's dates; the answer is handled in the DATE_LIST branch of
     * onSuccess.
     */
    private void requestDate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("stadium_id", mStadiumId);
        TaskMethod.DATE_LIST.newRequest(params, getActivity(), this)
                .execute(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the dates have loaded there is nothing to select, so the first field request is
        // left to the DATE_LIST branch of onSuccess. After that, each resume reloads the checked
        // date's table by calling the click listener directly with a null view.
        if (mDateAdapter.getCount() > 0) {
            mDateListview.getOnItemClickListener().onItemClick(mDateListview, null, mDateListview.getCheckedIndex(), 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because onCreateView hands back this same view, it must first be detached from its old
        // parent; Android throws if a view that still has a parent is added to another.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }


    /**
     * Requests the field table for one date string, taken from StadiumDate.getDate; the reply
     * fills the table in onSuccess.
     */
    private void request(String date) {
        HashMap<String, String> params = new HashMap<>();
        params.put("stadium_id", mStadiumId);
        params.put("date", date);
        TaskMethod.FIELD_LIST.newRequest(params, getActivity(), this)
                .execute(1);
    }

    @Override
    public void onPreExe(TaskMethod method) {

    }

    @Override
    public void onSuccess(TaskMethod method, Object result, String message) {
        switch (method) {
            case FIELD_LIST:
                mAdapter.setStadiumFiled(ModelUtils.getModelFromResponse(result, StadiumFiled.class));
                mAdapter.notifyDataSetChanged();
                // With no rows the table is set to GONE and the empty text is shown; otherwise the
                // empty text is INVISIBLE, so it still keeps its space in the layout.
                if (mAdapter.getRowCount() == 0) {
                    mTableFixHeaders.setVisibility(View.GONE);
                    mNullView.setVisibility(View.VISIBLE);
                } else {
                    mTableFixHeaders.setVisibility(View.VISIBLE);
                    mNullView.setVisibility(View.INVISIBLE);
                }
                break;
            case DATE_LIST:
                // Dates are appended rather than replaced, which is why the date request runs only
                // from the first onCreateView.
                mDateAdapter.addAll(ModelUtils.getModelListFromResponse(result, StadiumDate.class));
                if (mDateAdapter.getCount() > 0) {
                    // Selecting position 0 through the listener starts the first FIELD_LIST
                    // request.
                    mDateListview.getOnItemClickListener().onItemClick(mDateListview, null, 0, 0);
                }
                break;
        }
    }

    @Override
    public boolean onError(TaskMethod method,int errorCode,  String errorMessage) {
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(StadiumFiledTable row, int column) {
        // The column index picks the slot in the row's times array, so table columns must line up
        // with that array.
        StadiumFiledTableTimes time = row.getTimes()[column];
        // Only slots with status 0 start a booking; taps on a slot with any other status do
        // nothing.
        if (time.getStatus() == 0) { //未订
            StadiumDate date = mDateAdapter.getItem(mDateListview.getCheckedIndex());
            // The slot label joins the date description and the column header with a space, then
            // turns every newline into a space; description "A" and a header of "B", newline, "C"
            // give "A B C".
            Bundle bundle = PreOrderActivity.createBundle(mStadium, date.getDate(),
                    String.format("%s %s", date.getDate_desc(), mAdapter.getColumnHeader(column)).replace("\n", " "), row, time);
            ActivityTrans.startActivity(this, PreOrderActivity.class, BOOKING_SUC, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A booking that returns RESULT_OK reloads the checked date's table so the booked slot
            // shows its new status.
            mDateListview.getOnItemClickListener().onItemClick(mDateListview, null, mDateListview.getCheckedIndex(), 0);
        }
    }

    /**
     * Every field reload passes through here: user taps, the first date after loading, resume and
     * return from booking.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StadiumDate date = mDateAdapter.getItem(position);
        request(date.getDate());
    }


    private class DateAdapter extends ArrayAdapter<StadiumDate> {
        public DateAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public void addAll(StadiumDate... params) {
            if(params != null){
                for(StadiumDate param : params){
                    add(param);
                }
            }
        }
    }
}
