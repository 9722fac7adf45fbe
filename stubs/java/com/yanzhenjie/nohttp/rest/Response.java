// Replacement for NoHttp (com.yanzhenjie.nohttp.rest): the result of one request.
package com.yanzhenjie.nohttp.rest;

/**
 * Unlike NoHttp's Response, this stub keeps only the result and the exception, with no status code
 * or headers.
 */
public class Response<T> {

    private final T result;
    private final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
