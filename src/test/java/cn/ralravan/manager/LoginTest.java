/*
 * Drives the sign-in screens under Robolectric against the BookingServer that ServerTestBase
 * starts for each test. It covers the splash version check, the login form, routing to the main
 * screen, sign-out and a rejected session. Each test launches activities and lets waitFor run the
 * main looper while the server answers. It then reads the next started intent from an activity's
 * shadow to see where control went. Failure paths are forced by pointing "manager.host" at port 1
 * or by overwriting the stored user key, and the next test's setup points the host back at its own
 * server.
 */
package cn.ralravan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.ralravan.manager.ui.activity.ActivityLoginActivity;
import cn.ralravan.manager.ui.activity.FieldActivity;
import cn.ralravan.manager.ui.activity.StadiumActivity;
import cn.ralravan.manager.ui.activity.WelcomeActivity;
import cn.ralravan.manager.utils.LoginUtils;

import com.ralravan.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

    /** Waits for the activity to start another one and returns its intent. */
    private static Intent started(Activity activity) throws Exception {
        // Polls with peek, which leaves the intent queued, then takes it with
        // getNextStartedActivity, so a later call waits for the next start instead of seeing this
        // one again.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static WelcomeActivity splash(int versionCode) {
        // Writes the version into the package info the shadow package manager returns, before
        // launch, so the splash reads it; with this server's data 3 goes straight on, 2 prompts an
        // optional update and 1 a forced one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = versionCode;
        return launch(WelcomeActivity.class, null);
    }

    /** Splash: current version goes on to login, or to main once signed in; a failed request goes on too. */
    @Test
    public void splashGoesOn() throws Exception {
        WelcomeActivity welcome = splash(3);
        assertEquals(ActivityLoginActivity.class.getName(), component(started(welcome)));
        assertTrue(welcome.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        signIn(MANAGER);
        // Once a session is stored, the same current version routes MANAGER to FieldActivity
        // instead of login.
        assertEquals(FieldActivity.class.getName(), component(started(splash(3))));

        // Requests now go to port 1, so the version check fails, and the splash must still move
        // on.
        System.setProperty("manager.host", "http://127.0.0.1:1");
        // Resets the stored key so this failure path is checked while signed out, ending at login.
        LoginUtils.setUserKey(RuntimeEnvironment.getApplication(), "");
        assertEquals(ActivityLoginActivity.class.getName(), component(started(splash(3))));
    }

    /** Update 2 may be skipped: both buttons, cancel goes on; update 1 hides button2 and cancel closes the app. */
    @Test
    public void updatePrompt() throws Exception {
        WelcomeActivity welcome = splash(2);
        // The prompt appears only after the version reply, so wait for it before reading the
        // latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().length() > 0);
        // button1 starts a VIEW intent for the download URL; it is read from the application's
        // shadow rather than the activity's.
        dialog.findViewById(android.R.id.button1).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/app.apk", download.getDataString());
        // Starting the download leaves the splash open, so button2 can still be pressed on the
        // same dialog.
        assertFalse(welcome.isFinishing());
        dialog.findViewById(android.R.id.button2).performClick();
        // The second button dismisses the prompt and the splash continues to login.
        assertEquals(ActivityLoginActivity.class.getName(), component(started(welcome)));

        WelcomeActivity forced = splash(1);
        // The first dialog stays the latest until a new one is shown, so wait for a different
        // instance.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog must = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, must.findViewById(android.R.id.button2).getVisibility());
        // Cancelling, as the back key would, delivers the cancel listener through the main looper,
        // hence the idle before the checks.
        must.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    /** Login: blank fields, a wrong password, then the right one (sent with the device id) saves the session and opens main. */
    @Test
    public void login() throws Exception {
        ActivityLoginActivity login = launch(ActivityLoginActivity.class, null);
        // A whitespace-only mobile counts as empty, and so does a whitespace-only password below;
        // neither sends a request, so exactly these two toasts exist.
        type(login, " ", "");
        assertEquals(login.getString(R.string.user_name_empty), ShadowToast.getTextOfLatestToast());
        type(login, ADMIN, " ");
        assertEquals(login.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        type(login, ADMIN, "wrong");
        // The wrong-password toast comes from the server reply, so wait for the third toast
        // instead of reading at once.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUtils.isLogined(login));
        // ANDROID_ID is set before the right attempt so the request carries it, and the server
        // records it under uuid.
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        type(login, ADMIN, PASSWORD);
        // ADMIN's successful login routes to the stadium list.
        assertEquals(StadiumActivity.class.getName(), component(started(login)));
        assertEquals("device-1", server.lastField("uuid"));
        assertTrue(LoginUtils.isLogined(login));
        assertTrue(login.isFinishing());
    }

    private static boolean upShown(AppCompatActivity activity) {
        // True when the action bar's display options include the home-as-up bit.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** Main routing: a "0" user gets the stadium list, another his own stadium; only "0" keeps Up, which closes. */
    @Test
    public void mainRouting() throws Exception {
        Intent main = started(signIn(MANAGER));
        assertEquals(FieldActivity.class.getName(), component(main));
        assertEquals("1", main.getStringExtra("stadium_id"));
        FieldActivity own = launch(FieldActivity.class, main);
        // The title comes from the stadium's name in the server data, not from the intent.
        assertEquals("东区羽毛球馆", own.getTitle().toString());
        assertFalse(upShown(own));

        Intent all = started(signIn(ADMIN));
        assertEquals(StadiumActivity.class.getName(), component(all));
        assertFalse(upShown(launch(StadiumActivity.class, all)));
        // The same intent now shows Up, so Up follows the signed-in user, here ADMIN, not the
        // intent.
        FieldActivity picked = launch(FieldActivity.class, main);
        assertTrue(upShown(picked));
        // Up arrives as the android.R.id.home menu item and finishes the screen.
        shadowOf(picked).clickMenuItem(android.R.id.home);
        assertTrue(picked.isFinishing());
    }

    /** Sign-out: confirm clears the key, the stadium screen forwards to login, whose Logout event closes the others. */
    @Test
    public void signOut() throws Exception {
        Intent main = started(signIn(MANAGER));
        FieldActivity field = launch(FieldActivity.class, main);
        shadowOf(field).clickMenuItem(R.id.action_exit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The key is cleared after the positive click, so wait until the session is gone.
        waitFor(() -> !LoginUtils.isLogined(field));
        // FieldActivity then opens StadiumActivity for a result, not with a plain start.
        Intent forResult = shadowOf(field).getNextStartedActivityForResult().intent;
        assertEquals(StadiumActivity.class.getName(), component(forResult));

        // Built by hand instead of through launch so the calling activity can be set before setup
        // runs onCreate.
        ActivityController<StadiumActivity> controller = Robolectric.buildActivity(StadiumActivity.class, forResult);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(field, FieldActivity.class));
        StadiumActivity stadium = controller.setup().get();
        // Signed out and called from FieldActivity, the stadium screen finishes at once and
        // forwards to login.
        assertTrue(stadium.isFinishing());
        Intent login = shadowOf(stadium).getNextStartedActivity();
        assertEquals(ActivityLoginActivity.class.getName(), component(login));

        // A stadium screen still open when login starts must be finished by it, while the login
        // screen itself stays.
        StadiumActivity open = launch(StadiumActivity.class, null);
        ActivityLoginActivity loginScreen = launch(ActivityLoginActivity.class, login);
        assertTrue(open.isFinishing());
        assertFalse(loginScreen.isFinishing());
    }

    /** Forced sign-out: a reply with status 10000 clears the stored key and opens login. */
    @Test
    public void sessionExpired() throws Exception {
        signIn(ADMIN);
        // Overwrites the valid key with one the server rejects, so the stadium screen's first
        // request gets the forced sign-out reply.
        LoginUtils.setUserKey(RuntimeEnvironment.getApplication(), "stale");
        StadiumActivity stadium = launch(StadiumActivity.class, null);
        assertEquals(ActivityLoginActivity.class.getName(), component(started(stadium)));
        assertFalse(LoginUtils.isLogined(stadium));
    }
}
