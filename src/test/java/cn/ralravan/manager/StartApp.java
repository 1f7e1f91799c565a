package cn.ralravan.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: launches the app from its launcher activity against the stub
 * server and prints each screen it reaches with its visible texts; with -Dmobile and -Dpassword
 * it then signs in there and prints the screen that follows once its data has arrived.
 */
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        Activity activity = launch(Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), main);
        print(activity);
        Activity login = follow(activity);
        String mobile = System.getProperty("mobile");
        if (mobile != null) {
            type(login, mobile, System.getProperty("password", ""));
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            follow(login);
        }
    }

    /** Opens the screen that the activity started, if any, and prints it once its requests have been answered. */
    private Activity follow(Activity activity) throws Exception {
        waitFor(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        Activity started = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        Thread.sleep(500);
        waitFor(() -> true);
        print(started);
        return started;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text.replace("\n", " / "));
        }
    }
}
