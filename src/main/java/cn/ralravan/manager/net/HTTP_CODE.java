/*
 * Adds the server's envelope status values alongside the library's request status codes.
 */
package cn.ralravan.manager.net;

import com.anzewei.commonlibs.net.RequestStatus;

public class HTTP_CODE extends RequestStatus {

    /**
     * 返回状态码
     */
    public static final int ERROR_RETURN = 0;
    public static final int SUCCESS_RETURN = 1;
    public static final int USER_LOGOUT = 10000;
}
