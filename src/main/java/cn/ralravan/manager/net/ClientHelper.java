/*
 * Network helpers: a one-time installation of OkHttp as the process-wide URL handler, URL building
 * from a TaskMethod's host and path, and the default error display used when a request's listener
 * does not handle an error.
 */
package cn.ralravan.manager.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.AndroidInternal;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.InetAddress;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.message.BasicNameValuePair;

public class ClientHelper {
    private static InetAddress[] sAddresses;
    private static OkUrlFactory sOkUrlFactory = null;

    public static void init() {
        OkHttpClient client = new OkHttpClient();
        client.setHostnameVerifier(new BrowserCompatHostnameVerifier());
        // The existing default response cache is carried over into the OkHttp factory.
        ResponseCache responseCache = ResponseCache.getDefault();
        OkUrlFactory okUrlFactory = new OkUrlFactory(client);
        AndroidInternal.setResponseCache(okUrlFactory, responseCache);
        sOkUrlFactory = okUrlFactory;
        // URL.setURLStreamHandlerFactory can be set only once per JVM and throws an Error on a
        // second call, so init must run once.
        URL.setURLStreamHandlerFactory(sOkUrlFactory);
    }

    public static String getUri(TaskMethod method) {
        return method.getHost() + method.getUrl();
    }

    public static String getUri(TaskMethod method, Map<String, String> params) {
        String url = null;
        // With a null or empty map the result is just host plus path.
        if (params != null && !params.isEmpty()) {
            List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                parms.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            try {
                // The whole URL: the host, the path and the encoded query. On a syntax error null is
                // returned.
                URI host = new URI(method.getHost());
                // Example: params {a=1, b=x y} give a query such as a=1&b=x+y, form-encoded in
                // UTF-8; the pair order follows the map's iteration order.
                url = URIUtils.createURI(host.getScheme(), host.getHost(), host.getPort(), method.getUrl(),
                        URLEncodedUtils.format(parms, "utf-8"), null).toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            url = getUri(method);
        }
        return url;
    }

    public static void catchError(Context context, TaskMethod method,
                                  IRequestCallback listener, int errorcode, String errorMsg) {
        // onError returning true means the listener handled the error and no toast is shown; the
        // listener must be non-null, while a null context only suppresses the toast.
        if (!listener.onError(method, errorcode, errorMsg)) {
            if (context != null) {
                switch (errorcode) {
                    // These two codes show errorMsg as given, even when it is empty.
                    case HTTP_CODE.ERROR_RETURN:
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                    case HTTP_CODE.USER_LOGOUT:
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            // An empty message falls back to a fixed generic network-error text.
                            Toast.makeText(context, "网络异常，请检查后重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }
}
