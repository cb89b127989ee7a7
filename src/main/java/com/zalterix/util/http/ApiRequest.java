/*
 * An immutable description of one API call, filled in step by step through Builder and frozen by
 * build(), then read field by field by whatever sends it. A fresh Builder means GET, the main
 * server, a timeout of 15000 and one retry. Each setter returns the builder, so the calls chain.
 */
package com.zalterix.util.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    public final String path;
    /**
     * This is the builder's own LinkedHashMap, handed over rather than copied, so adding params to
     * a builder after build() also changes requests it already built.
     */
    public final Map<String, Object> params;
    public final boolean post;
    public final boolean chatServer;
    public final int timeout;
    public final int retry;
    // sent as it is in place of the parameters (an upload)
    public final byte[] data;

    ApiRequest(Builder b) {
        path = b.path;
        params = b.params;
        post = b.post;
        chatServer = b.chatServer;
        timeout = b.timeout;
        retry = b.retry;
        data = b.data;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Params print in the order of the param() calls because the map is a LinkedHashMap, e.g.
        // "GET /x {a=1, b=2}".
        return (post ? "POST " : "GET ") + path + " " + params;
    }

    public static class Builder {
        String path;
        final Map<String, Object> params = new LinkedHashMap<>();
        boolean post;
        boolean chatServer;
        int timeout = 15000;
        int retry = 1;
        byte[] data;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder param(String name, Object value) {
            // Repeating a name replaces its value but keeps the place where it was first added.
            params.put(name, value);
            return this;
        }

        public Builder post() {
            post = true;
            return this;
        }

        public Builder data(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder chatServer() {
            chatServer = true;
            return this;
        }

        public Builder timeout(int millis) {
            timeout = millis;
            return this;
        }

        public Builder retry(int times) {
            retry = times;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
