/*
 * Keeps the logged-in user's session key, id, name, mobile number and stadium details as strings
 * in the private "app" SharedPreferences file, and each getter returns "" when nothing is stored.
 * Login state comes from the session key alone: isLogined is true when that key is non-empty, and
 * logout blanks only that key. saveUserInfo copies a whole LoginStatus in one commit, while the
 * single-field setters each commit through setStringData. The stadium currently in use has its own
 * key, separate from the stadium id received at login.
 */
package cn.ralravan.manager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ralravan.manager.net.model.login.LoginStatus;

public class LoginUtils
{
    private static final String KEY_USER_KEY = "user_key";
    private static final String KEY_USER_ID = "id";
    private static final String KEY_USER_NAME = "name";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_STADIUM_ID = "stadium_id";
    private static final String KEY_STADIUM_NAME = "stadium_name";
    // stadium id currently in use
    private static final String KEY_LAST_STADIUM_ID = "lt_stadium_id";

    private static boolean sLogined = false;

    /**
     * Every value in this class is read from and written to this one preferences file; a null
     * context yields null here.
     */
    private static SharedPreferences getUserPreferences(Context context)
    {
        if (context == null)
            return null;

        return context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static boolean isLogined(Context context)
    {
        // An empty string, which is also the default when no key was ever saved, counts as logged
        // out.
        return !TextUtils.isEmpty(getUserkey(context));
    }

    public static void saveUserInfo(LoginStatus loginStatus, Context context)
    {
        // The LoginStatus session id is stored under the user key, so isLogined turns true after
        // this save unless that id is empty. All six values go into one editor and are written by
        // a single commit.
        SharedPreferences.Editor editor = LoginUtils.getUserPreferences(context).edit();
        editor.putString(LoginUtils.KEY_USER_ID, loginStatus.getUser_id());
        editor.putString(LoginUtils.KEY_USER_KEY, loginStatus.getSession_id());
        editor.putString(LoginUtils.KEY_STADIUM_ID, loginStatus.getStadium_id());
        editor.putString(LoginUtils.KEY_USER_NAME, loginStatus.getUser_name());
        editor.putString(LoginUtils.KEY_MOBILE, loginStatus.getMobile());
        editor.putString(LoginUtils.KEY_STADIUM_NAME, loginStatus.getStadium_name());
        editor.commit();
    }

    public static String getUserkey(Context context)
    {
        return getUserPreferences(context).getString(KEY_USER_KEY, "");
    }

    public static void logout(Context context)
    {
        // Only the session key is cleared, so the name, id, mobile and stadium getters still
        // return the old values after logout.
        LoginUtils.setStringData(LoginUtils.getUserPreferences(context), KEY_USER_KEY, "");
    }

    public static void setUserKey(Context context, String userKey)
    {
        LoginUtils.setStringData(LoginUtils.getUserPreferences(context), KEY_USER_KEY, userKey);
    }

    public static void setUsername(Context context, String username)
    {
        LoginUtils.setStringData(LoginUtils.getUserPreferences(context), KEY_USER_NAME, username);
    }

    public static String getUsername(Context context)
    {
        return LoginUtils.getUserPreferences(context).getString(KEY_USER_NAME, "");
    }

    public static void setUserId(Context context, String userId)
    {
        LoginUtils.setStringData(LoginUtils.getUserPreferences(context), KEY_USER_ID, userId);
    }

    public static String getUserId(Context context)
    {
        return LoginUtils.getUserPreferences(context).getString(KEY_USER_ID, "");
    }

    public static String getKeyStadiumId(Context context)
    {
        return LoginUtils.getUserPreferences(context).getString(KEY_STADIUM_ID, "");
    }

    public static String getCurrentStadiumId(Context context)
    {
        return LoginUtils.getUserPreferences(context).getString(KEY_LAST_STADIUM_ID, "");
    }

    /**
     * This key is separate from the login stadium id, so switching stadium leaves getKeyStadiumId
     * unchanged.
     */
    public static void setCurrentStadiumId(Context context, String stadiumId)
    {
        LoginUtils.setStringData(LoginUtils.getUserPreferences(context), KEY_LAST_STADIUM_ID, stadiumId);
    }

    public static String getKeyStadiumName(Context context)
    {
        return LoginUtils.getUserPreferences(context).getString(KEY_STADIUM_NAME, "");
    }

    private static void setStringData(SharedPreferences sp, String strKey, String strValue)
    {
        // A null argument makes the write a silent no-op, so setUserKey(context, null) keeps the
        // old key; passing "" is what clears it.
        if (sp == null || strKey == null || strValue == null)
            return;

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(strKey, strValue);
        // commit writes to disk synchronously and returns a success flag that is not checked here.
        editor.commit();
    }
}
