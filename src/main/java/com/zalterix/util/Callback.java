/*
 * NVPagedAdapter passes true when a load succeeds, false when it fails.
 */
package com.zalterix.util;

public interface Callback<T> {
    void call(T obj);
}
