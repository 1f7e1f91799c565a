/*
 * Each constant names one server endpoint by its path and the bean class its data parses into, and
 * acts as a factory for requests to it. A null class means success carries only the envelope's
 * message. Requests built here receive the constant itself, so callbacks can tell which endpoint
 * answered.
 */
package cn.ralravan.manager.net;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ralravan.lib.utils.UIUtil;
import cn.ralravan.manager.net.model.Order;
import cn.ralravan.manager.net.model.OrderDate;
import cn.ralravan.manager.net.model.People;
import cn.ralravan.manager.net.model.Stadium;
import cn.ralravan.manager.net.model.StadiumDate;
import cn.ralravan.manager.net.model.StadiumFiled;
import cn.ralravan.manager.net.model.Version;
import cn.ralravan.manager.net.model.login.LoginStatus;

import com.anzewei.commonlibs.net.AsyncBeanRequest;

import java.util.HashMap;
import java.util.Map;

public enum TaskMethod {

    VERSION("/s1/version", Version.class),

    LOGIN("/s1/user/login", LoginStatus.class),

    LOGOUT("/s1/user/logout", null),

    SUBMIT("/s1/field/submit", null),

    ADD_MEMBER("/s1/member/submit", null),

    ORDER_LIST("/s1/order/list", Order.class),

    ORDER_TIME("/s1/order/time", OrderDate.class),

    ORDER_CANCEL("/s1/order/cancel", null),

    FIELD_LIST("/s1/field/list", StadiumFiled.class),

    DATE_LIST("/s1/stadium/date", StadiumDate.class),

    STADIUM_LIST("/s1/stadium/list", Stadium.class),

    MEMBER_LIST("/s1/member/list", People.class),    ;

    private String mstrUrl;

    private Class<?> mClass;

    private TaskMethod(String api, Class<?> cla) {
        mstrUrl = api;
        mClass = cla;
    }

    public String getUrl() {
        return mstrUrl;
    }

    public Class<?> getClassValue() {
        return mClass;
    }

    public String getHost() {
        // All endpoints share this host, which the manager.host property may replace; the full URL
        // is host plus path.
        return System.getProperty("manager.host", "https://api.manager-service.example");
    }

    public CustomerHttpRequest newRequest(Map<String, String> param, Context context,
                                          IRequestCallback listener) {
        // A null map is replaced so BaseRequest can still add the credentials; without this the
        // request would go out with no user_id or session_id.
        if (param == null) {
            param = new HashMap<String, String>();
        }
        // Uses the POST constructor of CustomerHttpRequest.
        return new CustomerHttpRequest(param, getClassValue(), context, this, listener);
    }

    public AsyncBeanRequest<?> newUploadRequest(Map<String, String> param, Context context,
                                                Bitmap b, String filePath, IRequestCallback listener) {
        // The bitmap is converted to a stream and sent under the field name userfile with filePath
        // as the file name; a null param map is passed on as is, so no credentials are added.
        return new CustomerUpload(context, this, listener, param, "userfile", filePath,
                UIUtil.bitmap2InputStream(b), getClassValue());
    }

}
