/*
 * Stand-in for the commonlibs network library (not served by any registry): POSTs the parameters
 * (form fields, or multipart with one file for HttpUpload) through HttpURLConnection, parses the
 * JSON body with Gson into T, the type argument the subclass gives, and hands it to onDataArrival,
 * whose setParseResult becomes the task's Result. No answer gives NET_ERROR with a null result.
 */
package com.anzewei.commonlibs.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class AsyncBeanRequest<T> extends AsyncHttpTask {

    private final HttpMethod mMethod;
    private final String mUrl;
    private final Map<String, String> mParams;
    private String mFileKey;
    private String mFileName;
    private InputStream mFileStream;
    private Result mResult;

    public AsyncBeanRequest(HttpMethod method, String url, Map<String, String> params) {
        mMethod = method;
        mUrl = url;
        mParams = params;
    }

    public void uploadFile(String key, String fileName, InputStream inputStream) {
        mFileKey = key;
        mFileName = fileName;
        mFileStream = inputStream;
    }

    public abstract void onDataArrival(T model);

    protected void onGetCookies(String cookieStore) {
    }

    protected void setParseResult(int code, Object result) {
        mResult = new Result();
        mResult.code = code;
        mResult.result = result;
    }

    @Override
    protected Result doInBackground() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (mMethod == HttpMethod.HttpUpload) {
                writeMultipart(connection);
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(formBody().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            String cookies = connection.getHeaderField("Set-Cookie");
            if (cookies != null) {
                onGetCookies(cookies);
            }
            if (code != RequestStatus.OK) {
                setParseResult(code, null);
                return mResult;
            }
            body = new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            setParseResult(RequestStatus.NET_ERROR, null);
            return mResult;
        }
        T model;
        try {
            model = JSONParser.getInstance().gson().fromJson(body, beanType());
        } catch (RuntimeException e) {
            model = null;
        }
        onDataArrival(model);
        return mResult;
    }

    /** The first type argument given to AsyncBeanRequest, or a class between, that is not a variable. */
    private Type beanType() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(arg instanceof TypeVariable)) {
                    return arg;
                }
            }
        }
        return Object.class;
    }

    private String formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        String boundary = "----" + Long.toHexString(System.nanoTime());
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        byte[] file = mFileStream != null ? readAll(mFileStream) : new byte[0];
        head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + mFileKey
                + "\"; filename=\"" + mFileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes("UTF-8"));
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(head.toByteArray());
        int step = Math.max(file.length / 10, 1024);
        for (int offset = 0; offset < file.length; offset += step) {
            int length = Math.min(step, file.length - offset);
            out.write(file, offset, length);
            publishProgress((offset + length) * 100 / file.length);
        }
        out.write(tail);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
