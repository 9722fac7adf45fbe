// Replacement for NoHttp (com.yanzhenjie.nohttp): HTTP methods.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
