/*
 * Robolectric tests built on ServerTestBase. One opens every activity in the manifest and checks
 * that its main view is there; the other sends requests through TaskMethod as the screens do and
 * parses the replies into the model classes. send blocks until a reply is recorded as success or
 * error.
 */
package cn.ralravan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.StadiumFiled;
import cn.ralravan.manager.net.model.StadiumFiledTableTimes;
import cn.ralravan.manager.net.model.login.LoginStatus;
import cn.ralravan.manager.ui.activity.WelcomeActivity;
import cn.ralravan.manager.utils.LoginUtils;
import cn.ralravan.manager.utils.ModelUtils;

import com.ralravan.manager.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppTest extends ServerTestBase {

    /**
     * Builds and executes the request with a fresh reply holder, then polls with waitFor until its
     * ok or err list holds an entry.
     */
    static Cb send(TaskMethod method, Map<String, String> params) throws Exception {
        Cb reply = new Cb();
        reply.handled = true;
        method.newRequest(params, RuntimeEnvironment.getApplication(), reply).execute();
        waitFor(() -> reply.ok.size() + reply.err.size() > 0);
        return reply;
    }

    /** Every activity of the manifest opens with its layout; the launcher is the splash screen. */
    @Test
    public void everyActivityOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity answering the MAIN/LAUNCHER intent has to be the splash screen.
        assertEquals(WelcomeActivity.class.getName(), pm.queryIntentActivities(main, 0).get(0).activityInfo.name);
        Map<String, Integer> views = new HashMap<String, Integer>();
        views.put("ActivityLoginActivity", R.id.btn_login);
        views.put("FieldActivity", R.id.pager);
        views.put("PreOrderActivity", R.id.btn_submit);
        views.put("PeopleActivity", R.id.index_view);
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        // Six activities are declared; those in the map are checked by a view id, and any other
        // must show an ImageView or a ListView as its content root.
        assertEquals(6, activities.length);
        for (ActivityInfo info : activities) {
            // Every screen is launched with the same stadium extras, so a screen that reads them
            // finds a stadium.
            Intent intent = new Intent().putExtra("stadium_id", "1").putExtra("stadium_name", "东区羽毛球馆");
            Activity activity = launch(Class.forName(info.name).asSubclass(Activity.class), intent);
            String name = activity.getClass().getSimpleName();
            if (views.containsKey(name)) {
                assertNotNull(name, activity.findViewById(views.get(name)));
            } else {
                // The first child of android.R.id.content is the root of the layout the activity
                // set.
                Object content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                assertTrue(name, content instanceof ImageView || content instanceof ListView);
            }
        }
    }

    /** Requests made as the screens make them come back parsed into the models, or as the server's error. */
    @Test
    public void serverAnswersParsed() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Logs in as ADMIN, whose stadium id "0" means all stadiums, and saves that login before
        // the other requests are sent.
        LoginStatus status = ModelUtils.getModelFromResponse(
                send(TaskMethod.LOGIN, params("mobile", ADMIN, "password", PASSWORD)).ok.get(0), LoginStatus.class);
        assertEquals("0", status.getStadium_id());
        LoginUtils.saveUserInfo(status, RuntimeEnvironment.getApplication());

        StadiumFiled filed = ModelUtils.getModelFromResponse(
                send(TaskMethod.FIELD_LIST, params("stadium_id", "1", "date", today)).ok.get(0), StadiumFiled.class);
        // The grid for stadium 1 today has three courts; header[2] is 10:00-11:00, booked on the
        // first court, while the next slot there is free.
        assertEquals(3, filed.getTable().length);
        assertEquals("10:00-11:00", filed.getHeader()[2]);
        StadiumFiledTableTimes booked = filed.getTable()[0].getTimes()[2];
        assertEquals(1, booked.getStatus());
        assertEquals(0, filed.getTable()[0].getTimes()[3].getStatus());

        // Submitting the booked slot fails: err holds code 0, the message is the server's
        // already-booked text, and ok stays empty.
        Cb taken = send(TaskMethod.SUBMIT, params("period_id", booked.getId(), "order_date", today,
                "mobile", "13700000002", "nickname", "李华"));
        assertEquals(Integer.valueOf(0), taken.err.get(0));
        assertEquals("该时段已被预订", taken.message);
        assertTrue(taken.ok.isEmpty());
    }
}
