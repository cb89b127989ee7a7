/*
 * Looks up app services by name, with the caller choosing the returned type.
 */
package com.zalterix.app;

public interface NVContext {
    <T> T getService(String name);
}
