/*
 * Stand-in for the commonlibs network library (not served by any registry): how a request is sent.
 */
package com.anzewei.commonlibs.net;

public enum HttpMethod {
    /** form fields in a POST body */
    HttpPost,
    /** multipart POST body with the fields and one file */
    HttpUpload
}
