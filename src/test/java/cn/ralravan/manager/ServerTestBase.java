/*
 * Base for the Robolectric tests. Before each test it starts a BookingServer from the booking data
 * file and points the app at it through the "manager.host" system property, and after the test it
 * stops the server. Static helpers launch activities, fill and submit the login form, build
 * parameter maps and collect visible texts. waitFor ties these together by running the main looper
 * until a condition holds, which is how replies from request threads reach their callbacks. Cb
 * records those callbacks for tests to poll.
 */
package cn.ralravan.manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralravan.manager.net.IRequestCallback;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.ui.activity.ActivityLoginActivity;
import cn.ralravan.manager.utils.LoginUtils;
import cn.ralravan.stub.BookingServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts a fresh stub booking server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Accounts in the server data that share one password: ADMIN is routed to the stadium list and
     * MANAGER to stadium 1.
     */
    public static final String ADMIN = "13800000000";
    public static final String MANAGER = "13900000001";
    public static final String PASSWORD = "123456";

    protected BookingServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets a free port be picked, and getPort reports it.
        server = BookingServer.start(0, "stubs/booking-data.json");
        // Set for every test, so a test that repoints the host leaves the next one unaffected.
        System.setProperty("manager.host", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Records what requests hand their callback; onError answers handled. */
    public static class Cb implements IRequestCallback {
        List<Object> ok = new ArrayList<Object>();
        List<Integer> err = new ArrayList<Integer>();
        String message;
        /**
         * Returned from onError; false leaves the request code to show its own toast.
         */
        boolean handled;

        public void onPreExe(TaskMethod method) {
        }

        public void onSuccess(TaskMethod method, Object data, String message) {
            ok.add(data);
            this.message = message;
        }

        public boolean onError(TaskMethod method, int errorCode, String message) {
            err.add(errorCode);
            this.message = message;
            return handled;
        }
    }

    public static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        // Takes key and value in turn; a repeated key keeps its last value, so ("a", "1", "a",
        // "2") gives a=2.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Runs the main looper until the condition holds, while requests are answered. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 10 ms for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Idling runs the callbacks that request threads posted to the main looper since the
            // last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start, resume and making it visible, and a null
        // intent is allowed.
        return controller.setup().get();
    }

    /** Types the mobile and password into the login screen and taps its login button. */
    public static void type(Activity login, String mobile, String password) {
        ((TextView) login.findViewById(com.ralravan.manager.R.id.txt_user)).setText(mobile);
        ((TextView) login.findViewById(com.ralravan.manager.R.id.txt_pwd)).setText(password);
        login.findViewById(com.ralravan.manager.R.id.btn_login).performClick();
    }

    /** Signs in through the login screen and waits for the session to be stored. */
    public static Activity signIn(String mobile) throws Exception {
        ActivityLoginActivity login = launch(ActivityLoginActivity.class, null);
        type(login, mobile, PASSWORD);
        // Waits on the application-wide session rather than on a started activity, so the returned
        // login screen still holds its queued start for started().
        waitFor(() -> LoginUtils.isLogined(RuntimeEnvironment.getApplication()));
        return login;
    }

    /** The texts of the visible text views below the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden view hides its whole subtree, so nothing below it is collected; empty texts are
        // skipped, and texts come in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
