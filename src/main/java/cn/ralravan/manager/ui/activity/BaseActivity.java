package cn.ralravan.manager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import cn.ralravan.lib.view.CenterPopup;
import cn.ralravan.manager.net.model.Logout;
import cn.ralravan.manager.utils.LoginUtils;

import de.greenrobot.event.EventBus;

/**
 * Base of every screen: the Up arrow (shown unless a screen turns it off) closes the screen, a
 * Logout event closes every screen but the login screen that posts it.
 */
public class BaseActivity extends AppCompatActivity {

    private CenterPopup mPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(Logout event) {
        if (!(this instanceof ActivityLoginActivity)) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A user whose stadium id is "0" manages every stadium and picks one; any other gets his own. */
    protected void gotoMain() {
        if (TextUtils.equals("0", LoginUtils.getKeyStadiumId(this))) {
            startActivityByClass(StadiumActivity.class);
        } else {
            Intent intent = new Intent(this, FieldActivity.class);
            intent.putExtra("stadium_id", LoginUtils.getKeyStadiumId(this));
            intent.putExtra("stadium_name", LoginUtils.getKeyStadiumName(this));
            startActivity(intent);
        }
    }

    protected void startActivityByClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void showError(String message) {
        showText(message);
    }

    protected void showSuccess(String message) {
        showText(message);
    }

    private void showText(String message) {
        if (mPopup == null) {
            mPopup = new CenterPopup(this);
        }
        mPopup.showText(message);
    }
}
