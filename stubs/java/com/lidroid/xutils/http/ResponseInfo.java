package com.lidroid.xutils.http;

/** Stand-in for xUtils' response, which no registry serves: the downloaded result. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
