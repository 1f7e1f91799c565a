/*
 * Binds a list of orders to rows that show the customer, the order details, the payment status and
 * an optional cancel button. getView inflates a row and its holder once, then initializeViews
 * rebinds the data every time. The cancel button's tag is reset to the current position on each
 * bind, so its single listener created at inflation always reports the right row.
 * findPositionByTime searches the loaded orders by the hour prefix of their period.
 */
package cn.ralravan.manager.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.ralravan.lib.adapter.BaseBeanAdapter;
import cn.ralravan.manager.net.model.Order;

import com.ralravan.manager.R;

public class ItemOrderAdapter extends BaseBeanAdapter<Order> {


    private OnCancelClick mOnCancelClick;

    public ItemOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order, null);
            ViewHolder holder = new ViewHolder();
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtOrder = (TextView) convertView.findViewById(R.id.txt_order);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
            holder.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);
            // The listener is attached once per inflated view. It relies on initializeViews having
            // set the button's tag to an Integer position, and it does nothing until
            // setOnCancelClick has been called.
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnCancelClick != null) {
                        mOnCancelClick.onClick((Integer) v.getTag());
                    }
                }
            });
            convertView.setTag(holder);
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag(), position);
        return convertView;
    }

    protected class ViewHolder {
        private TextView txtTime;
        private TextView txtName;
        private TextView txtOrder;
        private TextView txtPrice;
        private TextView txtStatus;
        private Button btnCancel;
    }

    private void initializeViews(Order object, ViewHolder holder, int position) {
        holder.txtTime.setText("下单时间：" + object.getCreated_at());
        SpannableStringBuilder ssb = new SpannableStringBuilder(object.getReal_name());
        if (object.getIs_member() == 1) {
            ssb.append(" (会员)");
            // After appending " (会员)", the last 4 characters are "(会员)", so the red color covers
            // the parenthesised tag but not the space before it.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3d3e")), ssb.length() - 4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(" ");
        ssb.append(object.getMobile());
        holder.txtName.setText(ssb);
        // This produces three lines: the date description, the period, and then the court number,
        // area type and person type separated by spaces.
        holder.txtOrder.setText(String.format("%1$s\n%2$s\n%3$s %4$s %5$s", object.getDate_desc(), object.getPeriod(), object.getCourt_number(), object.getArea_type(), object.getPerson_type()));
        holder.txtStatus.setText(object.getPay_status());
        holder.txtPrice.setText(object.getMoney());
        // Only the exact status string "线下支付" (offline payment) gets the yellow background with
        // black text. Every other status shows green with white text.
        switch (object.getPay_status()) {
        case "线下支付":
            holder.txtStatus.setBackgroundResource(com.ralravan.lib.R.color.yellow);
            holder.txtStatus.setTextColor(Color.BLACK);
            break;
        default:
            holder.txtStatus.setBackgroundResource(com.ralravan.lib.R.color.text_green);
            holder.txtStatus.setTextColor(Color.WHITE);
            break;
        }
        holder.btnCancel.setVisibility(object.getCan_cancel() == 1 ? View.VISIBLE : View.GONE);
        // Storing the position on every bind, not only at inflation, keeps recycled rows from
        // reporting a stale position.
        holder.btnCancel.setTag(position);
    }

    public void setOnCancelClick(OnCancelClick onCancelClick) {
        mOnCancelClick = onCancelClick;
    }

    public interface OnCancelClick {

        public void onClick(int position);
    }

    /**
     * Returns the index of the first order whose period starts with the given hour, or -1 if none
     * does. Example: start "09" parses to 9, and a period "09:00-10:00" yields a substring of
     * "09", so it matches. Periods of two characters or fewer are skipped. A non-numeric start or
     * period prefix throws NumberFormatException.
     */
    public int findPositionByTime(String start) {
        int count = getCount();
        int startInt = Integer.parseInt(start);
        for (int i = 0; i < count; i++) {
            Order order = getItem(i);
            if (order.getPeriod().length() > 2) {
                int periodStart = Integer.parseInt(order.getPeriod().substring(0, 2));
                if (periodStart == startInt) {
                    return i;
                }
            }
        }
        return -1;
    }
}
