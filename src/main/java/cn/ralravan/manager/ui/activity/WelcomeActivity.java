/*
 * Shows a full-screen loading image while it asks the server whether this build needs updating,
 * then routes the user onward. onCreate sends the VERSION request with this activity as its
 * callback, so onSuccess or onError decides what happens next. A positive update flag opens an
 * update dialog; cancelling it either closes the app screen (flag 1) or continues. Every other
 * outcome goes through next(), which finishes this screen and opens the main screen or the login
 * screen depending on the stored login state.
 */
package cn.ralravan.manager.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.ralravan.manager.net.IRequestCallback;
import cn.ralravan.manager.net.TaskMethod;
import cn.ralravan.manager.net.model.Version;
import cn.ralravan.manager.utils.LoginUtils;
import cn.ralravan.manager.utils.ModelUtils;

import com.anzewei.commonlibs.utils.UpdateUtils;
import com.anzewei.commonlibs.view.UpdaterUI;
import com.ralravan.manager.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class WelcomeActivity extends BaseActivity implements IRequestCallback {

    private UpdaterUI updaterUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        imageView.setImageResource(R.drawable.ic_loading);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        HashMap<String, String> params = new HashMap<>();
        // The request sends a fixed agent id of "2" and this build's version code, so the server
        // can compare it against the latest release.
        params.put("agent_id", "2");
        params.put("version_code", String.valueOf(UpdateUtils.getVersionCode(this)));
        TaskMethod.VERSION.newRequest(params, this, this).execute(1);
    }

    protected void toLogin() {
        Intent it = new Intent(this, ActivityLoginActivity.class);
        // CLEAR_TOP removes any activities above an existing login activity in the task instead of
        // stacking a second one on top.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    @Override
    public void onPreExe(TaskMethod tm) {
    }

    @Override
    public void onSuccess(TaskMethod tm, Object object, String message) {
        switch (tm) {
            case VERSION:
                // A null model (unparsable response) is treated the same as "no update" and falls
                // through to next().
                final Version versionInfo = ModelUtils.getModelFromResponse(object, Version.class);
                if (versionInfo != null && versionInfo.getUpdate() > 0) {
                    updaterUI = new UpdaterUI(this, com.ralravan.lib.R.layout.update_dialog);
                    // Flag 1 hides the dialog's second button, leaving only the update action. Any
                    // other positive flag keeps both buttons.
                    if (versionInfo.getUpdate() == 1) {
                        updaterUI.findViewById(android.R.id.button2).setVisibility(View.GONE);
                    }
                    updaterUI.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            // With flag 1, dismissing the dialog just finishes this activity
                            // without going on, so the app cannot be used until it is updated.
                            // Other flags let the user continue as normal.
                            if (versionInfo.getUpdate() == 1) {
                                finish();
                            } else {
                                next();
                            }
                        }
                    });
                    updaterUI.show(versionInfo);
                    // The break keeps next() from running while the dialog is showing. Navigation
                    // then waits for the dialog's own cancel handling.
                    break;
                }
                next();
                break;
        }
    }

    @Override
    public boolean onError(TaskMethod tm, int errorCode, String errorMessage) {
        // A failed version check never blocks startup; it moves on exactly as if no update were
        // offered.
        next();
        return false;
    }

    private void next() {
        // finish() runs before either navigation call so this splash screen is not left in the
        // back stack. gotoMain comes from BaseActivity.
        if (LoginUtils.isLogined(this)){
            finish();
            gotoMain();
        } else {
            finish();
            toLogin();
        }
    }
}
