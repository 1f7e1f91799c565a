/*
 * Exercises the order list in FieldActivity's second tab against the server's booking data: the
 * date list and its rows, the hour index beside them, and cancelling with a reason. open() books a
 * slot for yesterday through SUBMIT, then launches FieldActivity and keeps it in act. Every other
 * helper reads act, so open must come first. tab() switches tabs and waits for an expected row
 * count. Views are looked up in the fragment tagged "订单列表", rows are built from its adapter, and
 * dialogs are read as the latest AlertDialog after idling the main looper.
 */
package cn.ralravan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.ui.activity.FieldActivity;

import com.ralravan.manager.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderTest extends ServerTestBase {

    private FieldActivity act;

    private void open(String user, String stadium) throws Exception {
        Cb cb = new Cb();
        // Books period 11-104 for yesterday from the signed-in screen; mode 1 runs it without the
        // loading dialog.
        TaskMethod.SUBMIT.newRequest(params("period_id", "11-104", "order_date", day(-1), "mobile", "13700000003"),
                signIn(user), cb).execute(1);
        waitFor(() -> cb.ok.size() == 1);
        act = launch(FieldActivity.class, new Intent().putExtra("stadium_id", stadium).putExtra("stadium_name", "馆"));
    }

    private static String day(int offset) {
        // ISO date of today plus offset, for example day(-1) is yesterday, in the form the date
        // list shows.
        return LocalDate.now().plusDays(offset).toString();
    }

    private void tab(int i, int n) throws Exception {
        FragmentTabHost h = (FragmentTabHost) act.findViewById(R.id.pager);
        // Pads the tab widget to two children so selecting tab 1 has a child at that index.
        while (h.getTabWidget().getChildCount() < 2) {
            h.getTabWidget().addView(new View(act));
        }
        h.setCurrentTab(i);
        // Tab 0 has no order list to count, so the wait ends after one idle pass.
        waitFor(() -> i == 0 || orders().getCount() == n);
    }

    private View v(int id) {
        // Looked up through the fragment's tag on every call, so a rebuilt fragment view is picked
        // up.
        return act.getSupportFragmentManager().findFragmentByTag("订单列表").getView().findViewById(id);
    }

    private ListView orders() {
        return (ListView) v(R.id.lsv_orders);
    }

    private ListView dates() {
        return (ListView) v(R.id.lsv_time);
    }

    private View row(int i) {
        // A null convertView makes the adapter build a new row on each call; text and cancel act
        // on that fresh row.
        return orders().getAdapter().getView(i, null, orders());
    }

    private String text(int i) {
        // Fields are joined with | so the row patterns in listsDatesAndOrders can match them one
        // by one.
        return String.join("|", texts(row(i)));
    }

    private View cell() {
        // The table's third child is the slot held by today's first order: disabled while booked,
        // enabled once that order is cancelled.
        return ((ViewGroup) act.findViewById(R.id.table)).getChildAt(2);
    }

    private static AlertDialog dialog() {
        // Idles first so a dialog shown from a posted step is already the latest.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The reason dialog's custom view is the EditText; it is filled and then confirmed.
     */
    private void reason(String r) {
        ((EditText) shadowOf(dialog()).getView()).setText(r);
        ok(dialog());
    }

    private void cancel(String r) {
        row(0).findViewById(R.id.btn_cancel).performClick();
        reason(r);
    }

    private void touch(int hour) {
        View l = v(R.id.letter_list);
        l.layout(0, 0, 20, 1400);
        // The index is laid out 1400 px tall and an hour maps to y = hour * 100 - 750, so 9 gives
        // 150, 10 gives 250 and 12 gives 450.
        int y = hour * 100 - 750;
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** Job 1: dates with today's checked, its order rows, a picked date kept on reload, no cancel for past days. */
    @Test
    public void listsDatesAndOrders() throws Exception {
        open(MANAGER, "1");
        tab(1, 2);
        ListView dates = dates();
        // Three dates from yesterday to tomorrow in order, with today checked by default.
        assertEquals(3, dates.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(day(i - 1), dates.getItemAtPosition(i).toString());
        }
        assertEquals(1, dates.getCheckedItemPosition());
        // The row text is passed as the failure message so a mismatch shows what was built.
        assertTrue(text(0), text(0).matches("王小明 \\(会员\\) 13700000001\\|下单时间：" + day(0)
                + " \\d\\d:\\d\\d\\|\\d\\d月\\d\\d日 周.\n10:00-11:00\n1号场 室内 双打\\|线下支付\\|50\\|取消订单"));
        assertTrue(text(1), text(1).matches("李华 13700000002\\|.+\n12:00-13:00\n2号场 室内 双打\\|在线支付\\|60\\|取消订单"));
        Spanned name = (Spanned) ((TextView) row(0).findViewById(R.id.txt_name)).getText();
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("(会员)", name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString());
        // Only the member tag in the name is coloured.
        assertEquals(0xffff3d3e, span.getForegroundColor());
        TextView offline = (TextView) row(0).findViewById(R.id.txt_status);
        TextView online = (TextView) row(1).findViewById(R.id.txt_status);
        // Offline and online payment differ in both text and background colour.
        assertEquals(Color.BLACK, offline.getCurrentTextColor());
        assertEquals(0xffffd54f, ((ColorDrawable) offline.getBackground()).getColor());
        assertEquals(Color.WHITE, online.getCurrentTextColor());
        assertEquals(0xff2e7d32, ((ColorDrawable) online.getBackground()).getColor());
        // Yesterday holds one order and, being past, it has no cancel button.
        dates.performItemClick(null, 0, 0);
        waitFor(() -> orders().getCount() == 1 && text(0).contains("11:00-12:00"));
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_cancel).getVisibility());
        dates.performItemClick(null, 2, 0);
        waitFor(() -> orders().getCount() == 1 && text(0).startsWith("Tom (会员)"));
        // Leaving the tab and coming back reloads the dates but keeps tomorrow checked.
        tab(0, 0);
        tab(1, 1);
        waitFor(() -> dates.getCount() == 3);
        assertEquals(2, dates.getCheckedItemPosition());
        assertTrue(text(0), text(0).startsWith("Tom (会员)"));
    }

    /** Job 1: no dates shows txt_null. */
    @Test
    public void showsNullWithoutDates() throws Exception {
        // ADMIN at stadium 3 has no dates, which shows txt_null instead of a list.
        open(ADMIN, "3");
        tab(1, 0);
        waitFor(() -> v(R.id.txt_null).getVisibility() == View.VISIBLE);
    }

    /** Job 2: an hour jumps to its first order; an hour without one keeps the list. */
    @Test
    public void hourIndexJumpsToOrder() throws Exception {
        open(MANAGER, "1");
        tab(1, 2);
        ListView orders = orders();
        touch(12);
        // Hour 12 jumps to the second row, hour 9 has no order and leaves it there, and hour 10
        // goes to the first.
        assertEquals(1, orders.getSelectedItemPosition());
        touch(9);
        assertEquals(1, orders.getSelectedItemPosition());
        touch(10);
        assertEquals(0, orders.getSelectedItemPosition());
    }

    /** Job 3: empty reason asks again; a reason cancels, keeps the date and frees the slot. */
    @Test
    public void cancelFreesSlot() throws Exception {
        open(MANAGER, "1");
        waitFor(() -> cell() != null);
        // Today's first order holds this cell, so it starts disabled.
        assertFalse(cell().isEnabled());
        tab(1, 2);
        cancel("");
        AlertDialog error = dialog();
        assertEquals("必须输入取消原因", shadowOf(error).getMessage());
        ok(error);
        // Confirming the error opens a new reason dialog rather than reusing the error one.
        assertNotSame(error, dialog());
        assertEquals("请输入取消原因", shadowOf(dialog()).getTitle());
        reason("有事");
        waitFor(() -> orders().getCount() == 1);
        // One order remains and today stays checked.
        assertEquals(1, dates().getCheckedItemPosition());
        assertTrue(text(0), text(0).startsWith("李华"));
        tab(0, 0);
        // Back on the table tab, the freed slot becomes enabled.
        waitFor(() -> cell().isEnabled());
    }

    /** Job 3: cancelling a date's only order falls back to the first date. */
    @Test
    public void cancelLastOrderOfDate() throws Exception {
        open(MANAGER, "1");
        tab(1, 2);
        // Tomorrow's single order is cancelled, so that date disappears, the list drops to two
        // dates and the first one, yesterday, is checked.
        dates().performItemClick(null, 2, 0);
        waitFor(() -> orders().getCount() == 1);
        cancel("有事");
        waitFor(() -> dates().getCount() == 2 && orders().getCount() == 1);
        assertEquals(0, dates().getCheckedItemPosition());
        assertTrue(text(0), text(0).contains("11:00-12:00"));
    }
}
