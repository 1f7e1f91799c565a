/*
 * Drives the booking flow screen by screen under Robolectric: sign in, pick a stadium, read the
 * court table, open the pre-order screen, pick or add a booker and submit. Each test chains the
 * helpers. next launches whatever the last screen started, back hands a finished screen's result
 * to its caller, view waits for a container to fill, and tap and drag send down, move and up
 * events. field keeps the FieldActivity so a later step can check its table after a booking.
 */
package cn.ralravan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralravan.manager.net.model.People;

import com.ralravan.manager.R;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class BookingTest extends ServerTestBase {

    private Activity field;

    /**
     * Builds a date label as the app shows it: two-digit month and day with 月 and 日, a newline,
     * then 周 and the weekday char from a seven-char string indexed from Monday; an offset landing
     * on a Wednesday ends in 周三.
     */
    private static String day(int offset) {
        LocalDate d = LocalDate.now().plusDays(offset);
        return String.format("%1$tm月%1$td日\n周%2$c", d, "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1));
    }

    /**
     * Launches the activity that from last started, with that same intent, so its extras reach the
     * new screen; it fails when from started nothing.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static void back(Activity from, Activity to) throws Exception {
        // Gives from's result code and data to to's onActivityResult; from's launching intent
        // identifies which startActivityForResult call is being answered.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitFor(() -> true);
    }

    private static <T extends ViewGroup> T view(Activity activity, int id) throws Exception {
        T view = activity.findViewById(id);
        // Returns the container only once it holds more than one child.
        waitFor(() -> view.getChildCount() > 1);
        return view;
    }

    /**
     * A tap is a drag that does not move, so it stays within the touch slop and HorizontalListView
     * takes it as a click.
     */
    private static void tap(View view, float x, float y) {
        drag(view, x, x, y);
    }

    private static void drag(View view, float from, float to, float y) {
        // All three events share time 0 and the same y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static String popup() {
        // The first text of the newest popup window, where the app shows its messages.
        return texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).get(0);
    }

    private static AlertDialog ok(AlertDialog dialog) throws Exception {
        // Presses the positive button and returns whichever dialog is newest afterwards, so
        // chained calls walk a series of dialogs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Activity preOrder() throws Exception {
        // MANAGER's login opens FieldActivity directly; its first table cell is a free slot, and
        // tapping it opens the pre-order screen.
        field = next(signIn(MANAGER));
        view(field, R.id.table).getChildAt(0).performClick();
        return next(field);
    }

    /**
     * Opens the people screen from the booker row; with row > 0 it clicks that row and sends the
     * choice back to pre, with row 0 the screen stays open for the caller.
     */
    private static Activity people(Activity pre, int row) throws Exception {
        pre.findViewById(R.id.ll_mobile).performClick();
        Activity people = next(pre);
        ListView list = view(people, R.id.friend_list_view);
        if (row > 0) {
            list.performItemClick(list.getChildAt(row), row, row);
            back(people, pre);
        }
        return people;
    }

    /** Job 1: the stadium list shows every stadium; a tap opens its FieldActivity with both tabs. */
    @Test
    public void stadiumList() throws Exception {
        // ADMIN's stadium id "0" sends the login to the stadium list, whose content root is the
        // ListView.
        Activity stadiums = next(signIn(ADMIN));
        ListView list = (ListView) ((ViewGroup) stadiums.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("东区羽毛球馆", "西区网球中心", "南区乒乓球馆"), texts(list));
        // Clicking position 2 opens FieldActivity titled with that stadium, holding both tabs, and
        // its txt_null view becomes visible.
        list.performItemClick(null, 2, 2);
        field = next(stadiums);
        assertEquals("南区乒乓球馆", field.getTitle());
        assertTrue(texts(field.findViewById(R.id.pager)).containsAll(Arrays.asList("预订场地", "订单列表")));
        waitFor(() -> field.findViewById(R.id.txt_null).getVisibility() == View.VISIBLE);
    }

    /** Job 2: date row and court table with prices and booked cells; another date loads that day; the row drags. */
    @Test
    public void courtTable() throws Exception {
        field = next(signIn(MANAGER));
        ViewGroup table = view(field, R.id.table);
        ViewGroup dates = view(field, R.id.hsc);
        // The date row holds seven days starting today, and the first is selected.
        assertEquals(Arrays.asList(day(0), day(1), day(2), day(3), day(4), day(5), day(6)), texts(dates));
        assertTrue(dates.getChildAt(0).isSelected());
        List<String> t = texts(table);
        // Spot checks in the table's texts in view order: prices at 0, 8 and 9, slot labels at 42
        // and 55, then the first court's name, area and person type.
        assertEquals(Arrays.asList("60", "60", "80", "08:00-09:00", "21:00-22:00", "1号场", "室内", "双打"),
                Arrays.asList(t.get(0), t.get(8), t.get(9), t.get(42), t.get(55), t.get(56), t.get(57), t.get(58)));
        // Today cells 2 and 18 are booked and so disabled, while 0 and 39 are free.
        assertFalse(table.getChildAt(2).isEnabled() || table.getChildAt(18).isEnabled());
        assertTrue(table.getChildAt(0).isEnabled() && table.getChildAt(39).isEnabled());
        View day = dates.getChildAt(1);
        // Tapping one pixel inside the second date selects it and loads that day: cell 39 becomes
        // booked while 2 and 18 turn free.
        tap(dates, day.getLeft() + 1, 1);
        waitFor(() -> !table.getChildAt(39).isEnabled());
        assertTrue(day.isSelected() && table.getChildAt(2).isEnabled() && table.getChildAt(18).isEnabled());
        // A 200 px drag to the left moves past the slop, so the row scrolls until the first date's
        // left edge is -200 and the selection stays.
        drag(dates, 300, 100, 1);
        waitFor(() -> dates.getChildAt(0).getLeft() == -200);
        assertTrue(day.isSelected());
    }

    /** Job 3: a free cell opens PreOrderActivity with the stadium, the slot line and the price. */
    @Test
    public void preOrderScreen() throws Exception {
        // The screen shows the stadium, the date label on one line with the slot, then court, area
        // and person type, the booker label, and the normal price of 60.
        assertEquals(Arrays.asList("东区羽毛球馆", day(0).replace("\n", " ") + " 08:00-09:00 \n1号场 室内 双打", "预订人:",
                "总价:", "60", "提交预订"), texts(preOrder().findViewById(android.R.id.content)));
    }

    /** Job 4: PeopleActivity lists, indexes and filters the members and adds a booker. */
    @Test
    public void pickBooker() throws Exception {
        Activity people = people(preOrder(), 0);
        ListView list = people.findViewById(R.id.friend_list_view);
        assertEquals(Arrays.asList("王小明", "13700000001", "会员", "李华", "13700000002", "Tom", "13700000003", "会员"),
                texts(list));
        View index = people.findViewById(R.id.index_view);
        TextView overlay = (TextView) ((ShadowWindowManagerImpl) Shadow.extract(people.getWindowManager())).getViews()
                .stream().filter(v -> v instanceof TextView).findFirst().get();
        // The index has 28 equal bands; y at letter * 21.5 is the middle of band 21.
        float letter = index.getHeight() / 28f;
        tap(index, 1, letter * 21.5f);
        // Joining the overlay text, the selected position and the visibility (0 is VISIBLE) checks
        // all three at once: band 21 shows T and selects row 4.
        assertEquals("T 4 0", overlay.getText() + " " + list.getSelectedItemPosition() + " " + overlay.getVisibility());
        tap(index, 1, letter * 2.5f);
        // Band 2 leaves the overlay and the selection unchanged.
        assertEquals("T 4 0", overlay.getText() + " " + list.getSelectedItemPosition() + " " + overlay.getVisibility());
        // After the main looper runs on for 1.5 s the overlay is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, overlay.getVisibility());
        EditText mobile = people.findViewById(R.id.edt_mobile);
        View add = people.findViewById(R.id.btn_add);
        mobile.setText("13700000003");
        assertTrue(add.isShown());
        // One extra digit hides both the add button and the letter index.
        mobile.append("1");
        assertFalse(add.isShown() || index.isShown());
        mobile.setText("13700000003");
        // With the exact number again, the list filters down to two rows.
        waitFor(() -> list.getCount() == 2);
        add.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13700000003已存在，是否覆盖？", shadowOf(dialog).getMessage());
        // Confirming the overwrite and then the next dialog leads to the booker-required message.
        dialog = ok(ok(dialog));
        assertEquals("必须录入预订人", shadowOf(dialog).getMessage());
        dialog = ok(dialog);
        ((EditText) shadowOf(dialog).getView()).setText("Tommy");
        // With a nickname typed the add completes, the screen finishes, and its result carries the
        // mobile with the new nickname.
        ok(dialog);
        waitFor(() -> people.isFinishing());
        People p = (People) shadowOf(people).getResultIntent().getSerializableExtra("people");
        assertEquals("13700000003 Tommy", p.getMobile() + " " + p.getNickname());
    }

    /** Job 5: submit needs a booker, prices members, books the slot and the table shows it booked. */
    @Test
    public void submit() throws Exception {
        Activity pre = preOrder();
        View submit = pre.findViewById(R.id.btn_submit);
        View prices = (View) pre.findViewById(R.id.txt_total).getParent();
        // Submitting with no booker shows the booker-required popup.
        submit.performClick();
        assertEquals("必须录入预订人", popup());
        // Row 2 picks a booker at the normal price; row 4 picks a member, switching the label and
        // the price to the member price 50 and showing that mobile and name in the booker row.
        people(pre, 2);
        assertEquals(Arrays.asList("总价:", "60"), texts(prices));
        people(pre, 4);
        assertEquals(Arrays.asList("会员价:", "50"), texts(prices));
        assertEquals(Arrays.asList("预订人:", "13700000003 Tom"), texts(pre.findViewById(R.id.ll_mobile)));
        submit.performClick();
        // A successful booking sets RESULT_OK; once it is handed back to field, the first table
        // cell there shows as disabled.
        waitFor(() -> shadowOf(pre).getResultCode() == Activity.RESULT_OK);
        assertEquals("预订成功", popup());
        back(pre, field);
        waitFor(() -> !((ViewGroup) field.findViewById(R.id.table)).getChildAt(0).isEnabled());
        // Submitting the same slot again ends in the server's already-booked toast.
        submit.performClick();
        waitFor(() -> "该时段已被预订".equals(ShadowToast.getTextOfLatestToast()));
    }
}
