/*
 * Checks the request layer built on TaskMethod and AsyncHttpTask, plus CenterPopup, PullHeader and
 * JsonResult. On the request side it covers the loading dialog that APIRequestCounter shows and
 * cancels, error toasts and a callback's right to suppress them, uploads, OkHttp wiring and URL
 * building. Requests are hosted by a freshly launched PreOrderActivity and report to a Cb, whose
 * lists each test polls through waitFor while the main looper runs. The dialog under test is
 * ShadowDialog's latest one, so it is read straight after execute, before another dialog can
 * appear.
 */
package cn.ralravan.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.ralravan.lib.utils.UIUtil;
import cn.ralravan.lib.view.CenterPopup;
import cn.ralravan.lib.view.PullHeader;
import cn.ralravan.manager.net.APIRequestCounter;
import cn.ralravan.manager.net.ClientHelper;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.People;
import cn.ralravan.manager.net.model.base.JsonResult;
import cn.ralravan.manager.net.model.base.ListModel;
import cn.ralravan.manager.net.model.login.LoginStatus;
import cn.ralravan.manager.ui.activity.PreOrderActivity;

import com.anzewei.commonlibs.net.AsyncHttpTask;
import com.ralravan.lib.R;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NetTest extends ServerTestBase {

    private static Activity activity() {
        return launch(PreOrderActivity.class, null);
    }

    private static boolean loads(Activity a, Object... mode) throws Exception {
        // Runs one VERSION request with the given mode arguments and reports whether a showing
        // dialog existed right after execute, that is before the reply.
        Cb cb = new Cb();
        TaskMethod.VERSION.newRequest(null, a, cb).execute(mode);
        // This may be an earlier, already dismissed dialog, so only isShowing decides.
        Dialog d = ShadowDialog.getLatestDialog();
        boolean shown = d != null && d.isShowing();
        waitFor(() -> cb.ok.size() == 1);
        // Whatever dialog appeared must be gone once the reply has been delivered.
        assertFalse(d != null && d.isShowing());
        return shown;
    }

    private static Cb fail(Activity a, String password, boolean handled) throws Exception {
        Cb cb = new Cb();
        // handled is what onError returns; false leaves the error toast to the request code.
        cb.handled = handled;
        TaskMethod.LOGIN.newRequest(params("mobile", ADMIN, "password", password), a, cb).execute();
        waitFor(() -> cb.err.size() == 1);
        return cb;
    }

    /** The loading dialog shows for modes none, 0 and 2 until the answer, and not for mode 1. */
    @Test
    public void loadingDialogFollowsMode() throws Exception {
        Activity a = activity();
        assertTrue(loads(a));
        assertTrue(loads(a, 0));
        assertFalse(loads(a, 1));
        assertTrue(loads(a, 2));
    }

    /** Cancelling the dialog cancels the pending requests, calls the listener and releases the count. */
    @Test
    public void cancellingDialogCancelsRequests() throws Exception {
        Activity a = activity();
        Cb cb = new Cb();
        List<Object> cancelled = new ArrayList<Object>();
        // Created now but run only after the cancel, to show the counter brings the dialog up
        // again afterwards.
        AsyncHttpTask next = TaskMethod.VERSION.newRequest(null, a, cb);
        // Both requests start and the dialog is cancelled while this thread holds the server's
        // monitor, which the test relies on to keep them pending until the cancel.
        synchronized (server) {
            TaskMethod.VERSION.newRequest(null, a, cb).execute();
            TaskMethod.VERSION.newRequest(null, a, cb).execute(2);
            APIRequestCounter.getInstance(a).setOnCancelListener(cancelled::add);
            ShadowDialog.getLatestDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            // Two requests were pending, yet the listener fired once for the one dialog.
            assertEquals(1, cancelled.size());
        }
        // With the count released, a new request shows the dialog again.
        next.execute();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        waitFor(() -> cb.ok.size() > 0);
        // Only the new request has succeeded; the two cancelled ones never reached onSuccess.
        assertEquals(1, cb.ok.size());
        assertFalse(d.isShowing());
    }

    /** Status 0 toasts the server's message, no answer toasts 网络异常, a handling callback none. */
    @Test
    public void errorsToastUnlessHandled() throws Exception {
        Activity a = activity();
        // A wrong password comes back as error code 0, and the server's message is toasted.
        assertEquals(0, (int) fail(a, "bad", false).err.get(0));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // Port 1 gives no answer, so the request fails with the generic network toast instead.
        System.setProperty("manager.host", "http://127.0.0.1:1");
        fail(a, PASSWORD, false);
        assertEquals("网络异常，请检查后重试", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // With handled true the same failure must add no toast, which the unchanged count shows.
        fail(a, PASSWORD, true);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** An upload sends the bitmap as userfile with the fields, under the loading dialog. */
    @Test
    public void uploadSendsBitmapAndFields() throws Exception {
        signIn(MANAGER);
        Activity a = activity();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Cb cb = new Cb();
        TaskMethod.ADD_MEMBER.newUploadRequest(params("mobile", "13700000009", "nickname", "新会员",
                "stadium_id", "1"), a, b, "a.png", cb).execute();
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        waitFor(() -> cb.ok.size() == 1);
        assertFalse(d.isShowing());
        // The file part named userfile holds exactly the bytes bitmap2InputStream produces for the
        // bitmap.
        assertArrayEquals(UIUtil.bitmap2InputStream(b).readAllBytes(), server.lastFile("userfile"));
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, so the bitmap went up PNG-encoded.
        assertEquals("PNG", new String(server.lastFile("userfile"), 1, 3, "ISO-8859-1"));
        // The new member is read back through MEMBER_LIST to show its fields were stored with it.
        TaskMethod.MEMBER_LIST.newRequest(params("stadium_id", "1"), a, cb).execute();
        waitFor(() -> cb.ok.size() == 2);
        boolean found = false;
        for (Object p : ((ListModel<?>) cb.ok.get(1)).getList()) {
            found |= ((People) p).getMobile().equals("13700000009") && ((People) p).getNickname().equals("新会员");
        }
        assertTrue(found);
    }

    /** After init() connections go through OkHttp and reach the server; getUri gives the whole URL. */
    @Test
    public void okHttpAndUri() throws Exception {
        ClientHelper.init();
        String host = TaskMethod.LOGIN.getHost();
        // Checks by class name that, after init, a plain URL connection is OkHttp's.
        assertTrue(new URL(host).openConnection().getClass().getName().contains("okhttp"));
        Cb cb = new Cb();
        TaskMethod.LOGIN.newRequest(params("mobile", ADMIN, "password", PASSWORD), activity(), cb).execute();
        waitFor(() -> cb.ok.size() == 1);
        assertEquals("1", ((LoginStatus) cb.ok.get(0)).getUser_id());
        // getUri joins host, the method's path and a form-encoded query: the space in "138 0&"
        // becomes + and the & becomes %26.
        assertEquals(host + "/s1/user/login?mobile=138+0%26", ClientHelper.getUri(TaskMethod.LOGIN,
                params("mobile", "138 0&")));
    }

    /** showText shows the text centred and hides it a second after the latest call. */
    @Test
    public void centerPopupHidesAfterASecond() {
        CenterPopup p = new CenterPopup(activity());
        p.showText("a");
        assertTrue(p.isShowing());
        // Gravity sits on the popup window's root view, in its WindowManager layout params.
        View root = p.getContentView().getRootView();
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) root.getLayoutParams()).gravity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // At 900 ms a second call replaces the text and restarts the one-second timer.
        p.showText("b");
        assertEquals("[b]", texts(p.getContentView()).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // This is 1800 ms after the first call but 900 after the second, and the popup is still
        // up, so only the latest call counts.
        assertTrue(p.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(p.isShowing());
    }

    /** States 1, 2, 0 show arrow or progress bar and draw their hint; padding is 15dp. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void pullHeaderStates() {
        Activity a = activity();
        PullHeader h = new PullHeader(a);
        // xhdpi has a density of 2, so 15dp of padding is 30 px.
        assertEquals(30, h.getPaddingTop());
        assertEquals(30, h.getPaddingBottom());
        int[] states = {1, 2, 0};
        int[] hints = {R.string.pinter_pull_ready, R.string.pinter_loading, R.string.pinter_pull_load};
        // Each state is paired by index with the hint it must draw: 1 ready, 2 loading, 0 pull.
        for (int i = 0; i < states.length; i++) {
            h.setState(states[i]);
            List<String> drawn = new ArrayList<String>();
            // A Canvas that records every drawText call instead of drawing, so the check sees
            // exactly which texts the header paints.
            h.draw(new Canvas() {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                }
            });
            assertEquals(List.of(a.getString(hints[i])), drawn);
            // The arrow shows in every state but 2, and the progress bar only in 2.
            assertEquals(states[i] != 2, h.findViewById(R.id.pinterest_arrow).getVisibility() == View.VISIBLE);
            assertEquals(states[i] == 2, h.findViewById(R.id.pinterest_progressbar).getVisibility() == View.VISIBLE);
        }
    }

    /** setData keeps the data. */
    @Test
    public void jsonResultKeepsData() {
        JsonResult<Object> r = new JsonResult<Object>();
        Object data = new Object();
        r.setData(data);
        assertSame(data, r.getData());
    }
}
