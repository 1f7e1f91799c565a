package cn.ralravan.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Starts a screen for a result, with the bundle as its extras; the result comes back to the
 * caller's onActivityResult, a fragment's included.
 */
public class ActivityTrans {

    public static void startActivity(Activity activity, Class<?> cls, int requestCode) {
        startActivity(activity, cls, requestCode, null);
    }

    public static void startActivity(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        activity.startActivityForResult(intent(activity, cls, extras), requestCode);
    }

    public static void startActivity(Fragment fragment, Class<?> cls, int requestCode, Bundle extras) {
        fragment.startActivityForResult(intent(fragment.getActivity(), cls, extras), requestCode);
    }

    private static Intent intent(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
