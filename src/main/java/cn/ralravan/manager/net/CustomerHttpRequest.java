/*
 * Request for the server's JSON envelope: onDataArrival turns its status and data into a result
 * code plus payload, then onPostExecute routes that code to the listener, to a logout that reopens
 * the login screen, or to ClientHelper's error display. The bean class decides the payload: a JSON
 * array becomes a ListModel of that class, an object becomes one instance, and no class yields the
 * envelope's message.
 */
package cn.ralravan.manager.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ralravan.manager.net.model.base.JsonResult;
import cn.ralravan.manager.net.model.base.ListModel;
import cn.ralravan.manager.ui.activity.ActivityLoginActivity;
import cn.ralravan.manager.utils.LoginUtils;

import com.anzewei.commonlibs.net.AsyncHttpTask;
import com.anzewei.commonlibs.net.HttpMethod;
import com.anzewei.commonlibs.net.JSONParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Array;
import java.util.Map;

public class CustomerHttpRequest extends BaseRequest<JsonResult<JsonElement>> {

    private Class<?> mClass;
    private IRequestCallback mListener;
    private TaskMethod mTaskMethod;
    private Object mBean;
    private String mMessage;

    public CustomerHttpRequest(Map<String, String> param, Class<?> cla, Context context,
                               TaskMethod method, IRequestCallback listener) {
        this(HttpMethod.HttpPost, param, cla, context, method, listener);
    }

    public CustomerHttpRequest(HttpMethod method, Map<String, String> param, Class<?> cla,
                               Context context, TaskMethod taskMethod, IRequestCallback listener) {
        // The URL carries no query string; the parameter map is handed to the base request as is.
        super(context, method, ClientHelper.getUri(taskMethod), param);
        this.mClass = cla;
        this.mTaskMethod = taskMethod;
        this.mListener = listener;
    }

    @Override
    protected void onGetCookies(String cookieStore) {
        super.onGetCookies(cookieStore);
    }

    @Override
    public void onDataArrival(JsonResult<JsonElement> model) {
        if (model != null) {
            // Kept for onSuccess, which passes it to the listener alongside the data.
            mMessage = model.getErrorMessage();
            try {
                switch (model.getStatus()) {
                    case HTTP_CODE.ERROR_RETURN:
                        setParseResult(model.getStatus(), model.getErrorMessage());
                        break;
                    case HTTP_CODE.SUCCESS_RETURN:
                        if (mClass != null) {
                            JsonElement jsonElement = model.getData();
                            if (jsonElement != null) {
                                // An array is parsed as the array type of the bean class; for
                                // example a bean class of Order is parsed as Order[] through the
                                // zero-length instance's class.
                                if (jsonElement instanceof JsonArray) {
                                    mBean = new ListModel<Object>();
                                    ((ListModel<?>) mBean).setMessage(model.getErrorMessage());
                                    ((ListModel<?>) mBean).setTotal(model.getHasnext());
                                    Object array = Array.newInstance(mClass, 0);
                                    Object[] objs = (Object[]) JSONParser.getInstance().parser(
                                            array.getClass(), jsonElement);
                                    if (objs != null) {
                                        ((ListModel<Object>) mBean).setList(objs);
                                    } else {
                                        throw new Exception("json error");
                                    }
                                } else {
                                    mBean = JSONParser.getInstance().parser(jsonElement, mClass);
                                }
                            }
                            // A null data element still reports OK, with a null payload.
                            setParseResult(HTTP_CODE.OK, mBean);
                        } else {
                            setParseResult(HTTP_CODE.OK, model.getErrorMessage());
                        }
                        break;
                    default:
                        // Other statuses, such as USER_LOGOUT, pass through as the result code
                        // with the server message.
                        setParseResult(model.getStatus(), model.getErrorMessage());
                        break;
                }
            } catch (Exception e) {
                // Any parse failure, including an array that parses to null, becomes code 11 with
                // the envelope's text.
                setParseResult(11, model.toString());
            }
        } else {
            setParseResult(11, null);
        }
    }


    @Override
    protected void onPostExecute(AsyncHttpTask.Result result) {
        // Runs first, so the loading count drops before the listener or the login screen is
        // reached.
        super.onPostExecute(result);
        switch (result.code) {
            case HTTP_CODE.OK:
                onSuccess(result.result);
                break;
            case HTTP_CODE.USER_LOGOUT:
                if (mContext == null) {
                    return;
                }
                // The stored user key is cleared and, for an Activity Context, the login screen is
                // brought to the top; the listener is not called for this code.
                LoginUtils.setUserKey(mContext, "");
                if (mContext instanceof Activity) {
                    Intent intent = new Intent(mContext, ActivityLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
                break;
            default:
                if (mListener != null) {
                    // Codes other than OK and logout, including 11 from parsing, go to the
                    // listener's onError and then possibly to a toast.
                    ClientHelper.catchError(mContext, mTaskMethod, mListener, result.code,
                            (String) result.result);
                }
                break;
        }
    }

    void onSuccess(Object data) {
        if (mListener != null) {
            // Exceptions thrown by the listener are printed and swallowed so they do not escape
            // onPostExecute.
            try {
                mListener.onSuccess(mTaskMethod, data, mMessage);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
}
