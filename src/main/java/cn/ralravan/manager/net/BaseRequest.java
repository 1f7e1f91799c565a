/*
 * Base for the app's bean requests: it writes the login credentials into the parameter map and
 * ties the task's lifecycle to the per-Context APIRequestCounter, registering before execution and
 * deregistering on completion or cancellation.
 */
package cn.ralravan.manager.net;

import android.content.Context;

import cn.ralravan.manager.utils.LoginUtils;

import com.anzewei.commonlibs.net.AsyncBeanRequest;
import com.anzewei.commonlibs.net.AsyncHttpTask;
import com.anzewei.commonlibs.net.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends AsyncBeanRequest<T> {

    protected String TAG = this.getClass().getSimpleName();

    protected Context mContext;
    protected APIRequestCounter mRequestCounter;
    private String mFileCache;

    public BaseRequest(Context context, HttpMethod method, String url,
                       Map<String, String> param) {
        super(method, url, param);
        // The caller's map is changed in place and any existing user_id or session_id is
        // overwritten; a null map gets no credentials.
        if (param != null) {
            param.put("user_id", LoginUtils.getUserId(context));
            param.put("session_id", LoginUtils.getUserkey(context));
        }
        initCounter(context);
    }

    public BaseRequest(Context context, HttpMethod method, String url) {
        // Passing a fresh map means this constructor always sends the credentials.
        this(context, method, url, new HashMap<String, String>());
    }

    private void initCounter(Context context) {
        mContext = context;
        // With a null Context no counter is used, so there is no dialog and no task tracking.
        if (context != null) {
            mRequestCounter = APIRequestCounter.getInstance(context);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mRequestCounter != null) {
            mRequestCounter.onPreExecute(this);
        }
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mRequestCounter != null) {
            mRequestCounter.onPostResult(this);
        }
    }

    @Override
    public BaseRequest<T> execute(Object... params) {
        return (BaseRequest<T>) super.execute(params);
    }

    @Override
    protected void onPostExecute(AsyncHttpTask.Result result) {
        // The counter is released before super.onPostExecute, so the dialog count drops before
        // CustomerHttpRequest, which calls this first, hands the result to its listener.
        if (mRequestCounter != null) {
            mRequestCounter.onPostResult(this);
        }
        super.onPostExecute(result);
    }

    public String getFileCache() {
        return mFileCache;
    }

    public void setFileCache(String out) {
        mFileCache = out;
    }
}
