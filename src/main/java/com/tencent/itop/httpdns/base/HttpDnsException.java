/*
 * Checked wrapper that keeps the underlying failure as its cause.
 */
package com.tencent.itop.httpdns.base;

/**
 * Raised when the HTTPDNS service can't be set up
 */
public class HttpDnsException extends Exception {

    public HttpDnsException(Throwable cause) {
        super(cause);
    }
}
