package com.lidroid.xutils.exception;

import java.io.IOException;

/** Stand-in for xUtils' download error, which no registry serves. */
public class HttpException extends IOException {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
