/*
 * Stand-in for the commonlibs network library (not served by any registry): request result codes.
 */
package com.anzewei.commonlibs.net;

public class RequestStatus {
    /** the server gave an answer that was read */
    public static final int OK = 200;
    /** no answer: the server could not be reached or the connection broke */
    public static final int NET_ERROR = -1;
}
