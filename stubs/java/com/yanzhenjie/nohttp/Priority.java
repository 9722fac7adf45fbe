// Replacement for NoHttp (com.yanzhenjie.nohttp): request priority, later constants run first.
package com.yanzhenjie.nohttp;

public enum Priority {
    LOW, DEFAULT, HIGH, HIGHEST
}
